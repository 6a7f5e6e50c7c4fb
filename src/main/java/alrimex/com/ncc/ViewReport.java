/*
 * Shows one day's attendance as a two-part table, with ids and names in a fixed column and in and
 * out times in a scrollable column, built from CSV files in a folder on external storage. On a
 * fresh start it formats today's date and runs Dailyreport, which off the UI thread loads
 * designations from bioscan.csv and scan rows from "<date>.csv" into four parallel lists;
 * displayView then rebuilds the table from those lists, and choosing a date in the picker repeats
 * the load. The mail button needs write-storage permission, an existing attendance file and a
 * passing connectivity check. It then compares the installed version with the one on the store
 * listing, and only an equal or unknown latest version leads to writeToCsv, which writes the
 * report file and opens the email dialog that starts sendMail. The lists, sendDate and time labels
 * go through the saved-instance bundle, so recreation redraws without reading files again.
 */
package alrimex.com.ncc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import alrimex.com.ncc.helper.GMailSender;
import alrimex.com.ncc.helper.ObservableScrollView;
import alrimex.com.ncc.helper.ScrollViewListener;

/**
 * Implements ScrollViewListener so that both ObservableScrollView halves of the table report their
 * scrolling here, where each is mirrored to the other.
 */
public class ViewReport extends Activity implements ScrollViewListener {

    /**
     * The four lists are parallel: index i in each describes the same employee, in the order ids
     * first appear in the attendance file. writeToCsv and displayView index all four by
     * listEmpCode's positions, so they must stay the same length.
     */
    ArrayList<String> listEmpCode=new ArrayList<String>();
    ArrayList<String> listEmpName=new ArrayList<String>();
    ArrayList<String> listIntime=new ArrayList<String>();
    ArrayList<String> listOutime=new ArrayList<String>();

    /**
     * Label texts that are saved and restored with the bundle and reset to these defaults when a
     * report has no records.
     */
    String intime="Intime";
    String outtime="Outtime";
    /**
     * Maps a user id with hyphens removed to its designation from bioscan.csv. writeToCsv looks
     * designations up by attendance id, so a designation appears only when the attendance id
     * equals the hyphen-stripped user id; otherwise the lookup gives null.
     */
    LinkedHashMap<String,String> hashMapIdDesignation=new LinkedHashMap<>();

    /**
     * Created once in onCreate, shown by each Dailyreport and dismissed when it finishes or when
     * the activity is destroyed.
     */
    ProgressDialog pd;
    /**
     * Filled by the email dialog's OK handler just before sendMail starts; its background thread
     * reads them.
     */
    String emailId="",subject="",body="";

    private TextView recyclableTextView;
    /**
     * Static, so the guard is shared by every instance of this activity rather than held per
     * screen.
     */
    public static boolean interceptScroll = true;
    private ObservableScrollView scrollView1 = null;
    private ObservableScrollView scrollView2 = null;

    TextView txtDatePicker;
    /**
     * year, month and day set the date picker's starting point; month is zero-based, as Calendar
     * returns it.
     */
    int year,month,day,which;
    /**
     * Pixel sizes read once in onCreate; the cell builders turn their percentage arguments into
     * pixels with them.
     */
    int screenHeight,screenWidth;

    /**
     * Selected day as "yyyy-MM-dd"; both the attendance input "<sendDate>.csv" and the output
     * "AttendanceReport_<sendDate>.csv" are named from it.
     */
    String sendDate;
    Context context;
    ImageButton ib_mail;
    ImageView icon_grid;

    /**
     * Saves the parallel lists and date under the keys onCreate reads back, so a configuration
     * change redraws the same table without rereading the CSV files.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("listEmpCode",listEmpCode);
        outState.putStringArrayList("listEmpName",listEmpName);
        outState.putStringArrayList("listIntime",listIntime);
        outState.putStringArrayList("listOutime",listOutime);
        outState.putString("sendDate",sendDate);
        outState.putString("outtime",outtime);
        outState.putString("intime",intime);
        super.onSaveInstanceState(outState);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_report);

        // Kept for writeToCsv, which builds its Dialog from this context.
        context=this;
        // One progress dialog reused by every Dailyreport run.
        pd= new ProgressDialog(this);

        // Today's date, used only as the picker's initial selection.
        final Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);

        // Both scroll views call back into onScrollChanged, which copies one view's offset to the
        // other.
        scrollView1 = findViewById(R.id.scroll_view1);
        scrollView1.setScrollViewListener(this);
        scrollView2 = findViewById(R.id.scroll_view2);
        scrollView2.setScrollViewListener(this);

        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        txtDatePicker=findViewById(R.id.txtDatePicker);

        ib_mail=findViewById(R.id.ib_mail);
        icon_grid=findViewById(R.id.gridView);
        // Opens SelectDateActivity without finishing this one, so Back returns here.
        icon_grid.setOnClickListener(view -> startActivity(new Intent(ViewReport.this,SelectDateActivity.class)));

        // A null bundle means a fresh start, which reads today's files; otherwise the saved lists
        // are shown as they were.
        if (savedInstanceState == null) {

            // Locale.US fixes the digits and format whatever the device locale is, because this
            // string becomes part of the file names.
            sendDate = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.US).format(new Date());
            new Dailyreport().execute(sendDate);

            txtDatePicker.setText(sendDate);

        }else{
            // These replace the empty lists created at field initialisation; displayView can then
            // draw straight away with no background read.
            listEmpCode=savedInstanceState.getStringArrayList("listEmpCode");
            listEmpName=savedInstanceState.getStringArrayList("listEmpName");
            listIntime=savedInstanceState.getStringArrayList("listIntime");
            listOutime=savedInstanceState.getStringArrayList("listOutime");
            sendDate=savedInstanceState.getString("sendDate");
            intime=savedInstanceState.getString("intime");
            outtime=savedInstanceState.getString("outtime");
            txtDatePicker.setText(sendDate);
            displayView();
        }

        // Mail flow: permission, then the attendance file for sendDate, then connectivity, then
        // the version check, which ends in writeToCsv.
        ib_mail.setOnClickListener(view -> {

            if (checkIfAlreadyhavePermission()) {
                // Checks the raw attendance file, not the report; the report file is written only
                // later, by writeToCsv.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + ViewReport.this.getString(R.string.folderName));
                File fileInput = new File(file + File.separator + sendDate + ".csv");
                if (!fileInput.exists()) {
                    showToast("No Attendance marked for the selected date");
                } else {
                    // InternetCheck starts itself in its constructor, and the callback runs on the
                    // UI thread from onPostExecute.
                    new InternetCheck(internet -> {
                        if (internet) {
                            getCurrentVersion();
                        } else {
                            showToast("Internet connection poor or unavailable");
                        }
                    });
                }
            }else{
                // The answer arrives in onRequestPermissionsResult under request code 1.
                requestForSpecificPermission();
            }

        });

    }


    /**
     * Checks only write access to external storage; the other requested permissions are not looked
     * at.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests four permissions under request code 1; onRequestPermissionsResult looks only at the
     * first result, write storage.
     */
    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,

        }, 1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first requested permission, write storage, decides the outcome. On a
                // grant the flow continues, as after a tap, with the attendance file check and
                // then the connectivity check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folderName) + File.separator + sendDate + ".csv").exists()) {
                        showToast("No Attendance marked for the selected date");
                    } else {
                        new InternetCheck(internet -> {
                            if (internet) {
                                getCurrentVersion();
                            } else {
                                showToast("Internet connection poor or unavailable");
                            }
                        });
                    }
                } else {
                    showToast("Permission denied");
                }
                break;
        }

    }



    /**
     * Rebuilds hashMapIdDesignation from the "id" and "designation" columns of bioscan.csv, found
     * through the header row. A missing file shows a toast and leaves the map empty. Because it
     * runs inside Dailyreport's background thread, the toast goes through showToast's UI-thread
     * post.
     */
    private void ReadUsersList(){
        hashMapIdDesignation.clear();

        File file=new File(Environment.getExternalStorageDirectory()+ File.separator+getString(R.string.folderName) + File.separator+"bioscan.csv");
        if (!file.exists()) {
            showToast("No users found. Please register user");
        }else{
            // New settings for each read, because parseWithSettings attaches its own row processor
            // and header extraction to the object it is given.
            parserSettings=new CsvParserSettings();
            parserSettings.getFormat().setLineSeparator("\n");
            parserSettings.selectFields("id","designation");
            try {
                List<String[]> records=parseWithSettings(parserSettings,getString(R.string.folderName) + File.separator+"bioscan.csv");
                for (String[] row : records){
                    try{
                        // Hyphens are stripped from the id, so "A-12" is stored under "A12". If
                        // reading the designation throws, the id still maps to an empty
                        // designation.
                        hashMapIdDesignation.put(row[0].replace("-",""), row[1]);
                    }catch (Exception e){
                        hashMapIdDesignation.put(row[0].replace("-",""), "");
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A parse-time FileNotFoundException leaves no designations at all.
                hashMapIdDesignation.clear();
            }
        }

    }

    /**
     * Runs on the UI thread from GetLatestVersion.onPostExecute. It writes the report as a title
     * row, a blank row, a header row, one row per employee, a blank row and a contact line, then
     * opens the email dialog. Nothing is mailed until the dialog's OK is pressed.
     */
    @SuppressLint("SetTextI18n")
    private void  writeToCsv() {
        try{
            File file=new File(Environment.getExternalStorageDirectory()+ File.separator+ this.getString(R.string.folderName));
            // mkdir creates only this last folder level, and its result is not checked; a failure
            // surfaces as the IOException from FileWriter below.
            if (!file.exists()) {
                file.mkdir();
            }
            File fileInput = new File(file + File.separator + "AttendanceReport_"+sendDate+".csv");
            // append=false overwrites any earlier report for the same date.
            FileWriter mFileWriter = new FileWriter(fileInput, false);
            CSVWriter writer = new CSVWriter(mFileWriter);
            List<String[]> data = new ArrayList<>();
            data.add(new String[] {"Attendance Report for "+sendDate});
            data.add(new String[] {});
            data.add(new String[] {"Id","Name",getString(R.string.designation),"InTime","OutTime"});
            // Loops by listEmpCode's size, so the name and time lists must be at least as long;
            // the designation comes from the map by the attendance id.
            for(int i=0;i<listEmpCode.size();i++){
                data.add(new String[] {listEmpCode.get(i),listEmpName.get(i),hashMapIdDesignation.get(listEmpCode.get(i)),listIntime.get(i),listOutime.get(i)});
            }
            data.add(new String[] {});
            data.add(new String[] {"For any queries contact : "+getString(R.string.contact)});
            writer.writeAll(data);
            // Closing flushes the whole file before the dialog appears, so the attachment is
            // complete by the time sendMail can run.
            writer.close();

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_email);
            dialog.setTitle("Email");
            final EditText input_email = dialog.findViewById(R.id.input_email);
            final EditText input_subject = dialog.findViewById(R.id.input_subject);
            final EditText input_body = dialog.findViewById(R.id.input_body);
            input_subject.setText("Attendance Report for "+sendDate);
            input_body.setText("Dear Sir," );
            // The dialog closes on OK in every case, but mail is sent only when the address field
            // is not empty; an empty address just closes the dialog.
            dialog.findViewById(R.id.email_ok).setOnClickListener(view -> {
                dialog.dismiss();
                if (!input_email.getText().toString().contentEquals("")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    String timestamp = sdf.format(new Date());
                    emailId = input_email.getText().toString().trim();
                    subject =input_subject.getText().toString().trim();
                    // The device's current time is put at the top of the body, ahead of the user's
                    // text.
                    body = "Mobile time for verification : "+ timestamp +"\n\n"+ input_body.getText().toString().trim();
                    new sendMail().execute();
                }
            });

            dialog.show();

        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the exception text is shown as a toast and no email dialog opens.
            showToast(e.toString());
        }
    }

    /**
     * Click handler for the date field; it goes through the activity's managed-dialog mechanism
     * with id 999, whose dialog is built in onCreateDialog.
     */
    public void show(View view) {
        showDialog(999);
        setDate(view);
    }

    public void setDate(View view){
        //Show the DatePicker
        showDialog(999);
    }

    //Create DatePickerDialog on Button Click
    protected Dialog onCreateDialog(int id) {
        // Builds the picker for any id, starting at the date captured in onCreate.
        return new DatePickerDialog(this, myDateListener, year,month,day);
    }

    //Set DatePickerDialog Listener
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
            // DatePicker months are zero-based, so March arrives as 2 and becomes 3 before
            // formatting.
            selectedMonth=selectedMonth+1;
            showDate(selectedYear, selectedMonth, selectedDay);
        }
    };

    //Show Date
    private void showDate(int year, int month, int day) {

        String dayText;
        String monthText;

        if(String.valueOf(month).length()==1){
            monthText="0"+String.valueOf(month);
        }else{
            monthText=String.valueOf(month);
        }

        if(String.valueOf(day).length()==1){
            dayText="0"+String.valueOf(day);
        }else{
            dayText=String.valueOf(day);
        }
        txtDatePicker.setText(new StringBuilder().append(year).append("-").append(monthText).append("-").append(dayText));
        sendDate=txtDatePicker.getText().toString().trim();
        // No argument is passed; Dailyreport reads the sendDate field, which has just been set.
        new Dailyreport().execute();
    }

    /**
     * Shared settings field, replaced by each read before parseWithSettings changes it.
     */
    CsvParserSettings parserSettings;
    /**
     * Opens the file relative to the external storage root and treats its first row as the header
     * that selectFields matches by name. Each returned row holds only the selected fields, in the
     * order they were selected, and the rows come back in file order.
     */
    private List<String[]> parseWithSettings(CsvParserSettings settings, String file) throws FileNotFoundException {
        RowListProcessor rowListProcessor = new RowListProcessor();
        settings.setProcessor(rowListProcessor);
        settings.setHeaderExtractionEnabled(true);
        CsvParser parser = new CsvParser(settings);
        parser.parse(new FileReader(Environment.getExternalStorageDirectory()+ File.separator+file));
        return rowListProcessor.getRows();
    }

    /**
     * Working lists cleared at the start of every ReadAttendanceSheet. distinctList and
     * distinctNames receive ids and names in order of first appearance.
     */
    ArrayList<String> listAll=new ArrayList<>();
    ArrayList<String> distinctList=new ArrayList<>();

    ArrayList<String> listAllNames=new ArrayList<>();
    ArrayList<String> distinctNames=new ArrayList<>();

    /**
     * hashMapIdTime maps an id to all its scan times joined with "_"; hashMapIdName maps an id to
     * the last name seen for it. LinkedHashMap keeps each id where it was first put, even when
     * later rows replace the value.
     */
    LinkedHashMap<String,String> hashMapIdTime=new LinkedHashMap<>();
    LinkedHashMap<String,String> hashMapIdName=new LinkedHashMap<>();

    /**
     * Called on Dailyreport's background thread. It fills the parallel lists from "<sendDate>.csv"
     * and returns the string "true" or "false", which onPostExecute compares. It returns "false"
     * with a toast for a missing file or a file with no data rows, and it returns "false" silently
     * if opening the file fails.
     */
    private String ReadAttendanceSheet(){
        listAll.clear();
        listAllNames.clear();
        distinctList.clear();
        distinctNames.clear();
        hashMapIdTime.clear();
        hashMapIdName.clear();
        File file=new File(Environment.getExternalStorageDirectory()+ File.separator+getString(R.string.folderName) + File.separator+sendDate+".csv");
        if (!file.exists()) {
            showToast("No Records for the selected Date");
            return "false";
        }else{
            parserSettings=new CsvParserSettings();
            parserSettings.getFormat().setLineSeparator("\n");
            parserSettings.selectFields("id","time","fullname");
            // Empty fields are read as "" rather than null, so the trims below never fail.
            parserSettings.setNullValue("");
            parserSettings.setEmptyValue("");
            try {
                List<String[]> records=parseWithSettings(parserSettings,getString(R.string.folderName) + File.separator+sendDate+".csv");
                for (String[] row : records){
                    // A later row for the same id replaces the name but keeps the id's original
                    // position.
                    hashMapIdName.put(row[0].trim(), row[2].trim());
                    // getTimeBuilder reads the map before this put replaces the entry, so each row
                    // adds its time to the ones already stored for that id.
                    hashMapIdTime.put(row[0].trim(), getTimeBuilder(row[0].trim(),row[1]).trim());
                }
                if(hashMapIdName.size()>0){
                    for (Map.Entry<String,String> entry : hashMapIdName.entrySet()) {
                        distinctList.add(entry.getKey());
                        distinctNames.add(entry.getValue());
                        Log.d("ssss", entry.getKey() + "-" + entry.getValue());
                    }
                    Log.d("aaaaa", String.valueOf(distinctList.size()));
                    Log.d("bbbbb", String.valueOf(distinctNames.size()));
                    // Appended, not assigned; Dailyreport.onPreExecute emptied these lists before
                    // the task started.
                    listEmpCode.addAll(distinctList);
                    listEmpName.addAll(distinctNames);
                    for (int i = 0; i < distinctList.size(); i++) {
                        // Turns the joined times into in and out. One part gives an in time and
                        // "-" out. For two parts, a leading "-" makes the second the in time and
                        // "-" the out time; otherwise they are in and out. With three or more
                        // parts, middle scans are dropped: "09:01_12:30_17:45" gives in 09:01 and
                        // out 17:45. An empty time field splits to one empty part, giving an empty
                        // in time and "-" out.
                        String[] time = hashMapIdTime.get(distinctList.get(i)).split("_");
                        if (time.length == 1) {
                            if (time[0].contentEquals("-")) {
                                listIntime.add("-");
                            } else {
                                listIntime.add(time[0]);
                            }
                            listOutime.add("-");
                        } else if (time.length == 2) {
                            if (time[0].contentEquals("-")) {
                                listIntime.add(time[1]);
                                listOutime.add("-");
                            } else {
                                listIntime.add(time[0]);
                                listOutime.add(time[1]);
                            }
                        } else {
                            if (time[0].contentEquals("-")) {
                                listIntime.add(time[1]);
                            } else {
                                listIntime.add(time[0]);
                            }
                            listOutime.add(time[time.length - 1]);
                        }
                    }
                    return "true";
                }else{
                    showToast("No Records for the selected Date");
                    return "false";
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "false";
            }
        }
    }

    /**
     * Appends this scan to the times already gathered for the id. The first scan returns the time
     * alone, and later ones give "t1_t2", in the order the rows appear in the file. The empid is
     * looked up trimmed, as the map is filled with trimmed ids.
     */
    private String getTimeBuilder(String empid,String time){
        try{
            if(hashMapIdTime.get(empid)==null){
                return time;
            }else{
                return hashMapIdTime.get(empid)+"_"+time;
            }
        }catch (Exception e){
            return time;
        }

    }


    /**
     * Redraws the whole table from the four lists; each TableLayout is emptied first, so repeated
     * calls never stack rows. Rows at the same index in the fixed and scrollable tables describe
     * the same employee and share the same 10% height, which keeps them lined up.
     */
    private void displayView(){
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        txtDatePicker.setText(sendDate);

        TextView txt_empId = findViewById(R.id.txt_empId);
        TextView txt_empName = findViewById(R.id.txt_empName);

        // Header widths of 10% and 30% match the id and name cells below, so on a 1080-pixel-wide
        // screen both are 108 and 324 pixels.
        txt_empId.setWidth(10 * screenWidth / 100);
        txt_empId.setHeight((30 * 5));

        txt_empId.setTextSize(15);

        txt_empId.setText("Id");

        txt_empName.setWidth(30 * screenWidth / 100);
        txt_empName.setHeight((30 * 5));
        txt_empName.setText(new StringBuilder().append("Name"));
        txt_empName.setTextSize(15);

        TableRow tableRow = new TableRow(this);
        tableRow.removeAllViews();

        TableLayout table_header = findViewById(R.id.table_header);
        table_header.removeAllViews();
        tableRow.setLayoutParams(lp);
        tableRow.setGravity(Gravity.CENTER);
        tableRow.setBackgroundColor(getResources().getColor(R.color.colorAccent));

        // Scrollable header cells are 30% of screen width each, the same as the in and out cells
        // in the rows.
        tableRow.addView(makeTableRowWithTexth("IN_"+sendDate, 30,5));
        tableRow.addView(makeTableRowWithTexth("OUT_" + sendDate, 30,5));
        table_header.addView(tableRow);

        TableLayout fixedColumnTableLayout = findViewById(R.id.fixed_column);
        fixedColumnTableLayout.removeAllViews();

        TableLayout scrollableTableLayout = findViewById(R.id.scrollable_part);
        scrollableTableLayout.removeAllViews();
        for (int i=0;i<listEmpCode.size();i++) {
            LinearLayout linear1 = new LinearLayout(this);
            linear1.setOrientation(LinearLayout.HORIZONTAL);
            linear1.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            TextView label_id = makeTableRowWithTextf("  "+listEmpCode.get(i), 10,10);
            TextView label_name =makeTableRowWithTextf1(listEmpName.get(i), 30,10);
            label_name.setMovementMethod(new ScrollingMovementMethod());
            label_id.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            label_name.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            label_id.setBackground(getResources().getDrawable(R.drawable.list_border));
            label_name.setBackground(getResources().getDrawable(R.drawable.list_border));
            linear1.addView(label_id);
            linear1.addView(label_name);
            fixedColumnTableLayout.addView(linear1);
            TableRow scrollableTableRow = new TableRow(this);
            scrollableTableRow.setLayoutParams(lp);
            scrollableTableRow.setGravity(Gravity.CENTER);
            scrollableTableRow.setBackgroundColor(Color.WHITE);
            // The row's view id is its list index.
            scrollableTableRow.setId(i);

            // A "-" means no scan for that slot and is drawn in red; any other value uses the
            // normal black cell.
            if (listIntime.get(i).contentEquals("-")){
                scrollableTableRow.addView(makeTableRowWithTextRed(listIntime.get(i), 30,10));
            }else {
                scrollableTableRow.addView(makeTableRowWithText(listIntime.get(i), 30, 10));
            }
            if (listOutime.get(i).contentEquals("-")){
                scrollableTableRow.addView(makeTableRowWithTextRed(listOutime.get(i), 30,10));
            }else {
                scrollableTableRow.addView(makeTableRowWithText(listOutime.get(i), 30, 10));
            }

            scrollableTableLayout.addView(scrollableTableRow);
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
		/*
		 * This is syncing both the scroll views. If you scroll one scrollview, the
		 * other scrollview scrolls as well.
		 */
        if (scrollView == scrollView1 && interceptScroll) {
            // The flag is cleared while the other view is moved, so a scroll event raised by that
            // move is not mirrored back; it is then restored.
            interceptScroll = false;
            scrollView2.onOverScrolled(x, y, true, true);
            interceptScroll = true;
        }

        else if (scrollView == scrollView2 && interceptScroll) {
            interceptScroll = false;
            scrollView1.onOverScrolled(x, y, true, true);
            interceptScroll = true;
        }
    }




    /**
     * Builds a centered, bordered table cell TextView sized as a percentage of the screen
     */
    public TextView makeTableRowWithText(String text, int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight) {

        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(15);
        recyclableTextView.setGravity(Gravity.CENTER);
        // Width is a percentage of screen width and height a percentage of screen height, so a
        // height of 10 on a 1920-pixel screen gives 192.
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight* screenHeight / 100);
        recyclableTextView.setBackground(getResources().getDrawable(R.drawable.list_border));
        return recyclableTextView;
    }

    /**
     * Same as makeTableRowWithText but with red text, used for missing times.
     */
    public TextView makeTableRowWithTextRed(String text, int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight) {

        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.RED);
        recyclableTextView.setTextSize(15);
        recyclableTextView.setGravity(Gravity.CENTER);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight* screenHeight / 100);
        recyclableTextView.setBackground(getResources().getDrawable(R.drawable.list_border));
        return recyclableTextView;
    }

    /**
     * Header cell in bold white 12 sp with no border. It rereads the screen width at call time
     * rather than using the saved field.
     */
    public TextView makeTableRowWithTexth(String text, int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight) {
        int screenWidth1 = this.getResources().getDisplayMetrics().widthPixels;
        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setGravity(Gravity.CENTER);
        recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
        recyclableTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        recyclableTextView.setTextSize(12);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth1 / 100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight * screenHeight / 100);
        return recyclableTextView;
    }

    /**
     * Id cell for the fixed column, with no gravity or border here; displayView gives it the
     * border drawable.
     */
    public TextView makeTableRowWithTextf(String text, int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight) {

        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(13);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight * screenHeight / 100);
        return recyclableTextView;
    }

    /**
     * Name cell for the fixed column, in bold on the view's current typeface; displayView also
     * makes it scrollable.
     */
    public TextView makeTableRowWithTextf1(String text, int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight) {

        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(13);
        recyclableTextView.setTypeface(recyclableTextView.getTypeface(), Typeface.BOLD);

        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight * screenHeight / 100);
        return recyclableTextView;
    }

    /**
     * Posts the toast to the UI thread, so ReadUsersList and ReadAttendanceSheet can call it from
     * a background thread.
     */
    public void showToast(final String toast) {
        runOnUiThread(() -> Toast.makeText(ViewReport.this, toast, Toast.LENGTH_SHORT).show());
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onDestroy() {
        // Dismisses the progress dialog so that it does not outlive the activity's window.
        pd.dismiss();
        super.onDestroy();
    }

    /**
     * currentVersion is set by getCurrentVersion before GetLatestVersion runs; latestVersion is
     * set by that task's background step and keeps its old value when a later fetch fails.
     */
    String latestVersion,currentVersion;

    /**
     * Fetches the app's store listing page with Jsoup and takes the text of the seventh element
     * with class "htlgb" as the latest version. The JSONObject result carries nothing; the outcome
     * passes through latestVersion. In onPostExecute, a version that differs (ignoring case) shows
     * the update dialog and writes no report, while an equal or null version goes on to
     * writeToCsv.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                //It retrieves the latest version by scraping the content of current version from play store at runtime
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName()).get();
                latestVersion = doc.getElementsByClass("htlgb").get(6).text();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (latestVersion != null) {
                // When the activity is finishing, neither the update dialog nor the report is
                // produced.
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    if (!isFinishing()) //Don't show a dialog on an activity that is going away
                        showUpdateDialog();
                }
                else{
                    writeToCsv();
                }
            }else{
                writeToCsv();
            }
            super.onPostExecute(jsonObject);
        }
    }

    /**
     * Reads the installed versionName, which must be set before GetLatestVersion.onPostExecute
     * compares it, and then starts that task.
     */
    private void getCurrentVersion(){
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        currentVersion = pInfo.versionName;

        new GetLatestVersion().execute();
    }

    Dialog dialog;
    /**
     * A non-cancelable choice, so the user must pick a button. Update opens the listing over https
     * and falls back to the market: scheme when starting that activity throws. Exit closes every
     * activity in the task. The report is not written on either path.
     */
    private void showUpdateDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("A New Update is Available");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog1, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
                dialog1.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog1, int which) {
                finishAffinity();
            }
        });
        alertDialogBuilder.setCancelable(false);
        dialog = alertDialogBuilder.show();

    }



    /**
     * Static, so it keeps no reference to the activity except through the consumer it is given.
     * Constructing it starts it; callers never call execute themselves.
     */
    @SuppressLint("StaticFieldLeak")
    static class InternetCheck extends AsyncTask<Void,Void,Boolean> {

        private Consumer mConsumer;
        public interface Consumer { void accept(Boolean internet); }

        InternetCheck(Consumer consumer) { mConsumer = consumer;
            execute(); }

        /**
         * Treats a TCP connect to port 53 within 1500 ms as proof of internet access (the system
         * properties "internetcheck.host" and "internetcheck.port" name another address). Any
         * IOException, including a timeout, counts as offline.
         */
        @Override protected Boolean doInBackground(Void... voids) { try (Socket sock = new Socket()) {
            sock.connect(new InetSocketAddress(System.getProperty("internetcheck.host", "8.8.8.8"), Integer.getInteger("internetcheck.port", 53)), 1500);
            sock.close();

            return true; } catch (IOException e) { return false; } }

        /**
         * Runs on the UI thread, so the consumer can touch views and start the next step directly.
         */
        @Override protected void onPostExecute(Boolean internet) { mConsumer.accept(internet); }
    }

    /**
     * onPreExecute shows the progress dialog and empties the lists on the UI thread; the
     * background step reads users and then attendance; onPostExecute redraws. Params are ignored,
     * so execute works with or without the date.
     */
    @SuppressLint("StaticFieldLeak")
    private class Dailyreport extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            ReadUsersList();
            return ReadAttendanceSheet();
        }

        @Override
        protected void onPostExecute(String result) {
            // Both results redraw; on "false" the lists are emptied and the labels reset, so only
            // the headers show.
            if (result.contentEquals("true")) {
                displayView();
            } else if (result.contentEquals("false")) {
                listIntime.clear();
                listOutime.clear();
                listEmpName.clear();
                listEmpCode.clear();
                intime="Intime";
                outtime="Outtime";
                displayView();
            }
            pd.dismiss();

        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("Generating report... Please wait");
            pd.show();
            listIntime.clear();
            listOutime.clear();
            listEmpName.clear();
            listEmpCode.clear();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class sendMail extends AsyncTask<Void,Void,Void> {
        /**
         * Carries the outcome from doInBackground to onPostExecute; any exception from building or
         * sending leaves it false, and the user is asked to try again.
         */
        Boolean flag=false;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                GMailSender sender = new GMailSender(getString(R.string.username));
                sender.sendMail(subject, body, getString(R.string.subject),emailId,"AttendanceReport_"+sendDate+".csv");
                flag=true;

            } catch (Exception e) {
                e.printStackTrace();
                flag=false;
                Log.e("SendMail", e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(flag){
                showToast("Mail sent Successfully");
            }else {
                showToast("Please try Again");
            }
        }
    }

}
