/*
 * Builds a per-user attendance table for a date range from CSV files in external storage, shows it
 * on screen, and emails it as a CSV file. On creation, GenerateReport runs in the background: it
 * reads the users from bioscan.csv, expands the start and end dates into every day between them,
 * and fills originalArray[user][day] with "in :: out" text from each day's CSV; displayView then
 * builds the tables. The mail button runs a chain of steps: a storage-permission check, a socket
 * reachability probe, and a comparison of the installed version with one scraped from the store
 * page. The chain ends either in an update dialog or in writeToCsv, which writes the file and
 * opens an email dialog that starts sendMail. Row i of originalArray always belongs to user i of
 * listCountryUserData, and column j belongs to date j of arrayListDates.
 */
package alrimex.com.ncc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import alrimex.com.ncc.helper.CountryUserData;
import alrimex.com.ncc.helper.GMailSender;
import alrimex.com.ncc.helper.ObservableScrollView;
import alrimex.com.ncc.helper.ScrollViewListener;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements ScrollViewListener so that scroll callbacks from both scroll views arrive in
 * onScrollChanged, which keeps them in step.
 */
public class ViewMonthlyReport extends Activity implements ScrollViewListener {

    private ObservableScrollView scrollView1 = null;
    private ObservableScrollView scrollView2 = null;
    int screenWidth,screenHeight;
    /**
     * Re-entry guard for onScrollChanged: it is false only while one view's position is being
     * pushed to the other, so the mirrored callback does not bounce back. It is static, so every
     * instance shares it.
     */
    public static boolean interceptScroll = true;
    /**
     * Overwritten by every make* helper, so it only ever holds the most recently created cell.
     */
    private TextView recyclableTextView;
    Context context;
    int count=0;
    ProgressDialog pd;
    ImageButton ib_mail;
    /**
     * Filled from the current date in onCreate; month is zero-based, as Calendar returns it.
     */
    int year,month,day,which;
    /**
     * date1 and date2 come from the intent in yyyy-MM-dd form, which getDates splits on "-".
     * sendDate joins them with "_to_" and is used in the file name, the subject and the title row.
     */
    String date1,date2,sendDate;
    ArrayList<String> arrayListDates= new ArrayList<>();
    /**
     * Filled by the email dialog's OK handler and read by sendMail on its background thread.
     */
    String emailId="",subject="",body="";
    /**
     * Scratch lists refilled for every day; only their last element is read, right after it is
     * added.
     */
    ArrayList<String> listIntime= new ArrayList<String>();
    ArrayList<String> listOutime= new ArrayList<String>();
    /**
     * Users in bioscan.csv order; the index in this list is the row index in originalArray and in
     * both tables.
     */
    ArrayList<CountryUserData> listCountryUserData = new ArrayList<>();
    /**
     * Per-day maps keyed by trimmed id, cleared for each day. The time map holds every time for
     * that id, joined with "_" in file order.
     */
    LinkedHashMap<String,String> hashMapIdTime = new LinkedHashMap<>();
    LinkedHashMap<String,String> hashMapIdName = new LinkedHashMap<>();
    CsvParserSettings parserSettings ;
    Dialog dialog;
    /**
     * Cells start as "-" and become "- :: -" when a day has no record for the user, or "in :: out"
     * when it does.
     */
    String[][] originalArray;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_monthly_report);
        context=ViewMonthlyReport.this;
        pd = new ProgressDialog(this);
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        scrollView1 = findViewById(R.id.scroll_view1);
        scrollView1.setScrollViewListener(this);
        scrollView2 = findViewById(R.id.scroll_view2);
        scrollView2.setScrollViewListener(this);
        // Screen size in pixels; the make* helpers size cells as percentages of these values.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        ib_mail = findViewById(R.id.ib_mail);

        date1 = getIntent().getStringExtra("StartDate");
        date2 = getIntent().getStringExtra("EndDate");
        sendDate=date1+"_to_"+date2;

        // Both branches start the same task, so a fresh launch and a recreation both regenerate
        // the whole report.
        if(savedInstanceState==null){
            new GenerateReport().execute();
        } else{
            new GenerateReport().execute();
        }

        // The mail flow runs in order: write permission, then reachability, then the version
        // check, then writeToCsv. Without permission, the flow resumes in
        // onRequestPermissionsResult.
        ib_mail.setOnClickListener((View view) -> {
            if(checkIfAlreadyhavePermission()){
                new InternetCheck(internet -> {
                    if(internet){
                        getCurrentVersion();
                    }else{
                        showToast("Internet connection poor or unavailable");
                    }
                });
            } else{
                requestForSpecificPermission();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void writeToCsv() {
        try {
            // mkdir creates only the last folder level, under the external storage root.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folderName));
            if (!folder.exists())
                folder.mkdir();
            // sendMail attaches a file built from the same "Report_" + sendDate + ".csv" pattern,
            // so both names must change together.
            final String filename = folder + File.separator + "Report_"+sendDate+".csv";
            FileWriter fileWriter = new FileWriter(filename,false);
            CSVWriter csvWriter = new CSVWriter(fileWriter);

            List<String[]> lines = new ArrayList<>();

            lines.add(new String[] {"Attendance Report from "+sendDate});
            lines.add(new String[]{});
            // Three fixed columns plus one per date; for example, a seven-day range gives ten
            // columns.
            String[] header = new String[3+arrayListDates.size()];
            header[0]="Id";
            header[1]="Name";
            header[2]=getString(R.string.designation);
            for(int i=0;i<arrayListDates.size();i++) {
                header[i+3]=arrayListDates.get(i);
            }

            lines.add(header);

            for(int i=0;i<listCountryUserData.size();i++){
                String[] row = new String[3+arrayListDates.size()];
                row[0]=listCountryUserData.get(i).getId();
                row[1]=listCountryUserData.get(i).getFullname();
                row[2]=listCountryUserData.get(i).getDesignation();
                // Copies the day cells into columns 3 onward. This needs originalArray to have one
                // row per user and rows as long as arrayListDates.
                System.arraycopy(originalArray[i],0,row,3, originalArray[i].length);
                lines.add(row);
            }

            lines.add(new String[]{});
            lines.add(new String[] {"For any queries contact : "+getString(R.string.contact)});

            csvWriter.writeAll(lines);
            // Closing flushes the writer, so the file is complete before it can be mailed.
            csvWriter.close();

            // This local dialog shadows the dialog field, which only the update dialog sets.
            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_email);
            dialog.setTitle("Email");
            final EditText email = dialog.findViewById(R.id.input_email);
            final EditText subject = dialog.findViewById(R.id.input_subject);
            final EditText body = dialog.findViewById(R.id.input_body);
            subject.setText("Attendance Report from "+sendDate);
            body.setText("Dear Sir,");
            Button dialogButton = dialog.findViewById(R.id.email_ok);
            dialogButton.setOnClickListener((View view) -> {
                dialog.dismiss();
                // An empty address just closes the dialog without sending.
                if(!email.getText().toString().contentEquals("")){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    // The body is prefixed with the device's current time in yyyy-MM-dd HH:mm:ss
                    // form.
                    String cDateTime = sdf.format(new Date()); // gets current date and time
                    emailId=email.getText().toString().trim();
                    // The this. prefix is needed because the local EditText named subject shadows
                    // the String field.
                    this.subject=subject.getText().toString().trim();
                    this.body=body.getText().toString().trim();
                    this.body="Mobile time for verification : "+cDateTime+"\n\n"+this.body;
                    new sendMail().execute();
                }
            });
            dialog.show();
        } catch (IOException e) {
            e.printStackTrace();
            showToast(e.toString());
        }
    }

    /**
     * Refills listCountryUserData from bioscan.csv. It returns true after a parse, and false if
     * the file is missing or cannot be opened; in that case the list is left empty.
     */
    private boolean ReadUsersList(){
        listCountryUserData.clear();
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folderName)+File.separator+"bioscan.csv");
        if(!file.exists()){
            showToast("No users found. Please register user");
            return false;
        }else {
            parserSettings = new CsvParserSettings();
            parserSettings.getFormat().setLineSeparator("\n");
            // Columns are chosen by header name; this works because parseWithSettings turns on
            // header extraction.
            parserSettings.selectFields("id", "name", "surname", "designation");

            try {
                for (String[] row : parseWithSettings(parserSettings, getString(R.string.folderName) + File.separator + "bioscan.csv")) {
                    // Rows whose id starts with "-" are skipped, so they never get a table row or
                    // a CSV row.
                    if (!row[0].startsWith("-")) {
                        try {
                            listCountryUserData.add(new CountryUserData(row[0], row[1] + " " + row[2], row[3]));
                        } catch (Exception e) {
                            listCountryUserData.add(new CountryUserData(row[0], row[1] + " " + row[2], ""));
                        }
                    }
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                listCountryUserData.clear();
            }
            return false;
        }
    }

    /**
     * Returns every day from the start date to the end date, both included, in yyyy-MM-dd form. If
     * both are the same day the list has one entry; if the end is before the start the list is
     * empty.
     */
    private ArrayList<String> getDates(String dateString1, String dateString2) {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        String year1 = dateString1.split("-")[0];
        String month1 = dateString1.split("-")[1];
        String day1 = dateString1.split("-")[2];

        String year2 = dateString2.split("-")[0];
        String month2 = dateString2.split("-")[1];
        String day2 = dateString2.split("-")[2];

        // The month is reduced by one because Calendar months are zero-based. Both calendars keep
        // the time of day from getInstance, and the start calendar is created first, so on the
        // final day it is not after the end and that day is included.
        startDate.set(Integer.parseInt(year1), Integer.parseInt(month1)-1, Integer.parseInt(day1));
        endDate.set(Integer.parseInt(year2), Integer.parseInt(month2)-1, Integer.parseInt(day2));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<String> allDates = new ArrayList<String>();

        while (!startDate.after(endDate)) {
            allDates.add(sdf.format(startDate.getTime()));
            startDate.add(Calendar.DATE, 1);
        }
        return allDates;
    }

    /**
     * Parses a file whose path is relative to the external storage root and returns all rows in
     * memory. The header line is consumed and not returned. The passed settings are changed, since
     * its processor is replaced.
     */
    private List<String[]> parseWithSettings(CsvParserSettings settings, String fileName) throws FileNotFoundException {
        RowListProcessor rowListProcessor = new RowListProcessor();
        settings.setProcessor(rowListProcessor);
        settings.setHeaderExtractionEnabled(true);
        CsvParser parser = new CsvParser(settings);
        parser.parse(new FileReader(Environment.getExternalStorageDirectory() + File.separator +
                fileName));
        return rowListProcessor.getRows();
    }

    /**
     * Fills column whichDate of originalArray from the file for that date. If the file is missing,
     * every user gets "- :: -". Otherwise each id's times are gathered in file order, and an in
     * and an out time are chosen for each user.
     */
    private void ReadAttendanceSheet(int whichDate,String date) {
        listIntime.clear();
        listOutime.clear();
        hashMapIdName.clear();
        hashMapIdTime.clear();
        int i=0;

        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folderName)+File.separator+date+".csv");
        if (!file.exists()) {
            for(int j=0;j<listCountryUserData.size();j++){
                originalArray[j][whichDate] = "- :: -";
            }
            Log.d("continue",String.valueOf(listCountryUserData.size()));
        } else {
            parserSettings = new CsvParserSettings();
            parserSettings.getFormat().setLineSeparator("\n");
            parserSettings.selectFields("id", "time","fullname");
            // Empty fields are read as "" rather than null, so the trims below never fail.
            parserSettings.setNullValue("");
            parserSettings.setEmptyValue("");
            try {
                for (String[] row : parseWithSettings(parserSettings, getString(R.string.folderName) + File.separator + date + ".csv")) {
                    hashMapIdName.put(row[0].trim(), row[2].trim());
                    // getTimeBuilder reads the current map entry while its argument is evaluated,
                    // before put replaces it; this is how repeated ids accumulate, for example A,
                    // then A_B, then A_B_C.
                    hashMapIdTime.put(row[0].trim(), getTimeBuilder(row[0].trim(), row[1]).trim());
                }
                // A file with a header but no rows marks every user as "- :: -".
                if (hashMapIdName.size() > 0) {
                    for (i = 0; i < listCountryUserData.size(); i++) {
                        // Users whose id does not appear in that day's file get "- :: -".
                        if (hashMapIdTime.get(listCountryUserData.get(i).getId()) != null) {
                            String[] time = hashMapIdTime.get(listCountryUserData.get(i).getId()).split("_");
                            // A single entry is the in time, with no out time, so "-" gives "- ::
                            // -".
                            if (time.length == 1) {
                                if(time[0].contentEquals("-"))
                                    listIntime.add("-");
                                else listIntime.add(time[0]);
                                listOutime.add("-");
                            } else if (time.length == 2) {
                                // With two entries where the first is "-", the second becomes the
                                // in time; for example "-_B" gives "B :: -".
                                if (time[0].contentEquals("-")) {
                                    listIntime.add(time[1]);
                                    listOutime.add("-");
                                }
                                else {
                                    listIntime.add(time[0]);
                                    listOutime.add(time[1]);
                                }
                            } else {
                                if(time[0].contentEquals("-"))
                                    listIntime.add(time[1]);
                                else listIntime.add(time[0]);
                                listOutime.add(time[time.length - 1]);
                            }
                            originalArray[i][whichDate] = listIntime.get(listIntime.size() - 1) + " :: " + listOutime.get(listOutime.size() - 1);
                        } else {
                            originalArray[i][whichDate] = "- :: -";
                        }
                    }
                } else {
                    for (i = 0; i < listCountryUserData.size(); i++) {
                        originalArray[i][whichDate] = "- :: -";
                    }
                }
            }catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast("here " + e.toString());
            }
        }
    }

    /**
     * Appends newTime after any time already stored for id, joined by "_". If there is none, or
     * the lookup throws, newTime alone is returned.
     */
    private String getTimeBuilder(String id, String newTime) {
        try {
            if(hashMapIdTime.get(id) == null){
                return newTime;
            } else {
                return hashMapIdTime.get(id) + "_" +newTime;
            }
        } catch(Exception e){
            return newTime;
        }
    }

    /**
     * Rebuilds three tables: a header with one bold cell per date, a fixed column holding id and
     * name, and a scrollable part with one row of day cells per user. Rows are added in the same
     * user order in both tables, so they line up.
     */
    private void displayView(){
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);

        TextView id = findViewById(R.id.txt_empId);
        TextView name = findViewById(R.id.txt_empName);
        // For example, at 1080 px wide the id cell is 108 px and the name cell 324 px, the same as
        // each 30% day cell.
        id.setWidth(screenWidth * 10/100);
        id.setHeight(150);
        id.setTextSize(15);
        id.setText("Id");
        name.setWidth(screenWidth * 30/100);
        name.setHeight(150);
        name.setText("Name");
        name.setTextSize(15);
        TableRow tableRow = new TableRow(this);
        tableRow.removeAllViews();
        TableLayout tableHeader = findViewById(R.id.table_header);
        // The tables are cleared before being refilled, so calling this again does not duplicate
        // rows.
        tableHeader.removeAllViews();
        tableRow.setLayoutParams(layoutParams);
        tableRow.setGravity(Gravity.CENTER);
        tableRow.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        for(int i=0;i<arrayListDates.size();i++){
            tableRow.addView(makeTableRowWithTexth(" "+arrayListDates.get(i),30,5));
        }
        tableHeader.addView(tableRow);

        TextView textView = null;
        TableLayout tableLayoutFixedColumn = findViewById(R.id.fixed_column);
        tableLayoutFixedColumn.removeAllViews();
        TableLayout tableLayoutScrollable = findViewById(R.id.scrollable_part);
        tableLayoutScrollable.removeAllViews();
        for(int i=0;i<listCountryUserData.size();i++){
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            textView = makeTableRowWithTextf("  "+(listCountryUserData.get(i).getId()),10,10);
            TextView textView1 = makeTableRowWithTextf1(listCountryUserData.get(i).getFullname(),30,10);
            textView1.setMovementMethod(new ScrollingMovementMethod());
            textView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            textView1.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            textView.setBackground(getResources().getDrawable(R.drawable.list_border));
            textView1.setBackground(getResources().getDrawable(R.drawable.list_border));
            linearLayout.addView(textView);
            linearLayout.addView(textView1);
            tableLayoutFixedColumn.addView(linearLayout);
            tableRow = new TableRow(this);
            tableRow.setLayoutParams(layoutParams);
            tableRow.setGravity(Gravity.CENTER);
            tableRow.setBackgroundColor(Color.WHITE);
            // Each row's view id is the user's index in listCountryUserData.
            tableRow.setId(i);
            // Any exception while adding cells is ignored, and the row keeps whatever cells were
            // added before it.
            try{
                for (String s : originalArray[i]) {
                    tableRow.addView(makeTableRowWithText(s, 30, 10));
                }
            }catch (Exception e){}
            tableLayoutScrollable.addView(tableRow);
        }

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (interceptScroll) {
            interceptScroll = false;
            if (scrollView == scrollView1) {
                scrollView2.onOverScrolled(x, y, true, true);
            } else if (scrollView == scrollView2) {
                scrollView1.onOverScrolled(x, y, true, true);
            }
            interceptScroll = true;
        }
    }

    /**
     * Cell sizes are percentages of the screen. Multiplying before dividing keeps the integer
     * result: 30 * 1080 / 100 is 324, whereas 30 / 100 would already be 0.
     */
    public TextView makeTableRowWithText(String text,int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight) {
        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(15);
        recyclableTextView.setGravity(Gravity.CENTER);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight*screenHeight/100);
        recyclableTextView.setBackground(getResources().getDrawable(R.drawable.list_border));
        return recyclableTextView;
    }

    /**
     * Same sizing and border as makeTableRowWithText, but with red text.
     */
    public TextView makeTableRowWithTextRed(String text,int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight) {
        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.RED);
        recyclableTextView.setTextSize(15);
        recyclableTextView.setGravity(Gravity.CENTER);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight*screenHeight/100);
        recyclableTextView.setBackground(getResources().getDrawable(R.drawable.list_border));
        return recyclableTextView;
    }

    /**
     * A header cell: bold white 12sp text with no border. The width uses the display width read at
     * call time rather than screenWidth.
     */
    public TextView makeTableRowWithTexth(String text,int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight){

        int dispwidth = getResources().getDisplayMetrics().widthPixels;
        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setGravity(Gravity.CENTER);
        recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
        recyclableTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        recyclableTextView.setTextSize(12);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * dispwidth/100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight*screenHeight/100);
        return recyclableTextView;
    }

    /**
     * A fixed-column cell: not centered and with no border of its own, since displayView sets the
     * border and background afterwards.
     */
    public TextView makeTableRowWithTextf(String text,int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight) {
        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(13);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight*screenHeight/100);
        return recyclableTextView;
    }

    /**
     * Same as makeTableRowWithTextf, but the text is bold, as used for names.
     */
    public TextView makeTableRowWithTextf1(String text,int widthInPercentOfScreenWidth,int heightInPercentOfScreenHeight) {
        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(13);
        recyclableTextView.setTypeface(recyclableTextView.getTypeface(), Typeface.BOLD);
        recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recyclableTextView.setHeight(heightInPercentOfScreenHeight*screenHeight/100);
        return recyclableTextView;
    }

    private boolean checkIfAlreadyhavePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked, although four permissions are requested below.
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForSpecificPermission() {
        // Request code 1 is the only code handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{ WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE,}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode){
            case 1:{
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    new InternetCheck(internet -> {
                        if(internet){
                            getCurrentVersion();
                        }else{
                            showToast("Internet connection poor or unavailable");
                        }
                    });
                } else {
                    showToast("Permission denied");
                }
                return;
            }
        }
    }

    public void showToast(final String toast)
    {
        // Posts the toast to the UI thread, so code running inside GenerateReport's doInBackground
        // can call it.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ViewMonthlyReport.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        // Dismisses the progress dialog in case the activity is destroyed while the report is
        // still being generated.
        pd.dismiss();
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    public class sendMail extends AsyncTask<Void,  Void, Void> {
        Boolean flag = false;
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                GMailSender sender = new GMailSender(getString(R.string.username));
                sender.sendMail(subject, body, getString(R.string.subject), emailId, "Report_"+sendDate+".csv");
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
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
            }
            else{
                showToast("Please try Again");
            }
        }
    }

    /**
     * Reads the installed versionName, then starts the store lookup, whose result decides between
     * the update dialog and writeToCsv.
     */
    private void getCurrentVersion(){
        PackageManager pm = getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        currentVersion = pInfo.versionName;
        new GetLatestVersion().execute();
    }

    String currentVersion,latestVersion;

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
                Document doc = Jsoup
                        .connect("https://play.google.com/store/apps/details?id="
                                + getPackageName()).get();
                latestVersion = doc.getElementsByClass("htlgb").get(6).text();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // If no latest version is known, or it matches the installed one ignoring case, the
            // report is written. Otherwise the update dialog is shown, unless the activity is
            // finishing, in which case nothing happens.
            if (latestVersion!=null) {
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    if(!isFinishing()){
                        showUpdateDialog();
                    }
                } else{
                    writeToCsv();
                }
            }
            else{
                writeToCsv();
            }
            super.onPostExecute(jsonObject);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. "Update" opens the store page over https, and falls
     * back to the market scheme if that start throws. "Exit" closes every activity in this task.
     */
    private void showUpdateDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ViewMonthlyReport.this);
        alertDialogBuilder.setTitle("A New Update is Available");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ViewMonthlyReport.this.getPackageName())));
                }
                dialog.dismiss();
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

    @SuppressLint("StaticFieldLeak")
    private class GenerateReport extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            if(ReadUsersList()) {
                arrayListDates = getDates(date1, date2);
                // Every cell starts as "-", so a cell that no day file writes still shows a value.
                originalArray = new String[listCountryUserData.size()][arrayListDates.size()];
                for (String[] row : originalArray)
                    Arrays.fill(row, "-");
            }

            // Day index i is column i of originalArray. If the user list could not be read,
            // arrayListDates keeps its earlier value, which is empty on first use.
            for (int i = 0; i < arrayListDates.size(); i++) {
                ReadAttendanceSheet(i, arrayListDates.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            displayView();
            pd.dismiss();
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("Generating report... Please wait");
            pd.show();//start a progress dialog
        }
    }

    @SuppressLint("StaticFieldLeak")
    static class InternetCheck extends AsyncTask<Void, Void, Boolean> {

        private Consumer mConsumer;
        public interface Consumer { void accept(Boolean internet); }

        InternetCheck(Consumer consumer) {
            mConsumer = consumer;
            execute();
        }

        @Override protected Boolean doInBackground(Void... voids) {
            try (Socket sock = new Socket()) {
                sock.connect(new InetSocketAddress(System.getProperty("internetcheck.host", "8.8.8.8"), Integer.getInteger("internetcheck.port", 53)), 1500);
                sock.close();

                return true;
            } catch (IOException e) { return false; }
        }

        @Override protected void onPostExecute(Boolean internet) { mConsumer.accept(internet); }
    }
}
