/*
 * Stores true under the activity's notTipsKey in user_preferences when the box is ticked, then
 * closes the dialog and submits the booking. An unticked box never clears a value stored earlier.
 */
package com.hk515.patient.advice.register;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

/** OK on the insurance notice: "don't tell me again" is remembered, then the booking is sent. */
class InsuranceDialogOkListener implements View.OnClickListener {

    private final ConfirmAppointmentActivity activity;
    private final CheckBox notTipCheck;

    InsuranceDialogOkListener(ConfirmAppointmentActivity activity, CheckBox notTipCheck) {
        this.activity = activity;
        this.notTipCheck = notTipCheck;
    }

    @Override
    public void onClick(View v) {
        if (notTipCheck.isChecked()) {
            // apply() updates memory at once and writes to disk in the background, so submitting
            // does not wait on the write.
            activity.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                    .putBoolean(activity.notTipsKey, true).apply();
        }
        activity.medicalInsuranceDialog.dismiss();
        activity.submitAppointment();
    }
}
