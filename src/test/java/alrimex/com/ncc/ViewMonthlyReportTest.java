/*
 * Tests the date-range report. Before each test it points mail at a local GreenMail server and the
 * internet check at an open port, then writes three users and two daily sheets: one from two days
 * ago with open, timed, blank and padded rows, and one for today. The table helper flattens the
 * header dates and each fixed id and name row with its scrollable cells into one string, so a
 * whole report is compared at once. Cells are expected as first time :: last time, with '-' for a
 * missing time.
 */
package alrimex.com.ncc;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.icegreen.greenmail.junit4.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ViewMonthlyReportTest extends AppTest {
    /**
     * A fresh SMTP server on a free port for each test; mailTo copies that port into the mail
     * system properties.
     */
    @Rule
    public final GreenMailRule mail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

    @Before
    public void setUp() throws IOException {
        mailTo(mail);
        internet(true);
        // Ravi's id is -2, and every expected table lists only ids 1 and 3, so the report is
        // expected to leave that row out.
        write("bioscan.csv", USERS_HEADER,
                "1,Asha,Rao,Pune,900,a@example.com,Cadet,01/01/2000,Veg,AQID",
                "-2,Ravi,Kumar,Nagpur,901,r@example.com,Officer,02/02/1990,Veg,BAUG",
                "3,Mina,Das,Agra,902,m@example.com,Officer,03/03/2001,Veg,BwgJ");
        // Asha has an open '-' row, times 09:00:00 and 17:00:00, and a quoted, space-padded id;
        // the expected cell 09:00:00 :: 17:00:00 shows the padded id counts as 1 and the row with
        // empty time and name adds nothing.
        write(day(-2) + ".csv", "id,time,fullname", "1,-,Asha Rao", "3,-,Mina Das",
                "1,09:00:00,Asha Rao", "1,,", "\" 1 \",17:00:00,Asha Rao");
        // Yesterday has no sheet, yet the expected table still gives it a column of '- :: -'
        // cells.
        write(day(0) + ".csv", "id,time,fullname", "3,08:30:00,Mina Das");
    }

    /** The header's dates, then each row as "id name cell|cell;". */
    private static String table(ViewMonthlyReport report) {
        StringBuilder text = new StringBuilder();
        // Header cells are joined with no separator, so the spaces in the expected string come
        // from the cells' own text.
        ViewGroup header = (ViewGroup) ((TableLayout) report.findViewById(R.id.table_header)).getChildAt(0);
        for (int c = 0; c < header.getChildCount(); c++) {
            text.append(((TextView) header.getChildAt(c)).getText());
        }
        text.append(';');
        TableLayout fixed = report.findViewById(R.id.fixed_column);
        TableLayout cells = report.findViewById(R.id.scrollable_part);
        for (int i = 0; i < fixed.getChildCount(); i++) {
            ViewGroup names = (ViewGroup) fixed.getChildAt(i);
            // The id cell is trimmed and joined to the name with one space; the first date cell
            // follows a space and each later one a bar.
            text.append(((TextView) names.getChildAt(0)).getText().toString().trim()).append(' ').append(((TextView) names.getChildAt(1)).getText());
            ViewGroup row = (ViewGroup) cells.getChildAt(i);
            for (int c = 0; c < row.getChildCount(); c++) {
                text.append(c == 0 ? " " : "|").append(((TextView) row.getChildAt(c)).getText());
            }
            text.append(';');
        }
        return text.toString();
    }

    @Test
    public void rangeTableAndMail() throws Exception {
        ViewReport daily = open(home(), R.id.btnDailyReport, ViewReport.class);
        // Tapping the daily report's gridView opens the date selection screen.
        SelectDateActivity select = open(daily, R.id.gridView, SelectDateActivity.class);
        select.findViewById(R.id.txtStartDate).performClick();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -2);
        // Calendar.MONTH is zero-based, as pickDate expects; only the start is changed, so the end
        // stays today.
        pickDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        ViewMonthlyReport report = open(select, R.id.btnShowReport, ViewMonthlyReport.class);

        assertEquals(" " + day(-2) + " " + day(-1) + " " + day(0) + ";"
                + "1 Asha Rao 09:00:00 :: 17:00:00|- :: -|- :: -;"
                + "3 Mina Das - :: -|- :: -|08:30:00 :: -;", table(report));

        // Tapping mail writes the export csv, named Report_<start>_to_<end>.csv, and shows the
        // address dialog.
        report.findViewById(R.id.ib_mail).performClick();
        ShadowLooper.idleMainLooper();
        String name = "Report_" + day(-2) + "_to_" + day(0) + ".csv";
        String export = read(name);
        // Every field is double-quoted, and each row carries the user's designation after the
        // name.
        assertTrue(export, export.contains("\"Id\",\"Name\",\"Designation\",\"" + day(-2) + "\",\"" + day(-1) + "\",\"" + day(0) + "\"\n"
                + "\"1\",\"Asha Rao\",\"Cadet\",\"09:00:00 :: 17:00:00\",\"- :: -\",\"- :: -\"\n"
                + "\"3\",\"Mina Das\",\"Officer\",\"- :: -\",\"- :: -\",\"08:30:00 :: -\""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_email)).setText("boss@example.com");
        dialog.findViewById(R.id.email_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Mail sent Successfully", ShadowToast.getTextOfLatestToast());
        MimeMessage sent = mail.getReceivedMessages()[0];
        // Body part 1, the second part, is the attachment and keeps the export file's name.
        assertEquals(name, ((MimeMultipart) sent.getContent()).getBodyPart(1).getFileName());
    }

    @Test
    public void rotationWhileGeneratingLeavesNoDialogShowing() {
        List<Runnable> pending = new ArrayList<>();
        // Tasks are queued instead of run, so the report is still generating when the activity is
        // recreated.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        Intent range = new Intent(RuntimeEnvironment.getApplication(), ViewMonthlyReport.class)
                .putExtra("StartDate", day(0)).putExtra("EndDate", day(0));
        ActivityController<ViewMonthlyReport> controller = Robolectric.buildActivity(ViewMonthlyReport.class, range).setup();
        ViewMonthlyReport rotated = controller.get();
        controller.recreate();
        // The old instance's progress dialog must not be showing after recreation.
        assertFalse(rotated.pd.isShowing());

        // Running the queued work afterwards must fill the new instance's table and leave its
        // dialog closed.
        pending.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertEquals(" " + day(0) + ";1 Asha Rao - :: -;3 Mina Das 08:30:00 :: -;", table(controller.get()));
        assertFalse(controller.get().pd.isShowing());
    }

    @Test
    public void startAfterEndGivesNoDateColumns() {
        Intent range = new Intent(RuntimeEnvironment.getApplication(), ViewMonthlyReport.class)
                .putExtra("StartDate", day(1)).putExtra("EndDate", day(0));
        ViewMonthlyReport report = Robolectric.buildActivity(ViewMonthlyReport.class, range).setup().get();
        ShadowLooper.idleMainLooper();
        // With the start after the end there are no date columns, but every listed user still gets
        // a row.
        assertEquals(";1 Asha Rao;3 Mina Das;", table(report));
    }
}
