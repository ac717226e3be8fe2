/*
 * Handles the log-in prompt's buttons for DoctorActivity: only the positive button opens
 * LoginActivity with the enter animation, and any other button does nothing here.
 */
package com.hk515.patient.smart_hospital;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.view.MessageDialog;

/** The log-in prompt: its confirm button opens the login page. */
class DoctorLoginCallback implements MessageDialog.OnButtonClickListener {

    private final DoctorActivity activity;

    DoctorLoginCallback(DoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View dialogOwnerView) {
        // This compares against DialogInterface.BUTTON_POSITIVE, so MessageDialog must report
        // which using that constant.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.applyEnterAnimation();
        }
    }
}
