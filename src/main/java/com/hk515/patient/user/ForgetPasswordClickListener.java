/*
 * Opens the first password-recovery page from the bind page and passes the typed user name as the
 * myUserName extra. The bind page is not finished, so it stays underneath.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.view.View;

/** Forgot password: the recovery's first step, with the account shown. */
class ForgetPasswordClickListener implements View.OnClickListener {

    private final BindActivity activity;

    ForgetPasswordClickListener(BindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ForgotPasswordFirstActivity.class);
        intent.putExtra("myUserName", activity.userNameEdit.getText().toString());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
