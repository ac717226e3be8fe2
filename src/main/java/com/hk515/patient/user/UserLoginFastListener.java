package com.hk515.patient.user;

import android.view.View;

/** Alipay fast login: first the sign string for the Alipay authorisation. */
class UserLoginFastListener implements View.OnClickListener {

    private final UserLoginActivity activity;

    UserLoginFastListener(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Login waits until the sign string has come back.
        activity.requestSignString();
    }
}
