package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

/** The hospital row: opens the picker in hospital mode (its result code is 1). */
class HospitalClickListener implements View.OnClickListener {
    private final SetAddSeeDoctorActivity activity;
    private final Intent intent;

    HospitalClickListener(SetAddSeeDoctorActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        // The intent object is kept between clicks, so the mode is set again on every click.
        intent.putExtra("DOCTOR_FROM", SetSeeDoctorFromActivity.fromHospital);
        // Request code 1 marks the picker's result as a hospital.
        activity.startActivityForResult(intent, 1);
    }
}
