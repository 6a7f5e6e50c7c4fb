/*
 * Base class for the Robolectric tests. Before each test it makes AsyncTask work run on the
 * calling thread and grants both storage permissions, and after each it closes any local socket
 * opened for the internet check. Its static helpers write and read files in the NCC folder on
 * external storage, build yyyy-MM-dd dates relative to today, tap through screens into the next
 * started activity, and pick a date in the showing picker. The internet and mail helpers work
 * through system properties, which stay set for later tests in the same JVM.
 */
package alrimex.com.ncc;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.icegreen.greenmail.junit4.GreenMailRule;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: background tasks run inline, storage is permitted, files go to the app folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Tests write this as the first line of bioscan.csv, followed by user rows in the same column
     * order as CountryRegister's constructor.
     */
    static final String USERS_HEADER = "id,name,surname,address,mobile,email,designation,dob,gender,fingerPrintArray";
    private ServerSocket internet;

    @Before
    public void setUpApp() {
        // Running tasks inline makes background work finish inside performClick or setup, so
        // assertions can follow at once; a test may override the executor again to hold tasks
        // back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeInternet() throws IOException {
        if (internet != null) {
            internet.close();
        }
    }

    /** Points the reports' internet check at a port on this machine, open or closed. */
    void internet(boolean up) throws IOException {
        // Closing first keeps a repeated call from leaving the previous socket open.
        closeInternet();
        // Port 0 lets the system choose a free port, bound to loopback only, with a backlog of 50.
        internet = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("internetcheck.host", "127.0.0.1");
        System.setProperty("internetcheck.port", String.valueOf(internet.getLocalPort()));
        // Closing right after taking the port leaves a port number that refuses connections when
        // up is false.
        if (!up) {
            internet.close();
        }
    }

    /** Points the mail sender at the local SMTP server. */
    static void mailTo(GreenMailRule mail) {
        // GMailSender reads these only in its constructor, so call this before the screen under
        // test builds its sender.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        System.setProperty("mail.smtp.ssl.enable", "false");
        System.setProperty("mail.smtp.auth", "false");
    }

    static File file(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "NCC");
        // mkdirs returns false when the folder already exists, and that result is ignored.
        folder.mkdirs();
        return new File(folder, name);
    }

    static void write(String name, String... lines) throws IOException {
        // Lines are joined with \n and one trailing newline is added, so write(name, "a", "b")
        // stores a\nb\n and replaces any earlier file.
        Files.write(file(name).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /** yyyy-MM-dd of today plus the given days. */
    static String day(int plusDays) {
        // Calendar.add carries into month and year, so day(-2) on the first of a month gives a
        // date in the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** Taps a view of the given activity and starts the activity that the tap asked for. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        // Under Robolectric the click only records the Intent; the activity is built from it here,
        // run through setup, and the main looper drained so posted work finishes.
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test when the tap started no activity.
        assertNotNull(next);
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Activity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a date in the date picker that is showing. */
    static void pickDate(int year, int month, int day) {
        // Casts the latest dialog, so it throws when that dialog is not a date picker; updateDate
        // takes a zero-based month, as Calendar.MONTH gives.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
