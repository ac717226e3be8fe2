/*
 * Shows the loaded booking's visit notice in a tip dialog with a single confirm button.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;

import com.hk515.view.MessageDialog;

/** The note under an unpaid booking: shows the hospital's visit notice. */
class ReadTextClickListener implements View.OnClickListener {

    private final AppointmentSuccessActivity activity;

    ReadTextClickListener(AppointmentSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Until AppointmentSuccessActivity has its booking, the tap shows nothing.
        if (activity.appointInfo != null) {
            MessageDialog.showTip(activity, activity.appointInfo.getSeeDoctorNotice(), "确定", null);
        }
    }
}
