package com.hk515.patient.mine.patient_manager;

import android.view.View;

/** The title's back leaves the form as the back key does. */
class BackClickListener implements View.OnClickListener {

    private final UpdatePatientActivity activity;

    BackClickListener(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Same exit as the back key, so both leave the form the same way.
        activity.exitPage();
    }
}
