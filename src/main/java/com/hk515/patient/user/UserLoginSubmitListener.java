package com.hk515.patient.user;

import android.view.View;

/** The login button: a valid account and password are sent to the server. */
class UserLoginSubmitListener implements View.OnClickListener {

    private final UserLoginActivity activity;

    UserLoginSubmitListener(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent and no dialog shows unless validate() passes; the dialog shows before
        // the request starts.
        if (activity.validate()) {
            activity.showLoadingDialog("正在登录...");
            activity.requestLogin();
        }
    }
}
