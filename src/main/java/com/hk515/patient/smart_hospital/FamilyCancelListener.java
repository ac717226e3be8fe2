/*
 * Closes the patient popup of BespeakConfirmActivity when its cancel button is tapped, leaving the
 * chosen patient and the form unchanged.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;

/** The popup's cancel button. */
class FamilyCancelListener implements View.OnClickListener {

    private final BespeakConfirmActivity activity;

    FamilyCancelListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.familyPopup.dismiss();
    }
}
