/*
 * Wires the home screen's three buttons to start the attendance, users and daily report screens,
 * each tap building a new explicit Intent, and then asks for read and write access to external
 * storage when either one is missing.
 */
package alrimex.com.ncc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Home screen: opens attendance marking, the users list and the daily report.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code sent with the storage request; no result callback in this class reads it back.
     */
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnMarkAttendance).setOnClickListener(view -> startActivity(new Intent(this, MarkAttendanceSecugen.class)));
        findViewById(R.id.btnUsers).setOnClickListener(view -> startActivity(new Intent(this, ViewUsers.class)));
        findViewById(R.id.btnDailyReport).setOnClickListener(view -> startActivity(new Intent(this, ViewReport.class)));

        // The screens read and write their csv files on external storage
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so onCreate returns and the buttons work before the
            // user answers, and both permissions are asked for even when only one is missing.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }
}
