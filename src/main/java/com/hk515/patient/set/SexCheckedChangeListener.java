/*
 * Makes the patient form's male and female radios exclusive: checking one unchecks the other.
 */
package com.hk515.patient.set;

import android.widget.CompoundButton;

/** The male and female buttons exclude each other. */
class SexCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final SetSeePatientActivity activity;

    SexCheckedChangeListener(SetSeePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only a check acts. Unchecking the other radio fires this again with false and stops
        // here, so it cannot loop.
        if (isChecked) {
            (button == activity.maleRadio ? activity.femaleRadio : activity.maleRadio).setChecked(false);
        }
    }
}
