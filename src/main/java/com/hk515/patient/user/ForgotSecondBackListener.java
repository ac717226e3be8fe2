package com.hk515.patient.user;

import android.view.View;

/** The title bar's back button: back to the first step. */
class ForgotSecondBackListener implements View.OnClickListener {

    private final ForgotPasswordSecondActivity activity;

    ForgotSecondBackListener(ForgotPasswordSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Leaving is handled by goToFirst, not a plain finish of this page.
        activity.goToFirst();
    }
}
