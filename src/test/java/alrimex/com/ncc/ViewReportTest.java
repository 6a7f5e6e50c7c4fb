/*
 * Drives the daily attendance report screen under Robolectric against CSV files written before
 * each test, while a GreenMail SMTP server catches outgoing mail. Tests read the on-screen table
 * through table(), which flattens two side-by-side TableLayouts into one string. The mail flow
 * clicks the mail icon, fills the address dialog through sendTo, then checks the exported CSV and
 * the received message. The other tests cover a date picked by hand, recreation of the activity
 * and the guards that keep mail from going out.
 */
package alrimex.com.ncc;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.icegreen.greenmail.junit4.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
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
import static org.robolectric.Shadows.shadowOf;

public class ViewReportTest extends AppTest {
    /**
     * As a per-test rule, it starts a fresh SMTP server on a free port for each test, so received
     * messages never carry over between tests.
     */
    @Rule
    public final GreenMailRule mail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());
    private final String today = day(0);
    /**
     * The date text shown after picking yesterday must equal this string, so day() has to format
     * dates the way the screen does.
     */
    private final String yesterday = day(-1);

    @Before
    public void setUp() throws IOException {
        mailTo(mail);
        internet(true);
        write("bioscan.csv", USERS_HEADER,
                "1,Asha,Rao,Pune,900,a@example.com,Cadet,01/01/2000,Veg,AQID",
                "2,Ravi,Kumar,Nagpur,901,r@example.com,Officer,02/02/1990,Veg,BAUG",
                "3,Mina,Das,Agra,902,m@example.com,Cadet,03/03/2001,Veg,BwgJ");
        // Asha scans at 09:00, 13:00 (as the quoted, padded id) and 18:05, and her expected row
        // keeps only 09:00:00 in and 18:05:00 out; Ravi has only '-' placeholders and Mina one
        // real scan, so their missing times come out as red '-'.
        write(today + ".csv", "id,time,fullname", "1,-,Asha Rao", "2,-,Ravi Kumar", "3,-,Mina Das",
                "1,09:00:00,Asha Rao", "3,10:00:00,Mina Das", "\" 1 \",13:00:00,Asha Rao", "1,18:05:00,Asha Rao");
        // An empty-time row sits between Mina's two scans, yet her row reads 08:00:00 to 17:00:00.
        write(yesterday + ".csv", "id,time,fullname", "3,08:00:00,Mina Das", "3,,", "3,17:00:00,Mina Das");
    }

    /** The table's rows as "id name in out;", with a "!" after a cell drawn in red. */
    static String table(View report) {
        StringBuilder text = new StringBuilder();
        // Ids and names sit in one table and times in another beside it, so row i of each is read
        // together, and the two need equal row counts.
        TableLayout fixed = report.findViewById(R.id.fixed_column);
        TableLayout times = report.findViewById(R.id.scrollable_part);
        for (int i = 0; i < fixed.getChildCount(); i++) {
            ViewGroup names = (ViewGroup) fixed.getChildAt(i);
            ViewGroup cells = (ViewGroup) times.getChildAt(i);
            text.append(((TextView) names.getChildAt(0)).getText().toString().trim()).append(' ')
                    .append(((TextView) names.getChildAt(1)).getText());
            for (int c = 0; c < cells.getChildCount(); c++) {
                TextView cell = (TextView) cells.getChildAt(c);
                // 0xFFFF0000 is opaque red as an ARGB int; any other colour, even a translucent
                // red, gets no mark.
                text.append(' ').append(cell.getText()).append(cell.getCurrentTextColor() == 0xFFFF0000 ? "!" : "");
            }
            text.append(';');
        }
        return text.toString();
    }

    private static void sendTo(String address) {
        // Takes the most recently shown dialog, so it must be called right after the mail icon
        // opened the address dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_email)).setText(address);
        dialog.findViewById(R.id.email_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTodayAndMailsTheExport() throws Exception {
        // Reached through the home screen's button; with no date picked it shows today's file.
        ViewReport report = open(home(), R.id.btnDailyReport, ViewReport.class);
        String rows = "1 Asha Rao 09:00:00 18:05:00;2 Ravi Kumar -! -!;3 Mina Das 10:00:00 -!;";
        assertEquals(rows, table(report.getWindow().getDecorView()));

        report.findViewById(R.id.ib_mail).performClick();
        ShadowLooper.idleMainLooper();
        String export = read("AttendanceReport_" + today + ".csv");
        // The export quotes every field and joins each id to its designation from bioscan.csv,
        // here 1 to Cadet.
        assertTrue(export, export.contains("\"Id\",\"Name\",\"Designation\",\"InTime\",\"OutTime\"\n\"1\",\"Asha Rao\",\"Cadet\",\"09:00:00\",\"18:05:00\""));
        assertTrue(export.contains("For any queries contact : "));
        sendTo("boss@example.com");

        assertEquals("Mail sent Successfully", ShadowToast.getTextOfLatestToast());
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("Attendance Report for " + today, sent.getSubject());
        MimeMultipart parts = (MimeMultipart) sent.getContent();
        // The CSV is the second body part; the first is not checked here.
        assertEquals("AttendanceReport_" + today + ".csv", parts.getBodyPart(1).getFileName());
        // Line ends are turned into LF and both sides trimmed, so only the text has to match what
        // was written to disk.
        assertEquals(export.trim(), GreenMailUtil.getBody(parts.getBodyPart(1)).replace("\r\n", "\n").trim());
    }

    @Test
    public void pickedDateShowsThatDayAndSurvivesRotation() {
        file(today + ".csv").delete();
        ActivityController<ViewReport> controller = Robolectric.buildActivity(ViewReport.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("No Records for the selected Date"));
        assertEquals("", table(controller.get().getWindow().getDecorView()));

        controller.get().findViewById(R.id.txtDatePicker).performClick();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        // Calendar months are zero-based, and the value goes to pickDate unchanged.
        pickDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        String rows = "3 Mina Das 08:00:00 17:00:00;";
        assertEquals(rows, table(controller.get().getWindow().getDecorView()));

        // recreate() destroys and rebuilds the activity as a configuration change does; the picked
        // date and its rows must survive it.
        controller.recreate();
        assertEquals(yesterday, ((TextView) controller.get().findViewById(R.id.txtDatePicker)).getText().toString());
        assertEquals(rows, table(controller.get().getWindow().getDecorView()));
    }

    @Test
    public void rotationWhileReadingLeavesNoDialogShowing() {
        List<Runnable> pending = new ArrayList<>();
        // AsyncTask background work is only queued into pending and never run, so the report is
        // still being read when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ActivityController<ViewReport> controller = Robolectric.buildActivity(ViewReport.class).setup();
        ViewReport rotated = controller.get();
        controller.recreate();
        // The first instance's pd is checked, not the new one's: it must not be left showing on
        // the destroyed activity.
        assertFalse(rotated.pd.isShowing());
    }

    @Test
    public void mailGuards() throws IOException {
        ViewReport report = Robolectric.buildActivity(ViewReport.class).setup().get();
        View mailIcon = report.findViewById(R.id.ib_mail);
        mailIcon.performClick();
        ShadowLooper.idleMainLooper();
        // A blank address; the final check that no message arrived covers this send too.
        sendTo("");

        internet(false);
        mailIcon.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Internet connection poor or unavailable", ShadowToast.getTextOfLatestToast());

        file(today + ".csv").delete();
        mailIcon.performClick();
        // Internet is still off and no idling follows the click, so the missing-file toast must be
        // shown during the click itself.
        assertEquals("No Attendance marked for the selected date", ShadowToast.getTextOfLatestToast());

        // The next click must ask for this permission even though today's file is missing and the
        // connection is off.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mailIcon.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(report).getLastRequestedPermission().requestedPermissions[0]);
        // None of the four clicks, the blank-address send included, may deliver mail.
        assertEquals(0, mail.getReceivedMessages().length);
    }
}
