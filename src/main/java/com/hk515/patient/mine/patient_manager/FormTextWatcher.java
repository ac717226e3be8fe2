/*
 * Calls enableSaveButton after each change to a watched field of the update form, and leaves the
 * other two hooks empty. The activity field is package-visible so that RealNameWatcher, a
 * subclass, can reach the name field.
 */
package com.hk515.patient.mine.patient_manager;

import android.text.Editable;
import android.text.TextWatcher;

/** Any edit of the form turns Save on. */
class FormTextWatcher implements TextWatcher {

    final UpdatePatientActivity activity;

    FormTextWatcher(UpdatePatientActivity activity) {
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
        activity.enableSaveButton();
    }
}
