package com.hk515.patient.mine.patient_manager;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/** The chosen birth date is kept in the form's calendar and shown (adult or child form follows). */
class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final AddPatientActivity activity;

    BirthDateSetListener(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        activity.calendar.set(year, month, dayOfMonth);
        activity.updateBirthDate();
    }
}
