package com.hk515.patient.set;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/** The date rows of the oldest version's forms: a date picker that writes yyyy-MM-dd into the row's text. */
final class DatePick {

    private DatePick() {
    }

    static void show(final TextView target) {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(target.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is zero-based, hence +1: month 0 and day 5 give "-01-05". A
                // fixed locale keeps the digits ASCII.
                target.setText(String.format(java.util.Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
