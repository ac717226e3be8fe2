package com.hk515.patient.smart_hospital;

import android.view.View;

/** The loading picture: a tap loads the list again. */
class HospitalImageClickListener implements View.OnClickListener {

    private final SmartHospitalActivity activity;

    HospitalImageClickListener(SmartHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This is the same reload the retry prompts use.
        activity.refreshHospitals();
    }
}
