/*
 * Opens the login page when the dialog's button is pressed and closes this recovery step. Which
 * button was pressed is not checked.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.view.View;

import com.hk515.view.MessageDialog;

/** After the new password was sent: on to the login page. */
class PasswordSentDialogListener implements MessageDialog.OnButtonClickListener {

    private final ForgotPasswordSecondActivity activity;

    PasswordSentDialogListener(ForgotPasswordSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
        // finish follows startActivity, so Back from the login page does not return to this step.
        activity.finish();
        activity.applyEnterAnimation();
    }
}
