/*
 * Marks attendance by fingerprint: on create it loads registered users and their stored templates
 * from a CSV on external storage, then makes sure today's attendance CSV exists, pre-filled with
 * one "-" row per user. Each resume chains two AsyncTasks: start builds the SecuGen library object
 * and placeholder bitmaps, then Init initialises the reader, checks USB permission and opens the
 * device, recording the image size. The capture button checks the clock guard, then runs
 * StartSyncCapture on a worker thread. That method grabs an image, builds an ISO 19794 template
 * and matches it against each user in list order. The first match appends a time row to today's
 * CSV and shows a success dialog; the user list, image size, SDK handle and matched index are
 * shared through fields.
 */
package alrimex.com.ncc;

import SecuGen.FDxSDKPro.JSGFPLib;
import SecuGen.FDxSDKPro.SGAutoOnEventNotifier;
import SecuGen.FDxSDKPro.SGDeviceInfoParam;
import SecuGen.FDxSDKPro.SGFDxDeviceName;
import SecuGen.FDxSDKPro.SGFDxErrorCode;
import SecuGen.FDxSDKPro.SGFDxSecurityLevel;
import SecuGen.FDxSDKPro.SGFDxTemplateFormat;
import SecuGen.FDxSDKPro.SGFingerInfo;
import SecuGen.FDxSDKPro.SGFingerPresentEvent;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mantra.mfs100.FingerData;
import com.opencsv.CSVWriter;
import com.univocity.parsers.common.processor.RowListProcessor;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import alrimex.com.ncc.animation.PulseAnimation;
import alrimex.com.ncc.helper.CountryRegister;
import alrimex.com.ncc.session.SessionManager;

/**
 * The activity declares Runnable and SGFingerPresentEvent; run has an empty body, and the
 * finger-present callback only forwards a message to fingerDetectedHandler.
 */
public class MarkAttendanceSecugen extends AppCompatActivity implements Runnable, SGFingerPresentEvent {

    /**
     * The same action string names both the PendingIntent broadcast and the IntentFilter, so the
     * system's USB permission answer is delivered to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    @SuppressLint("StaticFieldLeak")
    static TextView txt_dob;
    private static final String TAG = MarkAttendanceSecugen.class.getSimpleName();
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    ImageView imgFinger;
    TextView lblMessage;
    private Button mButtonCapture;
    private Button mButtonLed;
    private JSGFPLib sgfplib;
    private boolean usbPermissionRequested;
    private PendingIntent mPermissionIntent;
    /**
     * Template buffer of 400 bytes. StartSyncCapture replaces it with a fresh array on every scan
     * and passes it to CreateTemplate, and Enroll_Template or Verify_Template then refer to this
     * same array.
     */
    byte[] mRegisterTemplate = new byte[400];
    private int[] mMaxTemplateSize;
    private boolean mLed;
    private boolean bSecuGenDeviceOpened;
    private int mImageDPI;
    private IntentFilter filter;
    private SGAutoOnEventNotifier autoOn;
    private int[] grayBuffer;
    private Bitmap grayBitmap;
    Context context;
    Button btnSyncCapture;
    UsbDevice usbDevice;
    Bitmap bitmap;
    long error;
    String sendDate;
    byte[] Enroll_Template, Verify_Template;
    Boolean isfingerFound = false;
    /**
     * Index into list_show_users of the most recent match; the success dialog reads it later on
     * the UI thread to show the name.
     */
    int count = -1;
    ArrayList<CountryRegister> list_show_users = new ArrayList<>();
    SessionManager sessionManager;
    public String _testKey = "";
    /**
     * Number of data rows (header excluded) in today's attendance file, recomputed by
     * ReadAttendanceList after each write.
     */
    int id = 0;
    CsvParserSettings parserSettings;
    ArrayList<String> list_count = new ArrayList<>();
    ImageView icon_youtube;
    long ledError;
    private FingerData lastCapFingerData = null;
    /**
     * Chooses the branch in StartSyncCapture; the capture button always sets Verify before
     * starting a scan.
     */
    ScannerAction scannerAction = ScannerAction.Verify;
    /**
     * Milliseconds GetImageEx waits for a finger before returning an error.
     */
    int timeout = 10000;
    /**
     * Set in Init.onPostExecute from the device info and 0 until then. StartSyncCapture sizes its
     * raw buffer as width times height, e.g. 300 by 400 gives 120,000 bytes.
     */
    int mImageWidth, mImageHeight;
    private String BASE64STRING = "", REALPATH = "";
    /**
     * Receives the USB permission result and only logs: a grant with no device, or a denial.
     * Init.doInBackground registers it and onPause unregisters it.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice == null) {
                            Log.e(TAG, "mUsbReceiver.onReceive() Device is null");
                        }
                    } else {
                        Log.e(TAG, "mUsbReceiver.onReceive() permission denied for device " + usbDevice);
                    }
                }
            }

        }
    };
    /**
     * SGFingerPresentCallback sends its messages here; handleMessage has no body, so they cause no
     * action.
     */
    public Handler fingerDetectedHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                }
            };

    /**
     * Order matters: the layout must be set before FindFormControls looks up views, and sendDate
     * must exist before any CSV path is built from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mark_attendance);
        sessionManager = new SessionManager(this);
        context = this;

        // Fixed once at create time, so every attendance write in this activity instance goes to
        // the file named for that day.
        sendDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        FindFormControls();
        // permitAll lifts the StrictMode checks for this UI thread, so the CSV reads and writes
        // below can run on it without violations.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Users must be loaded before the header step, because the new attendance file gets one
        // pre-filled row per loaded user.
        try {
            ReadUsersList();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeToCsvHeaderAttendanceSheet();
    }

    @SuppressLint("SetTextI18n")
    private void writeToCsvHeaderAttendanceSheet(){
        try {
            File directoryPath = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folderName));
            if (!directoryPath.exists()) {
                directoryPath.mkdir();
            }
            File file1 = new File(directoryPath + File.separator + sendDate + ".csv");

            if (!file1.exists()) {
                FileWriter mFileWriter = new FileWriter(directoryPath + File.separator + sendDate + ".csv", true);
                CSVWriter writer = new CSVWriter(mFileWriter);
                List<String[]> data = new ArrayList<String[]>();
                data.add(new String[]{"id", "time", "fullname"});
                for (int v = 0; v <list_show_users.size(); v++){
                    // The full name is name, a space, then surname; writeToCsvAttendance builds it
                    // the same way.
                    data.add(new String[]{list_show_users.get(v).getId(), "-", list_show_users.get(v).getName() + " " + list_show_users.get(v).getSurname()});
                }
                writer.writeAll(data);
                writer.close();
                ReadAttendanceList();
            }
        }catch (IOException error){
            error.printStackTrace();
            showToast(error.toString());
        }
    }

    /**
     * Appends one row (id, time, full name) to today's file and recounts rows afterwards.
     */
    private void writeToCsvAttendance(String id, String timeDate, String fullNames, String mobile) {

        try {

            File directoryPath = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folderName));
            File file1 = new File(directoryPath + File.separator + sendDate + ".csv");
            // When the file is missing, the header step recreates it with its pre-filled rows
            // first, so the new row lands after them.
            if(!file1.exists()){
                writeToCsvHeaderAttendanceSheet();
            }
            if (!directoryPath.exists()) {
                directoryPath.mkdir();
            }

            // Append mode keeps earlier rows, so a user matched twice gets two rows with different
            // times.
            FileWriter mFileWriter = new FileWriter(directoryPath + File.separator + sendDate + ".csv", true);
            CSVWriter writer = new CSVWriter(mFileWriter);

            List<String[]> data = new ArrayList<String[]>();
            data.add(new String[]{id, timeDate, fullNames});

            writer.writeAll(data);
            writer.close();
            ReadAttendanceList();
        } catch (IOException error) {
            error.printStackTrace();
            showToast(error.toString());
        }

    }

    /**
     * Reads bioscan.csv into list_show_users. Fields are selected by header name, so their order
     * in the file does not matter. Rows whose id starts with "-" are skipped, and the last column
     * is Base64-decoded into the stored template.
     */
    private void ReadUsersList() throws IOException {
        list_show_users.clear();
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folderName) + File.separator + "bioscan.csv");
        if (!file.exists()){
            showToast("No users found. Please register user");
        }else {
            parserSettings = new CsvParserSettings();
            parserSettings.getFormat().setLineSeparator("\n");
            parserSettings.selectFields("id", "name", "surname", "address", "mobile", "email", "designation", "dob", "gender", "fingerPrintArray");
            try {
                List<String[]> allRows = parseWithSettings(parserSettings, getString(R.string.folderName) + File.separator + "bioscan.csv");
                for (String[] row : allRows) {
                    // Ids beginning with "-" mark rows to leave out of the user list.
                    if (row[0].startsWith("-")) {
                        continue;
                    }
                    try {
                        list_show_users.add(new CountryRegister(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], Base64.decode(row[9], Base64.NO_WRAP)));
                    } catch (Exception e) {
                        // Any failure building the full entry, such as a bad Base64 value, still
                        // adds the user, with an empty designation and a zero-length template.
                        list_show_users.add(new CountryRegister(row[0], row[1], row[2], row[3], row[4], row[5], "", row[7], row[8], new byte[0]));
                    }
                }

                // Attendance rows are counted only when at least one user was loaded.
                if (list_show_users.size() < 1) {
                    showToast("No users found. Please register user");
                } else {
                    ReadAttendanceList();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets id to the number of data rows in today's file, or 0 when the file is absent. For
     * example, a header, 5 pre-filled rows and 2 appended matches give id 7.
     */
    private void ReadAttendanceList() {
        list_count.clear();
        id = 0;
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folderName) + File.separator + sendDate + ".csv");
        if (!file.exists()){
            id = 0;
        }else {
            parserSettings = new CsvParserSettings();
            parserSettings.getFormat().setLineSeparator("\n");
            // Only the id column is read, because the rows are only counted.
            parserSettings.selectFields("id");
            try {
                List<String[]> allRows = parseWithSettings(parserSettings, getString(R.string.folderName) + File.separator + sendDate + ".csv");
                for (String[] row : allRows) {
                    list_count.add(row[0]);
                }
                if (list_count.size() > 0) {
                    id = list_count.size();
                } else {
                    id = 0;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The path is taken relative to the external storage root. Header extraction makes the first
     * line the header, so it is never among the returned rows. The whole file is collected in
     * memory. The settings object is given a new processor each call, which is why callers build
     * fresh settings first.
     */
    private List<String[]> parseWithSettings(CsvParserSettings parserSettings, String pathname) throws FileNotFoundException {
        RowListProcessor allRows = new RowListProcessor();
        parserSettings.setProcessor(allRows);
        parserSettings.setHeaderExtractionEnabled(true);
        CsvParser parser = new CsvParser(parserSettings);
        FileReader localFile = new FileReader(Environment.getExternalStorageDirectory() + File.separator + pathname);
        parser.parse(localFile);
        return allRows.getRows();
    }

    /**
     * Checks only fine location permission.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When a rationale is due, a snackbar is shown and the request is made only after the user
     * taps its OK action.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale, android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MarkAttendanceSecugen.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
                }
            });

        } else {
            Log.i(TAG, "Requesting permission");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * An empty result array means the request was cancelled. A denial shows a snackbar that opens
     * this package's app-details settings page. A grant needs no further action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                Log.i(TAG, "User interaction was cancelled.");

            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showSnackbar(R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "alrimex.com.ncc", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Looks up the views and wires the video icon and the capture button. The label gets its first
     * message before the device tasks run.
     */
    public void FindFormControls() {
        icon_youtube = findViewById(R.id.icon_youtube);
        icon_youtube.setOnClickListener(view -> {

            // The app-scheme intent is tried first; if no activity handles it,
            // ActivityNotFoundException falls back to the web URL intent.
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:dnVs57VxrLk"));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=dnVs57VxrLk"));
            try {
                startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                startActivity(webIntent);
            }

        });
        lblMessage = findViewById(R.id.lblMessage);
        SetTextOnUIThread("Please Wait... Initializing device");
        imgFinger = findViewById(R.id.imgFinger);
        btnSyncCapture = findViewById(R.id.btnSyncCapture);
        btnSyncCapture.setOnClickListener(view -> {
            scannerAction = ScannerAction.Verify;
            // Scanning is allowed only when the automatic date and time setting is on; the default
            // 0 applies if the setting is absent.
            if(android.provider.Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME,0)==1)
            {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String now = sdf2.format(new Date());
                // On first use, or when nothing is stored, the stored time is seeded with now, so
                // the check below passes.
                if (SessionManager.getDateTime() == null || SessionManager.getDateTime().contentEquals("")) {
                    SessionManager.setDateTime(now);
                }
                // Both strings use the fixed-width, zero-padded yyyy-MM-dd HH:mm:ss pattern, so
                // comparing them as strings orders them by time. On the same day, a stored
                // 10:05:00 against a current 10:04:59 compares greater, and the scan is refused.
                Log.v("asdf", SessionManager.getDateTime().compareTo(now) + "," + SessionManager.getDateTime() + "," + now);
                // a stored time later than now means the clock was turned back
                if (SessionManager.getDateTime().compareTo(now) <= 0) {
                    // The stored time moves forward with every accepted scan. The button is
                    // disabled so a second capture thread cannot start; StartSyncCapture enables
                    // it again when it finishes.
                    SessionManager.setDateTime(now);
                    btnSyncCapture.setEnabled(false);
                    // Cleared before the thread starts, so a match from an earlier scan cannot
                    // show the success dialog again.
                    isfingerFound = false;
                    // The scan waits up to its time-out for a finger, so it runs off the UI thread.
                    new Thread(this::StartSyncCapture).start();
                } else {
                    showToast("Date and Time was changed in the phone");
                }
            }else {
                showToast("Please enable Automatic date & time in the Settings");
            }
        });
    }

    /**
     * Called by the SDK when a finger is detected; it only posts an empty Message to
     * fingerDetectedHandler.
     */
    @Override
    public void SGFingerPresentCallback() {
        fingerDetectedHandler.sendMessage(new Message());
    }

    /**
     * Runs on a worker thread, so image views and the button are touched only through
     * runOnUiThread or SetTextOnUIThread. The raw buffer holds one byte per pixel, sized from the
     * dimensions read when the device was opened.
     */
    private void StartSyncCapture() {
        try {
            mLed = !mLed;
            ledError = sgfplib.SetLedOn(true);
            // Enrolment branch: the template is kept in Enroll_Template and nothing is matched or
            // written.
            if (scannerAction.equals(ScannerAction.Capture)) {
                byte[] buffer = new byte[mImageWidth * mImageHeight];
                mRegisterTemplate = new byte[400];
                // GetImageEx waits up to timeout ms; 50 is passed as its third argument. Any
                // result other than SGFDX_ERROR_NONE is treated as a missing or failed device.
                if (sgfplib.GetImageEx(buffer, timeout, 50) == SGFDxErrorCode.SGFDX_ERROR_NONE) {
                    runOnUiThread(() -> imgFinger.setImageBitmap(toGrayscale(buffer)));
                    SGFingerInfo fpInfo = new SGFingerInfo();
                    // The buffer is cleared so bytes CreateTemplate does not write stay zero.
                    for (int i = 0; i < mRegisterTemplate.length; ++i) {
                        mRegisterTemplate[i] = 0;
                    }
                    sgfplib.CreateTemplate(fpInfo, buffer, mRegisterTemplate);
                    Enroll_Template = mRegisterTemplate;
                } else {
                    showToast("Please connect Secugen Hamster Pro 20 device and Capture Fingerprint");
                    SetTextOnUIThread("Please connect Secugen Hamster Pro 20 device and Capture Fingerprint");
                }
                runOnUiThread(() -> {
                    btnSyncCapture.setEnabled(true);
                    btnSyncCapture.setVisibility(View.VISIBLE);
                });
            } else if (scannerAction.equals(ScannerAction.Verify)) {
                byte[] buffer = new byte[mImageWidth * mImageHeight];
                mRegisterTemplate = new byte[400];
                if (sgfplib.GetImageEx(buffer, timeout, 50) == SGFDxErrorCode.SGFDX_ERROR_NONE) {
                    mLed = !mLed;
                    // The LED is switched off as soon as an image is in hand, before the slower
                    // template and matching work.
                    ledError = sgfplib.SetLedOn(false);
                    runOnUiThread(() -> imgFinger.setImageBitmap(toGrayscale(buffer)));
                    SGFingerInfo fpInfo = new SGFingerInfo();
                    for (int i = 0; i < mRegisterTemplate.length; ++i) {
                        mRegisterTemplate[i] = 0;
                    }
                    sgfplib.CreateTemplate(fpInfo, buffer, mRegisterTemplate);
                    Verify_Template = mRegisterTemplate;
                    if (list_show_users.size() > 0) {
                        // Linear scan in CSV order, and the first match wins, so if two users
                        // match, the earlier one is recorded. With 3 users and no match, "Finger
                        // Not Matched" is set when v reaches 2, the last index.
                        for (int v = 0; v < list_show_users.size(); v++) {
                            byte[] bytes1 = list_show_users.get(v).getFingerPrintArray();
                            boolean matched = verify(bytes1, Verify_Template);
                            if (matched) {
                                String currentTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
                                isfingerFound = true;
                                count = v;
                                SetTextOnUIThread("Finger matched : " + list_show_users.get(v).getName());
                                // The attendance write happens on this worker thread, before the
                                // dialog is shown.
                                writeToCsvAttendance(list_show_users.get(v).getId(), currentTime, list_show_users.get(v).getName() + " " + list_show_users.get(v).getSurname(), list_show_users.get(v).getMobile());
                                break;
                            } else if (v == list_show_users.size() - 1) {
                                isfingerFound = false;
                                SetTextOnUIThread("Finger Not Matched");
                            }
                        }
                    } else {
                        isfingerFound = false;
                        SetTextOnUIThread("No users found. Please register user");
                    }
                } else {
                    mLed = !mLed;
                    ledError = sgfplib.SetLedOn(false);
                    showToast("Please connect Secugen Hamster Pro 20 device and Capture Fingerprint");
                    SetTextOnUIThread("Please connect Secugen Hamster Pro 20 device and Capture Fingerprint");
                }
                // The dialog reads count, which was set by the matching loop above.
                if (isfingerFound) {
                    runOnUiThread(() -> {
                        // The dialog is not cancelable, so only OK closes it; OK clears the label
                        // and both templates and restores the placeholder finger image.
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.success_layout);
                        try {
                            LinearLayout llmain = dialog.findViewById(R.id.llmain);
                            llmain.setVisibility(View.VISIBLE);
                            // Resources.NotFoundException from the fade-in is caught, so a missing
                            // animation skips only the effect and the dialog still shows.
                            Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.anim);
                            animFadeIn.setDuration(300);
                            llmain.setAnimation(animFadeIn);
                            llmain.animate();
                            animFadeIn.start();
                        } catch (Resources.NotFoundException e1) {
                            e1.printStackTrace();
                        }
                        TextView txtRegistrationNo = dialog.findViewById(R.id.txtRegistrationNo);
                        Button btnok = dialog.findViewById(R.id.btnok);
                        txtRegistrationNo.setText(list_show_users.get(count).getName() + " " + list_show_users.get(count).getSurname());
                        // The name pulses endlessly, reversing every 600 ms, until the dialog is
                        // dismissed.
                        PulseAnimation.create().with(txtRegistrationNo)
                                .setDuration(600)
                                .setRepeatCount(ValueAnimator.INFINITE)
                                .setRepeatMode(ValueAnimator.REVERSE)
                                .start();
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                dialog.dismiss();
                                SetTextOnUIThread("");
                                Verify_Template = null;
                                mRegisterTemplate = null;
                                imgFinger.setImageResource(R.drawable.finger);
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.show();
                    });
                }
            } else {
                showToast("Please connect Secugen Hamster Pro 20 device and Capture Fingerprint");
                SetTextOnUIThread("Please connect Secugen Hamster Pro 20 device and Capture Fingerprint");
            }
            // Re-enables the button on every path that ends without an exception.
            runOnUiThread(() -> {
                btnSyncCapture.setEnabled(true);
                btnSyncCapture.setVisibility(View.VISIBLE);
            });
        } catch (Exception ex) {
            showToast(ex.toString());
        }
    }

    /**
     * MatchTemplate reports its result through a one-element boolean array, because Java has no
     * out parameters. The array starts false, so false is returned unless the SDK sets it.
     * SL_NORMAL is the security level used for every comparison.
     */
    public boolean verify(byte[] bytes1, byte[] bytes2) {
        boolean[] matched = new boolean[1];
        sgfplib.MatchTemplate(bytes1, bytes2, SGFDxSecurityLevel.SL_NORMAL, matched);
        return matched[0];
    }

    /**
     * Expands each 8-bit gray sample into four bytes with equal R, G and B and an opaque alpha.
     * For a 300 by 400 image, 120,000 input bytes become 480,000. The input length must be
     * mImageWidth times mImageHeight for copyPixelsFromBuffer to fill the bitmap exactly.
     */
    public Bitmap toGrayscale(byte[] mImageBuffer) {
        byte[] Bits = new byte[mImageBuffer.length * 4];
        for (int i = 0; i < mImageBuffer.length; i++) {
            Bits[i * 4] = Bits[i * 4 + 1] = Bits[i * 4 + 2] = mImageBuffer[i];
            Bits[i * 4 + 3] = -1;// 0xff, that's the alpha.
        }

        Bitmap bmpGrayscale = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        bmpGrayscale.copyPixelsFromBuffer(ByteBuffer.wrap(Bits));
        return bmpGrayscale;
    }

    /**
     * Posting to the label's queue lets worker threads update the text safely from any thread.
     */
    final void SetTextOnUIThread(final String str) {
        try {
            lblMessage.post(() -> lblMessage.setText(str));
        } catch (Exception e) {
            showToast(e.toString());
        }
    }

    /**
     * Hops to the UI thread so it can be called from workers; exceptions are swallowed.
     */
    public void showToast(final String value) {
        try {
            runOnUiThread(() -> Toast.makeText(context, value, Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
        }

    }

    /**
     * Shown only when the content view is found.
     */
    private void showSnackbar(final String text) {
        View container = findViewById(android.R.id.content);
        if (container != null) {
            Snackbar.make(container, text, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the message until its action is tapped or it is replaced.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    private void SetLogOnUIThread(final String str) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Closes the reader if open and resets the flag, so the Init chain on the next resume can open
     * it again. Unregistering has its own try because unregisterReceiver throws when the receiver
     * was never registered, for example if Init had not run yet.
     */
    @Override
    public void onPause() {

        try {
            if (bSecuGenDeviceOpened) {
                sgfplib.CloseDevice();
                bSecuGenDeviceOpened = false;
            }
            try {
                unregisterReceiver(mUsbReceiver);
            } catch (Exception ex) {
            }
            imgFinger.setImageResource(R.drawable.finger);
            Enroll_Template = null;
            Verify_Template = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * The location permission check runs on every start, so a denied permission is asked for again
     * each time.
     */
    @Override
    public void onStart() {
        if (!checkPermissions()) {
            requestPermissions();
        }
        super.onStart();
    }

    /**
     * Each resume rebuilds the SDK object and reopens the device through start and then Init,
     * matching the close done in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        new start().execute();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes directly; onPause still runs and closes the device.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void run() {

    }

    @SuppressLint("StaticFieldLeak")
    private class start extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // 120,000 entries is 300 times 400, matching the bitmap built with stride 300 below.
            grayBuffer = new int[120000];
            for (int i = 0; i < grayBuffer.length; ++i) {
                grayBuffer[i] = Color.GRAY;
            }
            grayBitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            grayBitmap.setPixels(grayBuffer, 0 /* offset */, 300 /* stride */, 0, 0, 300, 400);
            int[] blackBuffer = new int[150 * 200];
            for (int i = 0; i < blackBuffer.length; ++i) {
                blackBuffer[i] = Color.GRAY;
            }
            Bitmap blackBitmap = Bitmap.createBitmap(150, 200, Bitmap.Config.ARGB_8888);
            blackBitmap.setPixels(blackBuffer, 0 /* offset */, 150 /* stride */, 0, 0, 150, 200);
            mMaxTemplateSize = new int[1];
            mPermissionIntent = PendingIntent.getBroadcast(MarkAttendanceSecugen.this, 0, new Intent(ACTION_USB_PERMISSION), 0);
            filter = new IntentFilter(ACTION_USB_PERMISSION);
            sgfplib = new JSGFPLib((UsbManager) getSystemService(Context.USB_SERVICE));
            bSecuGenDeviceOpened = false;
            usbPermissionRequested = false;
            mLed = false;
            autoOn = new SGAutoOnEventNotifier(sgfplib, MarkAttendanceSecugen.this);
            return null;
        }

        protected void onPostExecute(String feed) {
            imgFinger.setImageResource(R.drawable.finger);
            new Init().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class Init extends AsyncTask<String, Void, String> {
        boolean hasPermission;

        @Override
        protected String doInBackground(String... urls) {
            registerReceiver(mUsbReceiver, filter);
            // SGFDX_ERROR_DEVICE_NOT_FOUND gets its own message; every other non-zero code gets
            // the generic failure text.
            error = sgfplib.Init(SGFDxDeviceName.SG_DEV_AUTO);
            if (error != SGFDxErrorCode.SGFDX_ERROR_NONE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (error == SGFDxErrorCode.SGFDX_ERROR_DEVICE_NOT_FOUND) {
                    builder.setMessage("The attached fingerprint device is not supported on Android");
                    SetTextOnUIThread("The attached fingerprint device is not supported on Android");
                } else {
                    builder.setMessage("Fingerprint device initialization failed!");
                    SetTextOnUIThread("Fingerprint device initialization failed!");
                }
                builder.setTitle("SecuGen Fingerprint SDK");
                builder.setPositiveButton("OK", (dialog, which) -> {
                });
                builder.setCancelable(true);
                runOnUiThread(() -> {
                    builder.create().show();
                });
            } else {
                usbDevice = sgfplib.GetUsbDevice();
                if (usbDevice == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("SecuGen fingerprint sensor not found!");
                    SetTextOnUIThread("SecuGen fingerprint sensor not found!");
                    builder.setTitle("SecuGen Fingerprint SDK");
                    builder.setPositiveButton("OK", (dialog, which) -> {
                    });
                    builder.setCancelable(false);
                    runOnUiThread(() -> {
                        builder.create().show();
                    });
                } else {
                    hasPermission = sgfplib.GetUsbManager().hasPermission(usbDevice);
                    if (!hasPermission) {
                        // The first request is asynchronous and hasPermission stays false for this
                        // pass, so onPostExecute does not open the device; a later start and Init
                        // pass checks again.
                        if (!usbPermissionRequested) {
                            usbPermissionRequested = true;
                            sgfplib.GetUsbManager().requestPermission(usbDevice, mPermissionIntent);
                        } else {
                            // poll until the user grants USB access
                            hasPermission = sgfplib.GetUsbManager().hasPermission(usbDevice);
                            while (!hasPermission) {
                                try {
                                    hasPermission = sgfplib.GetUsbManager().hasPermission(usbDevice);
                                } catch (Exception e) {
                                }
                            }
                            showToast("Waited " + 0 + " milliseconds for USB permission");
                        }
                    }
                }
            }
            return null;

        }

        /**
         * Runs on the UI thread. OpenDevice(0) opens the first device. Its image width and height
         * are what StartSyncCapture and toGrayscale depend on. Templates are set to ISO 19794, the
         * format in which new scans are built and compared against the stored ones.
         */
        protected void onPostExecute(String feed) {
            if (hasPermission) {
                error = sgfplib.OpenDevice(0);
                if (error == SGFDxErrorCode.SGFDX_ERROR_NONE) {
                    bSecuGenDeviceOpened = true;
                    SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
                    error = sgfplib.GetDeviceInfo(deviceInfo);
                    mImageWidth = deviceInfo.imageWidth;
                    mImageHeight = deviceInfo.imageHeight;
                    mImageDPI = deviceInfo.imageDPI;
                    sgfplib.SetTemplateFormat(SGFDxTemplateFormat.TEMPLATE_FORMAT_ISO19794);
                    sgfplib.GetMaxTemplateSize(mMaxTemplateSize);
                    showToast("done");
                    SetTextOnUIThread("Device Initialized");
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    static class InternetCheck extends AsyncTask<Void, Void, Boolean> {
        private Consumer mConsumer;

        public interface Consumer {
            void accept(Boolean internet);
        }

        InternetCheck(Consumer consumer) {
            mConsumer = consumer;
            execute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Socket sock = new Socket();
                sock.connect(new InetSocketAddress("8.8.8.8", 53), 1500);

                sock.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean internet) {
            mConsumer.accept(internet);
        }
    }

    /**
     * Selects the StartSyncCapture branch: Capture builds an enrolment template, Verify matches
     * against the loaded users.
     */
    private enum ScannerAction {
        Capture,
        Verify
    }
}
