package com.hk515.patient.view;

import android.app.DatePickerDialog;
import android.content.Context;

/** The birth date picker of the patient form (a date picker in the given theme). */
public class BirthDatePickerDialog extends DatePickerDialog {

    /**
     * month is zero-based as in DatePickerDialog: 0 is January.
     */
    public BirthDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int month, int day) {
        super(context, theme, listener, year, month, day);
    }
}
