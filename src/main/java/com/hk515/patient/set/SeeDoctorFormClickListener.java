/*
 * Opens the picker for the chosen hospital's card types, expecting a result under request code 2.
 * Without a chosen hospital it only shows a toast.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

/** The card-type row: the chosen hospital's card types (result code 2); a hospital comes first. */
class SeeDoctorFormClickListener implements View.OnClickListener {
    private final SetAddSeeDoctorActivity activity;
    private final Intent intent;

    SeeDoctorFormClickListener(SetAddSeeDoctorActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        if (!activity.hospitalSelected) {
            activity.showToast("请先选择医院");
            return;
        }
        // The intent is kept between taps, so each tap overwrites the extras set on it before.
        intent.putExtra("DOCTOR_FROM", 2);
        intent.putExtra("HospitalId", activity.hospitalId);
        activity.startActivityForResult(intent, 2);
    }
}
