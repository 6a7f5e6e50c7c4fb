/*
 * Lets the user choose a start and an end date, each kept as yyyy-MM-dd text in its own TextView,
 * and hands both strings to the range report as the StartDate and EndDate extras. Both fields
 * start at today; tapping one opens a date picker seeded from that field's current text, and the
 * chosen date is written back in the same format.
 */
package alrimex.com.ncc;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks the start and end dates of the date-range report.
 */
public class SelectDateActivity extends AppCompatActivity {
    TextView txtStartDate, txtEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);

        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);
        // Locale.US keeps the digits ASCII, so pickDate's Integer.parseInt can read the text back.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        txtStartDate.setText(today);
        txtEndDate.setText(today);
        txtStartDate.setOnClickListener(view -> pickDate(txtStartDate));
        txtEndDate.setOnClickListener(view -> pickDate(txtEndDate));

        // The text is read at tap time and sent with no check that start precedes end.
        findViewById(R.id.btnShowReport).setOnClickListener(view -> startActivity(new Intent(this, ViewMonthlyReport.class)
                .putExtra("StartDate", txtStartDate.getText().toString())
                .putExtra("EndDate", txtEndDate.getText().toString())));
    }

    /**
     * Splits the field on '-' into year, month and day; the picker's months are zero-based, so
     * text with month 03 opens at index 2, and picking index 2 writes 03 back.
     */
    private void pickDate(final TextView field) {
        String[] date = field.getText().toString().split("-");
        new DatePickerDialog(this,
                (picker, year, month, day) -> field.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])).show();
    }
}
