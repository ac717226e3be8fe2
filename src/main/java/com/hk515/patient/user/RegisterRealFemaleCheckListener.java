/*
 * Unchecks the male button whenever female becomes checked. Unchecking female changes nothing, so
 * both may be unchecked, but together with the male listener they are never both checked.
 */
package com.hk515.patient.user;

import android.widget.CompoundButton;

/** Male and female exclude each other. */
class RegisterRealFemaleCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final RegisterRealActivity activity;

    RegisterRealFemaleCheckListener(RegisterRealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            activity.maleRadio.setChecked(false);
        }
    }
}
