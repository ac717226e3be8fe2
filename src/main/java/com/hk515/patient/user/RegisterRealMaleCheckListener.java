/*
 * Unchecks the female button whenever male becomes checked. Unchecking male does nothing, so both
 * can end up unchecked, but together with the female listener they are never both checked.
 */
package com.hk515.patient.user;

import android.widget.CompoundButton;

/** Male and female exclude each other. */
class RegisterRealMaleCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final RegisterRealActivity activity;

    RegisterRealMaleCheckListener(RegisterRealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            activity.femaleRadio.setChecked(false);
        }
    }
}
