/*
 * Strips every space from the add form's name field after each edit, then moves the cursor to the
 * end of the text.
 */
package com.hk515.patient.mine.patient_manager;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps spaces out of the real name as it is typed. */
class RealNameTextWatcher implements TextWatcher {

    private final AddPatientActivity activity;

    RealNameTextWatcher(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().contains(" ")) {
            // setText fires this watcher again, but the second pass finds no space and stops, so
            // the repeat runs only once; "a b" becomes "ab".
            activity.etRealName.setText(s.toString().replace(" ", ""));
            activity.etRealName.setSelection(activity.etRealName.length());
        }
    }
}
