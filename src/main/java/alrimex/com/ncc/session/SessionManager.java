/*
 * Keeps login credentials, company and Aadhaar details, a location with a distance, and a few
 * flags in one private SharedPreferences file. The static pref and editor fields are assigned only
 * by the constructor, so a SessionManager must be created before any static method is called, or
 * they are still null. Every setter commits at once, so the next getter sees the value. checkLogin
 * and logoutUser both send the user to MainActivity, and logoutUser first wipes every stored key.
 */
package alrimex.com.ncc.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashMap;

import alrimex.com.ncc.MainActivity;

/**
 * <p>
 * This class has methods to handle all session related operations.
 */

public class SessionManager {

    // For Shared Preference
    private static final String PREF_NAME = "StevenPref";
    public static final String KEY_USERNAME = "uerfullname";
    public static final String KEY_USERTYPE = "usertype";
    public static final String KEY_USERID = "userid";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_COMPANY_NAME = "CompanyName";
    public static final String KEY_COMPANY_ID = "CompanyId";
    public static final String KEY_COMPANY_DATABASE = "compnayDatabase";
    private static final String IS_LOGIN = "IsLoggedIn";

    public static LinkedHashMap<Integer, Integer> hashMap = new LinkedHashMap<>();
    public static String lhDate = "";

    public static String KEY_ADHAAR_RESPONSE = "AadhaarResponse";
    public static String KEY_ADHAAR_VERIFICATION_TYPE = "Adhaar Verification";
    public static String KEY_ADHAAR_STATUS = "AdgharResponseStatus";

    /**
     * Shared by all instances and by the static methods, and replaced on each construction. All of
     * them point at the same file because PREF_NAME never changes.
     */
    static SharedPreferences pref;
    static SharedPreferences.Editor editor;

    // A Private Mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Context
    Context _context;

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    // Getters and Setters for Shared Preference
    public static void setLinkedHashMap(String key, LinkedHashMap<Integer, Integer> obj) {
        // Each entry is stored under the given key followed by "_" and the entry's key
        for (Integer value : obj.keySet()) {
            // For example, key "day" and map {3→7} store the int 7 under "day_3". A null value in
            // the map throws NullPointerException when it is unboxed.
            editor.putInt(key + "_" + value, obj.get(value));
        }
        // commit writes synchronously, so the entries are on disk before the method returns.
        editor.commit();
    }


    public static void SetLocDist(Double lat, Double lon, Double dist) {
        // SharedPreferences has no double type, so each value is stored as its raw long bits, and
        // longBitsToDouble in the getters gives back the exact same double. A null argument throws
        // on unboxing.
        editor.putLong("lat", Double.doubleToRawLongBits(lat));
        editor.putLong("lon", Double.doubleToRawLongBits(lon));
        editor.putLong("dist", Double.doubleToRawLongBits(dist));
        editor.commit();
    }

    public static double getLat() {
        // The second argument is the default returned only while no "lat" key exists, for example
        // before SetLocDist is first called or after logoutUser.
        return Double.longBitsToDouble(pref.getLong("lat", Double.doubleToRawLongBits(19.827555)));
    }

    public static double getLon() {
        return Double.longBitsToDouble(pref.getLong("lon", Double.doubleToRawLongBits(80.200982)));
    }

    public static double getDist() {
        return Double.longBitsToDouble(pref.getLong("dist", Double.doubleToRawLongBits(150)));
    }

    public static void setDevice(String device) {
        editor.putString("device", device);
        editor.commit();
    }

    public static void setDateTime(String datetime) {
        editor.putString("datetime", datetime);
        editor.commit();
    }

    public static String getDateTime() {
        return pref.getString("datetime", "");
    }

    public static void setIsAllowed(boolean b) {
        editor.putBoolean("isAllowed", b);
        editor.commit();
    }

    public static boolean getIsAllowed() {
        // Defaults to true when the flag was never written.
        return pref.getBoolean("isAllowed", true);
    }

    public static void setEmail(String email) {
        editor.putString("sendmail", email);
        editor.commit();
    }

    public static String getEmail() {
        return pref.getString("sendmail", "");
    }


    public static String getDevice() {
        return pref.getString("device", "");
    }

    /**
     * The name goes under "username", which getUserName reads, not under KEY_USERNAME, which
     * getSessionDetails reads. The password key matches KEY_PASSWORD, so both readers see it. The
     * IS_LOGIN flag set here is what isLoggedIn checks.
     */
    public static void setUserDetails(String username, String password) {
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }

    public static String getUserName() {
        return pref.getString("username", "");
    }

    public static String getPassword() {
        return pref.getString("password", "");
    }

    // Check For Login
    public int checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {

            // user is not logged in, redirect to MainActivity
            Intent i = new Intent(_context, MainActivity.class);

            // Closing the Activities above it, in a new task
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when _context is not an Activity,
            // such as an application context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting MainActivity
            _context.startActivity(i);

            // Returns 1 when the user was redirected and 0 when already logged in, so callers can
            // stop their own work on 1.
            return 1;
        }
        return 0;

    }

    // Log out from session and remove the data which was stored in shared preference / session

    public static void logoutUser(Context context) {
        // Clearing all data from Shared Preferences


        editor.clear();
        // clear removes every key in the file, not just the login data. After this, isLoggedIn is
        // false, and location, device and email fall back to their defaults.
        editor.commit();

        // After logout redirect user to MainActivity
        Intent i = new Intent(context, MainActivity.class);

        // Closing the Activities above it in the stack
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Starting MainActivity
        context.startActivity(i);

    }


    /**
     * Get stored session data
     */
    public HashMap<String, String> getSessionDetails() {
        HashMap<String, String> userDetails = new HashMap<>();

        // Missing keys come back as defaults rather than null: "0" for the user id, "fail" for the
        // Aadhaar status and "" for the rest.
        userDetails.put(KEY_USERID, pref.getString(KEY_USERID, "0"));
        userDetails.put(KEY_USERNAME, pref.getString(KEY_USERNAME, ""));
        userDetails.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, ""));
        userDetails.put(KEY_COMPANY_NAME, pref.getString(KEY_COMPANY_NAME, ""));
        userDetails.put(KEY_COMPANY_ID, pref.getString(KEY_COMPANY_ID, ""));
        userDetails.put(KEY_COMPANY_DATABASE, pref.getString(KEY_COMPANY_DATABASE, ""));

        userDetails.put(KEY_ADHAAR_RESPONSE, pref.getString(KEY_ADHAAR_RESPONSE, ""));
        userDetails.put(KEY_ADHAAR_STATUS, pref.getString(KEY_ADHAAR_STATUS, "fail"));
        userDetails.put(KEY_ADHAAR_VERIFICATION_TYPE, pref.getString(KEY_ADHAAR_VERIFICATION_TYPE, ""));

        editor.commit();
        return userDetails;
    }

    /**
     * Quick check for login
     * Get Login State
     */
    public boolean isLoggedIn() {
        // True only after setUserDetails has run and until logoutUser clears the file.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Stores the company details
     */
    public void setCompanyDetails(String companyId, String companyName, String companyDatabase) {
        // These three values are read back through getSessionDetails under the same keys.
        editor.putString(KEY_COMPANY_NAME, companyName);
        editor.putString(KEY_COMPANY_ID, companyId);
        editor.putString(KEY_COMPANY_DATABASE, companyDatabase);
        editor.commit();
    }

    public void setAadhaarDetailsResponse(String aadhaarResponse, String aadhaarStatus, String aadhaarType) {

        // These are stored as given and read back by getSessionDetails, where the status falls
        // back to "fail" if it was never set.
        editor.putString(KEY_ADHAAR_RESPONSE, aadhaarResponse);
        editor.putString(KEY_ADHAAR_STATUS, aadhaarStatus);
        editor.putString(KEY_ADHAAR_VERIFICATION_TYPE, aadhaarType);
        editor.commit();
    }
}
