/*
 * Exercises SessionManager's stored values. Company, Aadhaar and date-time details read back until
 * logoutUser, which empties them and starts MainActivity. A LinkedHashMap is stored as one int per
 * key in the StevenPref preferences, location has a starting value and reads back what SetLocDist
 * stores, and checkLogin returns 1 and redirects until user details are set, then returns 0.
 */
package alrimex.com.ncc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;

import alrimex.com.ncc.session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SessionManagerTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsDetailsUntilLogout() {
        SessionManager session = new SessionManager(app);
        session.setCompanyDetails("7", "Alrimex", "ncc_db");
        session.setAadhaarDetailsResponse("{}", "ok", "otp");
        SessionManager.setDateTime("2026-12-13 09:00:00");
        LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
        map.put(4, 40);
        // Each entry is expected as an int preference keyed by the map name, an underscore and the
        // key, so key 4 of marks becomes marks_4 holding 40.
        SessionManager.setLinkedHashMap("marks", map);

        HashMap<String, String> details = session.getSessionDetails();
        assertEquals("Alrimex", details.get(SessionManager.KEY_COMPANY_NAME));
        assertEquals("7", details.get(SessionManager.KEY_COMPANY_ID));
        assertEquals("ok", details.get(SessionManager.KEY_ADHAAR_STATUS));
        assertEquals("2026-12-13 09:00:00", SessionManager.getDateTime());
        // Reads the preferences file directly to pin that key format rather than going through
        // SessionManager.
        assertEquals(40, app.getSharedPreferences("StevenPref", Context.MODE_PRIVATE).getInt("marks_4", 0));

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionManager.logoutUser(activity);
        // After logout the date-time and company name read back as empty strings, not null.
        assertEquals("", SessionManager.getDateTime());
        assertEquals("", session.getSessionDetails().get(SessionManager.KEY_COMPANY_NAME));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationReadsBackWhatWasStored() {
        new SessionManager(app);
        // Before any SetLocDist call the latitude reads 19.827555; a tolerance of 0 demands exact
        // values.
        assertEquals(19.827555, SessionManager.getLat(), 0);
        SessionManager.SetLocDist(18.5, 73.8, 200.0);
        assertEquals(18.5, SessionManager.getLat(), 0);
        assertEquals(73.8, SessionManager.getLon(), 0);
        assertEquals(200.0, SessionManager.getDist(), 0);
    }

    @Test
    public void loginCheckRedirectsWithBothFlags() {
        // The redirect is started from the Application context, and the test expects exactly the
        // clear-top and new-task flags and no others.
        assertEquals(1, new SessionManager(app).checkLogin());
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, redirect.getFlags());

        // setUserDetails is static, so a fresh SessionManager sees the login, and checkLogin then
        // starts nothing.
        SessionManager.setUserDetails("asha", "secret");
        assertEquals(0, new SessionManager(app).checkLogin());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
