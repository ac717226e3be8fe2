/*
 * On the add-patient form, checking either sex radio calls the page's matching select method. Any
 * button other than maleRadio counts as female.
 */
package com.hk515.patient.set;

import android.widget.CompoundButton;

/** Keeps the two sex radios exclusive. */
class SexCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final SetAddPatientActivity activity;

    SexCheckedListener(SetAddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unchecks return early, so only the button being checked picks the sex.
        if (!checked) {
            return;
        }
        if (button == activity.maleRadio) {
            activity.selectMale();
        } else {
            activity.selectFemale();
        }
    }
}
