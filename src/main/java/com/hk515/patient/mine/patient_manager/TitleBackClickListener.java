package com.hk515.patient.mine.patient_manager;

import android.view.View;

/** The title's back: closes the form with the exit animation, as the back key does. */
class TitleBackClickListener implements View.OnClickListener {

    private final AddPatientActivity activity;

    TitleBackClickListener(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        // Kept after finish, in the same order UpdatePrimaryCallback uses on save.
        activity.activityRightOut();
    }
}
