/*
 * Tests fingerprint attendance against a bioscan.csv of three users, two whose templates are made
 * from generated grey images and one whose row has no fingerprint column. Each test chooses which
 * finger is scanned by putting an image path in the JSGFPLib.FINGER_PROPERTY system property
 * before it opens the screen or captures. The tests expect opening to create today's sheet with
 * one '-' row per user, a match to append a timed row and show the user's name in a dialog, and
 * every guard (no scanner, no match, automatic time off, a stored time ahead of now, no users) to
 * leave the sheet unchanged.
 */
package alrimex.com.ncc;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import SecuGen.FDxSDKPro.JSGFPLib;
import SecuGen.FDxSDKPro.SGFingerInfo;
import alrimex.com.ncc.session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarkAttendanceSecugenTest extends AppTest {
    /**
     * Stem of today's sheet file, yyyy-MM-dd.csv, fixed when the test instance is created.
     */
    private final String today = day(0);

    @Before
    public void setUp() throws IOException {
        // Ravi's template is the only one built from seed 200, the seed the matching test scans;
        // Mina's row stops at gender, so that user has no fingerprint field.
        write("bioscan.csv", USERS_HEADER,
                "1,Asha,Rao,Pune,900,asha@example.com,Cadet,01/01/2000,Veg," + template(finger("asha.raw", 10)),
                "2,Ravi,Kumar,Nagpur,901,ravi@example.com,Officer,02/02/1990,Non Veg," + template(finger("ravi.raw", 200)),
                "3,Mina,Das,Agra,902,mina@example.com,Cadet,03/03/2001,Veg");
        // Automatic time is turned on so the time guard passes unless a test turns it off.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    /** A 300x400 grey image whose pixels start at seed. */
    private static File finger(String name, int seed) throws IOException {
        // 300 by 400 bytes, one per pixel; byte i is seed plus i mod 7, so seed 10 gives 10, 11 up
        // to 16 and then 10 again, and equal seeds give identical images.
        byte[] image = new byte[300 * 400];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (seed + i % 7);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), image);
        return file;
    }

    private static String template(File image) throws IOException {
        byte[] template = new byte[400];
        // Fills a 400-byte template buffer from the image, then Base64-encodes it without line
        // breaks so the whole template fits in one csv field.
        new JSGFPLib(null).CreateTemplate(new SGFingerInfo(), Files.readAllBytes(image.toPath()), template);
        return Base64.encodeToString(template, Base64.NO_WRAP);
    }

    private static void plugScanner() {
        // A shadow UsbDevice with only its device name set, added to the UsbManager with
        // permission granted, so the screen finds an attached device it may open.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
    }

    private MarkAttendanceSecugen openWithFinger(File finger) {
        // A system property, so it also stays set for later captures and later tests in the same
        // JVM.
        System.setProperty(JSGFPLib.FINGER_PROPERTY, finger.getPath());
        return open(home(), R.id.btnMarkAttendance, MarkAttendanceSecugen.class);
    }

    private static String label(MarkAttendanceSecugen activity) {
        // Drains posted main-thread work first so the label shows the latest message.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.lblMessage)).getText().toString();
    }

    /** Taps Capture and waits until the button is enabled again; true if the tap returned before the scan ended. */
    private static boolean capture(MarkAttendanceSecugen activity) throws InterruptedException {
        View button = activity.findViewById(R.id.btnSyncCapture);
        button.performClick();
        // Read right after the click: a disabled button means the scan went to the background and
        // the click returned before it ended.
        boolean scanning = !button.isEnabled();
        // Polls at most 250 times 20 ms, about five seconds, draining the main looper each time so
        // the scan's result is posted back; a scan still running after that is left to the
        // assertions.
        for (int i = 0; i < 250 && !button.isEnabled(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return scanning;
    }

    @Test
    public void matchingFingerLogsItsRow() throws Exception {
        plugScanner();
        MarkAttendanceSecugen activity = openWithFinger(finger("ravi.raw", 200));
        // Quotes are stripped because the sheet may quote its fields; opening writes one '-' row
        // per user in file order.
        assertEquals("id,time,fullname\n1,-,Asha Rao\n2,-,Ravi Kumar\n3,-,Mina Das\n", read(today + ".csv").replace("\"", ""));
        assertEquals("Device Initialized", label(activity));

        assertTrue(capture(activity));

        assertEquals("Finger matched : Ravi", label(activity));
        String[] lines = read(today + ".csv").replace("\"", "").split("\n");
        // Header, three open rows and the appended match make five lines.
        assertEquals(5, lines.length);
        // Only the id, an HH:mm:ss time and the full name are checked, since the time is the clock
        // at capture.
        assertTrue(lines[4], lines[4].matches("2,\\d\\d:\\d\\d:\\d\\d,Ravi Kumar"));
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Kumar", ((TextView) success.findViewById(R.id.txtRegistrationNo)).getText().toString());
    }

    @Test
    public void guardsKeepTheSheetUnchanged() throws Exception {
        MarkAttendanceSecugen activity = openWithFinger(finger("ravi.raw", 200));
        // Without plugScanner no USB device is listed, so the screen reports that the sensor is
        // missing.
        assertEquals("SecuGen fingerprint sensor not found!", label(activity));

        plugScanner();
        activity = openWithFinger(finger("nobody.raw", 99));
        // Snapshot taken before the three refused captures; the final assertion compares the sheet
        // against it byte for byte.
        String sheet = read(today + ".csv");
        capture(activity);
        assertEquals("Finger Not Matched", label(activity));

        // With automatic time off, the expected result is a toast and no scan result.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        capture(activity);
        assertEquals("Please enable Automatic date & time in the Settings", ShadowToast.getTextOfLatestToast());

        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // A stored date-time far in the future, with a matching finger restored below, must still
        // be refused with the message that the clock was changed.
        SessionManager.setDateTime("2999-01-01 00:00:00");
        System.setProperty(JSGFPLib.FINGER_PROPERTY, finger("ravi.raw", 200).getPath());
        capture(activity);
        assertEquals("Date and Time was changed in the phone", ShadowToast.getTextOfLatestToast());
        assertEquals(sheet, read(today + ".csv"));
    }

    @Test
    public void withoutUsersNothingMatches() throws Exception {
        // With no users file the screen toasts on open, shows the same message on capture, and the
        // sheet holds only its header.
        file("bioscan.csv").delete();
        plugScanner();
        MarkAttendanceSecugen activity = openWithFinger(finger("ravi.raw", 200));
        assertTrue(ShadowToast.showedToast("No users found. Please register user"));
        capture(activity);
        assertEquals("No users found. Please register user", label(activity));
        assertEquals("id,time,fullname\n", read(today + ".csv").replace("\"", ""));
    }
}
