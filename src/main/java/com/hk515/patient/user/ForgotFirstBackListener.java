package com.hk515.patient.user;

import android.view.View;

/** The title bar's back button: back to the login page. */
class ForgotFirstBackListener implements View.OnClickListener {

    private final ForgotPasswordFirstActivity activity;

    ForgotFirstBackListener(ForgotPasswordFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Leaving is handled by goToLogin, not a plain finish of this page.
        activity.goToLogin();
    }
}
