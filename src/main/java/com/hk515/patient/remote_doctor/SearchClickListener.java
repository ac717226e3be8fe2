/*
 * Opens SmartSearchActivity from the remote-doctor main screen, passing only the searchFlag extra,
 * then runs the main activity's enter animation.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.smart_hospital.SmartSearchActivity;

/** 搜索: the doctor search for remote doctors (searchFlag 2). */
class SearchClickListener implements View.OnClickListener {

    private final RemoteDoctorMainActivity activity;

    SearchClickListener(RemoteDoctorMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SmartSearchActivity.class);
        intent.putExtra("searchFlag", 2);
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
