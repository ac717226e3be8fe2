package com.hk515.patient.user;

import android.view.View;

/** Cancel: the choices are dropped and the page closes. */
class RegisterRealCancelListener implements View.OnClickListener {

    private final RegisterRealActivity activity;

    RegisterRealCancelListener(RegisterRealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Cancel and the completion dialog's cancel share clearAndFinish.
        activity.clearAndFinish();
    }
}
