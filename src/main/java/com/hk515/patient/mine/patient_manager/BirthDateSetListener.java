package com.hk515.patient.mine.patient_manager;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/** The chosen birth date is kept in the form's calendar and shown (adult or child form follows). */
class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final AddPatientActivity activity;
    private final UpdatePatientActivity updateActivity;

    /**
     * Exactly one of the two activities is set; the other is null.
     */
    BirthDateSetListener(AddPatientActivity activity) {
        this.activity = activity;
        this.updateActivity = null;
    }

    /** The update form: the date is also a change that turns Save on. */
    BirthDateSetListener(UpdatePatientActivity activity) {
        this.activity = null;
        this.updateActivity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (updateActivity != null) {
            // The picker's month is 0-based like Calendar's, so it passes through unchanged: 15
            // March 1990 arrives as (1990, 2, 15).
            updateActivity.birthCalendar.set(year, month, dayOfMonth);
            updateActivity.updateAgeLayout();
            updateActivity.enableSaveButton();
            // Returning keeps the update form from reaching the null add-form activity.
            return;
        }
        activity.calendar.set(year, month, dayOfMonth);
        activity.updateBirthDate();
    }
}
