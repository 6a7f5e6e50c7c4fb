/*
 * Shows the registered users stored in a CSV file under external storage, and lets each one be
 * filtered, edited or deleted. ReadUsersList parses the file into list_show_users and binds it to
 * MyUsersAdapter, whose filter narrows that same list as the search box changes. Edits and deletes
 * run in AsyncTasks that rebuild the whole file: the matching row is replaced or its id prefixed
 * with "-", the header is rewritten with truncation, and every row is appended. The list is then
 * read again so hidden rows drop out.
 */
package alrimex.com.ncc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import alrimex.com.ncc.helper.CountryRegister;

/**
 * Keeps one shared user list for display and one staging list for rewrites, so the two sets of
 * changes never mix before the file is saved.
 */
public class ViewUsers extends AppCompatActivity {
    /**
     * Null whenever no rows are loaded; the filter watcher checks this before filtering.
     */
    MyUsersAdapter dataUsersAdapter = null;
    ArrayAdapter<String> adapter_gender;
    ListView lvUsers;
    EditText edtFilterUser;
    /**
     * Rows currently shown, and also the list handed to the adapter's super constructor, so the
     * adapter's clear and add calls change it in place.
     */
    ArrayList<CountryRegister> list_show_users = new ArrayList<>();
    /**
     * Every row in the file, including rows already marked deleted, as it will be written back by
     * writeToCsv.
     */
    ArrayList<CountryRegister> list_show_users_invisible = new ArrayList<>();
    /**
     * The three fixed choices offered by the gender picker in the edit dialog.
     */
    ArrayList<String> listGenderName = new ArrayList<>();

    Context context;
    /**
     * Replaced with a fresh instance on each read, because parseWithSettings attaches a new row
     * processor to it.
     */
    CsvParserSettings parserSettings;
    /**
     * Shared by both background tasks; each task shows it before its work and dismisses it after.
     */
    ProgressDialog pd;
    /**
     * Points at the dob view of the edit dialog that was opened last; showDate writes into it, so
     * a date can only be set after an edit dialog has been opened.
     */
    TextView txtDateText;
    TextWatcher filterWatcher;
    /**
     * Passed to showDialog; onCreateDialog ignores the id and always builds a date picker.
     */
    protected static final int DIALOG_ID = 999;

    /**
     * These three hold the current date taken in onCreate, with month kept 0-based as Calendar and
     * DatePickerDialog both use it.
     */
    int day;    //Date
    int year;   // Date
    int month; // Date

    /**
     * Receives the picked date and forwards it with the month made 1-based, so the text shows, for
     * example, 03 for the third month.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
            // month is 0-based
            showDate(selectedYear, selectedMonth + 1, selectedDay);
        }
    };

    /**
     * Sets up views, the gender adapter and today's date, then loads users at once; the date
     * fields must be set before any date dialog opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_users);
        context = this;
        // The progress dialog is created once here and reused by every delete and update.
        pd = new ProgressDialog(context);
        lvUsers = findViewById(R.id.lvUsers);
        edtFilterUser = findViewById(R.id.edtFilterUser);

        listGenderName.add("Veg");
        listGenderName.add("Non Veg");
        listGenderName.add("Only Egg");
        adapter_gender = new ArrayAdapter<>(this, R.layout.simple_textview, listGenderName);

        // Get Current Date
        Calendar c = Calendar.getInstance();
        // Captured once; the picker opens on this date rather than on the dob already shown.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);  // 0-based
        day = c.get(Calendar.DAY_OF_MONTH);

        ReadUsersList();
    }

    /**
     * Rebuilds the visible list from the file on every call, including after each update or
     * delete. The adapter is recreated rather than refreshed, and rows whose id starts with "-"
     * are skipped.
     */
    private void ReadUsersList() {
        // Clearing first keeps repeated reloads from appending duplicates.
        list_show_users.clear();
        dataUsersAdapter = null;
        // Load registered users
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + (getString(R.string.folderName)) + File.separator + "bioscan.csv");
        if (!file.exists()) {
            showToast("No users found. Please register user");
        } else {
            // The "\n" separator matches the default line end of the CSVWriter used when the file
            // is written.
            parserSettings = new CsvParserSettings();
            parserSettings.getFormat().setLineSeparator("\n");
            // Fields are picked by header name, so each row array follows this order whatever the
            // column order in the file.
            parserSettings.selectFields("id", "name", "surname", "address", "mobile", "email", "designation", "dob", "gender", "fingerPrintArray");

            try {
                for (String[] row : parseWithSettings(parserSettings, (getString(R.string.folderName)) + File.separator + "bioscan.csv")) {
                    // Skip rows marked as deleted
                    if (!row[0].startsWith("-")) {
                        // A fingerprint that fails to decode, or any other failure in building the
                        // row, falls back to an empty byte array instead of dropping the user.
                        try {
                            list_show_users.add(new CountryRegister(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], Base64.decode(row[9], Base64.NO_WRAP)));
                        } catch (Exception ex) {
                            list_show_users.add(new CountryRegister(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], new byte[0]));
                        }
                    }
                }

                // With no visible rows the adapter is unset and the toast is shown, even though
                // the file exists.
                if (list_show_users.size() > 0) {
                    dataUsersAdapter = new MyUsersAdapter(context, R.layout.programlist_users, list_show_users);
                    lvUsers.setAdapter(dataUsersAdapter);
                    // Removes the watcher from the last reload so the text box never holds more
                    // than one; on the first load the field is still null.
                    edtFilterUser.removeTextChangedListener(filterWatcher);
                    edtFilterUser.addTextChangedListener(filterWatcher = new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (dataUsersAdapter != null) {
                                // Filtering is asynchronous; results arrive later through
                                // CountryRegisterFilter.publishResults on the UI thread.
                                dataUsersAdapter.getFilter().filter(s.toString());
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable edt) {
                        }
                    });
                } else {
                    showToast("No users found. Please register user");
                    dataUsersAdapter = null;
                    lvUsers.setAdapter(dataUsersAdapter);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the whole file into memory and returns it, given a path relative to external storage.
     * The first line is taken as the header and is not returned as a row, which lets selectFields
     * resolve the column names.
     */
    private List<String[]> parseWithSettings(CsvParserSettings settings, String file) throws FileNotFoundException {
        RowListProcessor rowProcessor = new RowListProcessor();
        settings.setProcessor(rowProcessor);
        settings.setHeaderExtractionEnabled(true);
        CsvParser parser = new CsvParser(settings);
        parser.parse(new FileReader(Environment.getExternalStorageDirectory() + File.separator + file));
        // Rows come back only after parse has consumed the entire reader.
        return rowProcessor.getRows();
    }

    /**
     * Gives the field text without leading or trailing spaces, as it is stored in the file.
     */
    public String getTrimmedText(EditText e) {
        return (e.getText().toString().trim());
    }

    /**
     * Posts to the UI thread so the background tasks can also call it from doInBackground.
     */
    public void showToast(final String toast) { // Function called to show toast
        try {
            runOnUiThread(() -> Toast.makeText(ViewUsers.this, toast, Toast.LENGTH_SHORT).show());
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the staging list with the row whose id equals s0 replaced by s1 to s8, in file column
     * order name through gender. Rows are left in their file order and deleted rows are kept. It
     * then rewrites the file. It returns true only if both the header write and the row append
     * succeed.
     */
    private boolean ReadUsersListInvisibleUpdate(String s0, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8) {
        list_show_users_invisible.clear();
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + (getString(R.string.folderName)) + File.separator + "bioscan.csv");
        if (!file.exists()) {
            showToast("No users found. Please register user");
        } else {
            parserSettings = new CsvParserSettings();
            parserSettings.getFormat().setLineSeparator("\n");
            parserSettings.selectFields("id", "name", "surname", "address", "mobile", "email", "designation", "dob", "gender", "fingerPrintArray");

            try {
                for (String[] row : parseWithSettings(parserSettings, (getString(R.string.folderName)) + File.separator + "bioscan.csv")) {
                    // Exact string match; the id and fingerprint of the matched row are kept from
                    // the file, and only the other eight fields are replaced.
                    if (row[0].contentEquals(s0)) {
                        try {
                            list_show_users_invisible.add(new CountryRegister(row[0], s1, s2, s3, s4, s5, s6, s7, s8, Base64.decode(row[9], Base64.NO_WRAP)));
                        } catch (Exception e) {
                            list_show_users_invisible.add(new CountryRegister(row[0], s1, s2, s3, s4, s5, s6, s7, s8, new byte[0]));
                        }

                    } else {
                        try {
                            list_show_users_invisible.add(new CountryRegister(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], Base64.decode(row[9], Base64.NO_WRAP)));
                        } catch (Exception ex) {
                            list_show_users_invisible.add(new CountryRegister(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], new byte[0]));
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // If the file was missing, the list is empty and this still writes a file holding only the
        // header; the && skips the append when the header write fails.
        return writeToCsvHeader() && writeToCsv();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same rewrite as the update path, but the matching row keeps its data and gets "-" prepended
     * to its id. ReadUsersList then hides it, and later id matches no longer find it.
     */
    private boolean ReadUsersListInvisible(String id) {
        list_show_users_invisible.clear();
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + (getString(R.string.folderName)) + File.separator + "bioscan.csv");
        if (!file.exists()) {
            showToast("No users found. Please register user");
        } else {
            parserSettings = new CsvParserSettings();
            parserSettings.getFormat().setLineSeparator("\n");
            parserSettings.selectFields("id", "name", "surname", "address", "mobile", "email", "designation", "dob", "gender", "fingerPrintArray");

            try {
                for (String[] row : parseWithSettings(parserSettings, (getString(R.string.folderName)) + File.separator + "bioscan.csv")) {
                    // For id 12, the row "12" is written back as "-12"; a row already stored as
                    // "-12" does not match and is copied unchanged.
                    if (row[0].contentEquals(id)) {
                        // Mark the row as deleted by prefixing its id
                        try {
                            list_show_users_invisible.add(new CountryRegister("-" + row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], Base64.decode(row[9], Base64.NO_WRAP)));
                        } catch (Exception e) {
                            list_show_users_invisible.add(new CountryRegister("-" + row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], new byte[0]));
                        }


                    } else {
                        try {
                            list_show_users_invisible.add(new CountryRegister(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], Base64.decode(row[9], Base64.NO_WRAP)));
                        } catch (Exception ex) {
                            list_show_users_invisible.add(new CountryRegister(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], new byte[0]));
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return writeToCsvHeader() && writeToCsv();
    }

    /**
     * Opens the file with append set to false, which empties it, and writes only the header line.
     * writeToCsv must run after this so the rows follow the header.
     */
    @SuppressLint("SetTextI18n")
    private boolean writeToCsvHeader() {

        try {
            File external = new File(Environment.getExternalStorageDirectory() + File.separator + (getString(R.string.folderName)));
            // have the object build the directory structure, if needed.
            if (!external.exists()) {
                // mkdir creates only the last level, so external storage itself must already
                // exist.
                external.mkdir();
            }
            FileWriter fw = new FileWriter(external + "/bioscan.csv", false);
            CSVWriter writer = new CSVWriter(fw);

            List<String[]> allElements = new ArrayList<>();
            allElements.add(new String[]{"id", "name", "surname", "address", "mobile", "email", "designation", "dob", "gender", "fingerPrintArray"});


            writer.writeAll(allElements);
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            showToast(e.toString());
            return false;
        }
    }

    /**
     * Appends every row of list_show_users_invisible to the file, with the fingerprint bytes
     * Base64-encoded without line breaks so each record stays on one line. It returns false and
     * shows a toast on an I/O error.
     */
    @SuppressLint("SetTextI18n")
    private boolean writeToCsv() {
        try {
            File external = new File(Environment.getExternalStorageDirectory() + File.separator + (getString(R.string.folderName)));
            File trgFile = new File(external + "/bioscan.csv");
            // Writes the header first when the file is missing, so appended rows never start a
            // headerless file.
            if (!trgFile.exists()) {
                writeToCsvHeader();
            }
            // have the object build the directory structure, if needed.
            if (!external.exists()) {
                external.mkdir();
            }

            // Append mode keeps the header that writeToCsvHeader has just written.
            FileWriter fw = new FileWriter(external + File.separator + "bioscan.csv", true);

            CSVWriter writer = new CSVWriter(fw);

            List<String[]> allElements = new ArrayList<>();
            for (int i = 0; i < list_show_users_invisible.size(); i++) {
                String encodedImage = Base64.encodeToString(list_show_users_invisible.get(i).getFingerPrintArray(), Base64.NO_WRAP);
                allElements.add(new String[]{list_show_users_invisible.get(i).getId()
                        , list_show_users_invisible.get(i).getName(),
                        list_show_users_invisible.get(i).getSurname(),
                        list_show_users_invisible.get(i).getAddress(),
                        list_show_users_invisible.get(i).getMobile(),
                        list_show_users_invisible.get(i).getEmail(),
                        list_show_users_invisible.get(i).getDesignation(),
                        list_show_users_invisible.get(i).getDob(),
                        list_show_users_invisible.get(i).getGender(),
                        encodedImage});
            }

            writer.writeAll(allElements);
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            showToast(e.toString());
            return false;
        }
    }

    /**
     * Click handler for the dob field in the edit dialog.
     */
    public void setDate(View view) {
        showDialog(DIALOG_ID);
    }

    /**
     * The Activity keeps the dialog it makes here for this id and reuses it on later showDialog
     * calls, so its start date is set only once.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new DatePickerDialog(context, myDateListener, year, month, day);
    }

    /**
     * Writes the date as dd/mm/yyyy into txtDateText, padding single-digit values; for example,
     * day 5 and month 3 give "05/03/" followed by the year.
     */
    private void showDate(int year, int month, int day) {
        String month_text = (String.valueOf(month).length() == 1) ? "0" + String.valueOf(month) : String.valueOf(month);
        String day_text = (String.valueOf(day).length() == 1) ? "0" + String.valueOf(day) : String.valueOf(day);
        txtDateText.setText(new StringBuilder().append(day_text).append("/").append(month_text).append("/")
                .append(year));
    }

    /**
     * Marks one user deleted off the UI thread, given its id as the only argument, then reports
     * the result and reloads the list.
     */
    @SuppressLint("StaticFieldLeak")
    class deleteUser extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // File parsing and rewriting happen here so the UI thread is not blocked.
            return ReadUsersListInvisible(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean Result) {
            pd.dismiss();
            if (Result) {
                showToast("User Deleted Successfully");
            } else {
                showToast("Delete Failed");
            }
            // Runs whether or not the delete worked, so the list always matches the file.
            ReadUsersList();
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("Deleting user...Please wait");
            pd.show();
        }
    }

    /**
     * Rewrites one user's fields off the UI thread. It expects nine strings: the id, then name,
     * surname, address, mobile, email, designation, dob and gender.
     */
    @SuppressLint("StaticFieldLeak")
    class updateUser extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // The argument order must match execute in the save handler and the parameter order of
            // ReadUsersListInvisibleUpdate.
            return ReadUsersListInvisibleUpdate(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6], strings[7], strings[8]);
        }

        @Override
        protected void onPostExecute(Boolean Result) {
            pd.dismiss();
            if (Result) {
                showToast("User Updated Successfully");
            } else {
                showToast("Updated Failed");
            }
            // Reloading builds a new adapter, so any filter text still applied is no longer
            // reflected in the list.
            ReadUsersList();
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("Updating user...Please wait");
            pd.show();
        }
    }

    /**
     * Binds users to row views and filters them on a text match. It keeps two private copies of
     * the given list: originalList, the unfiltered set, and CountryRegisterList, the rows shown.
     */
    class MyUsersAdapter extends ArrayAdapter<CountryRegister> {
        /**
         * Indexed by getView; replaced by each filter result.
         */
        private ArrayList<CountryRegister> CountryRegisterList = new ArrayList<>();
        /**
         * Never changed after construction, so clearing the filter always restores the full set.
         */
        private ArrayList<CountryRegister> originalList;
        private CountryRegisterFilter filter;

        /**
         * Copies the list into both private lists while also passing it to the super constructor,
         * which binds the adapter to the caller's list itself.
         */
        MyUsersAdapter(Context context, int textViewResourceId, ArrayList<CountryRegister> objects) {
            super(context, textViewResourceId, objects);
            CountryRegisterList.addAll(objects);
            originalList = new ArrayList<>();
            originalList.addAll(objects);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Created lazily and then reused for every later filter call.
            if (filter == null) {
                filter = new CountryRegisterFilter();
            }
            return filter;
        }

        /**
         * Reuses recycled row views through a ViewHolder and fills them from CountryRegisterList
         * at this position. It also wires delete and edit handlers that capture this position.
         */
        @SuppressLint({"SetTextI18n", "InflateParams"})
        @Override
        @NonNull
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder = null;
            Log.v("ConvertView", String.valueOf(position));

            // Only a new view needs inflating and lookups; a recycled view carries its holder in
            // its tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.programlist_users, null);
                viewHolder = new ViewHolder();
                viewHolder.nameSurname = convertView.findViewById(R.id.nameSurname);
                viewHolder.address = convertView.findViewById(R.id.address);
                viewHolder.email = convertView.findViewById(R.id.email);
                viewHolder.designation = convertView.findViewById(R.id.designation);

                viewHolder.mobile = convertView.findViewById(R.id.mobile);
                viewHolder.gender = convertView.findViewById(R.id.gender);
                viewHolder.dob = convertView.findViewById(R.id.dob);

                viewHolder.deleteIcon = convertView.findViewById(R.id.deleteIcon);
                viewHolder.editIcon = convertView.findViewById(R.id.editIcon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Position indexes the filtered list, which the filter keeps equal in content to
            // list_show_users.
            CountryRegister country = CountryRegisterList.get(position);

            viewHolder.nameSurname.setText(country.getName() + " " + country.getSurname());
            viewHolder.address.setText(country.getAddress());
            viewHolder.email.setText(country.getEmail());
            viewHolder.designation.setText(country.getDesignation());
            viewHolder.mobile.setText(country.getMobile());
            viewHolder.gender.setText(country.getGender());
            viewHolder.dob.setText(country.getDob());


            // A final copy is needed because the holder is used inside the click listener.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    // Asks for confirmation, showing the name and surname on the row, before
                    // starting the delete task.
                    new android.app.AlertDialog.Builder(ViewUsers.this)
                            .setTitle("Alert")
                            .setMessage("Do you wish to Delete " + finalViewHolder.nameSurname.getText().toString() + " ?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = 16)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The id goes through an int and back, so a stored id must be
                                    // numeric or this throws NumberFormatException.
                                    int userId = Integer.valueOf(list_show_users.get(position).getId());
                                    new deleteUser().execute(String.valueOf(userId));

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                }
            });
            viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a new edit dialog on each click, prefilled from the row at this
                    // position.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dialog_edit);
                    dialog.setTitle("Edit");

                    final EditText name = dialog.findViewById(R.id.name);
                    final EditText surname = dialog.findViewById(R.id.surname);
                    final EditText address = dialog.findViewById(R.id.address);

                    final EditText email = dialog.findViewById(R.id.email);
                    final EditText designation = dialog.findViewById(R.id.designation);

                    final EditText mobile = dialog.findViewById(R.id.mobile);
                    final TextView gender = dialog.findViewById(R.id.gender);
                    final TextView dob = dialog.findViewById(R.id.dob);
                    Button btnSaveChanges = dialog.findViewById(R.id.btnSaveChanges);

                    name.setText(list_show_users.get(position).getName());
                    surname.setText(list_show_users.get(position).getSurname());
                    address.setText(list_show_users.get(position).getAddress());
                    email.setText(list_show_users.get(position).getEmail());
                    designation.setText(list_show_users.get(position).getDesignation());
                    mobile.setText(list_show_users.get(position).getMobile());
                    gender.setText(list_show_users.get(position).getGender());
                    dob.setText(list_show_users.get(position).getDob());
                    // Points showDate at this dialog's dob view so a picked date lands here.
                    txtDateText = dob;
                    dob.setOnClickListener(ViewUsers.this::setDate);


                    // Gender is chosen from the fixed list rather than typed; picking an item
                    // writes it into the field.
                    gender.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                            builder.setTitle("Select Gender");

                            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.setAdapter(adapter_gender, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CharSequence item = adapter_gender.getItem(which);
                                    gender.setText(item);
                                }
                            });
                            builder.show();
                        }
                    });

                    btnSaveChanges.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fields are checked in form order, and only the first empty one is
                            // reported; nothing is saved until all eight hold text.
                            if (name.getText().toString().trim().contentEquals("")) {
                                showToast("Please enter Name");
                            } else if (surname.getText().toString().trim().contentEquals("")) {
                                showToast("Please enter Surname");
                            } else if (address.getText().toString().trim().contentEquals("")) {
                                showToast("Please enter Address");
                            } else if (mobile.getText().toString().trim().contentEquals("")) {
                                showToast("Please enter Mobile No");
                            } else if (email.getText().toString().trim().contentEquals("")) {
                                showToast("Please enter Email");
                            } else if (designation.getText().toString().trim().contentEquals("")) {
                                showToast("Please enter Designation");
                            } else if (gender.getText().toString().trim().contentEquals("")) {
                                showToast("Please select Gender");
                            } else if (dob.getText().toString().trim().contentEquals("")) {
                                showToast("Please select DOB");
                            } else {
                                // The id is sent unchanged; the other fields are trimmed before
                                // being saved.
                                int id = Integer.valueOf(list_show_users.get(position).getId());
                                new updateUser().execute(String.valueOf(id), getTrimmedText(name), getTrimmedText(surname), getTrimmedText(address), getTrimmedText(mobile), getTrimmedText(email), getTrimmedText(designation), dob.getText().toString().trim(), gender.getText().toString().trim());
                                dialog.cancel();
                                // Clearing the search text triggers the watcher, which resets the
                                // filter to all rows.
                                edtFilterUser.setText("");
                            }
                        }
                    });
                    dialog.show();
                }
            });
            return convertView;
        }


        /**
         * Matches the lowercased query as a substring of each user's lowercased toString. An empty
         * query returns the full original list.
         */
        private class CountryRegisterFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercasing both sides makes the match case-insensitive; for example, "ann"
                // matches a string that contains "Ann".
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                // An empty query skips the loop and hands back originalList itself, not a copy.
                if (constraint.toString().length() > 0) {
                    ArrayList<CountryRegister> filteredItems = new ArrayList<>();
                    for (int i = 0, l = originalList.size(); i < l; i++) {
                        CountryRegister country = originalList.get(i);
                        if (country.toString().toLowerCase().contains(constraint)) {
                            filteredItems.add(country);
                        }
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        result.values = originalList;
                        result.count = originalList.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filter result becomes the list getView reads, so positions follow the
                // filtered rows.
                CountryRegisterList = (ArrayList<CountryRegister>) results.values;
                notifyDataSetChanged();
                // clear and add act on the list given to the super constructor, list_show_users,
                // so it ends up holding the same rows as CountryRegisterList.
                clear();
                for (int i = 0, l = CountryRegisterList.size(); i < l; i++)
                    add(CountryRegisterList.get(i));
                notifyDataSetInvalidated();
            }
        }

        /**
         * Holds the looked-up child views of one row so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView nameSurname, address, email, designation, mobile, gender, dob;
            ImageView deleteIcon, editIcon;

        }
    }
}
