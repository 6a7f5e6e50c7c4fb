/*
 * Checks the home screen: each button starts the expected screen, recognised by a view that screen
 * inflates, and storage is requested only when a permission is missing, with both permissions
 * named in read-then-write order.
 */
package alrimex.com.ncc;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void eachButtonOpensItsScreen() {
        Activity home = home();
        assertNotNull(open(home, R.id.btnMarkAttendance, MarkAttendanceSecugen.class).findViewById(R.id.btnSyncCapture));
        assertNotNull(open(home, R.id.btnUsers, ViewUsers.class).findViewById(R.id.lvUsers));
        assertNotNull(open(home, R.id.btnDailyReport, ViewReport.class).findViewById(R.id.txtDatePicker));
    }

    @Test
    public void asksForStorageOnlyWhenNotGranted() {
        // AppTest grants both permissions before each test, so the first home screen asks for
        // nothing.
        assertNull(shadowOf(home()).getLastRequestedPermission());

        // Denying only write is enough to trigger the request, and the request still lists both
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }
}
