/*
 * Opens the doctor's page from the chat's title bar: the click builds an intent for DoctorActivity
 * that carries the static doctorId and the chat's doctorName, starts it, and then applies the chat
 * screen's enter animation.
 */
package com.hk515.patient.mine;

import android.view.View;
import android.content.Intent;
import com.hk515.patient.smart_hospital.DoctorActivity;

/** The title bar's 医生介绍 button: the doctor's page. */
class TopMoreClickListener implements View.OnClickListener {
    private final ChatActivity activity;

    TopMoreClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DoctorActivity.class);
        intent.putExtra("doctorID", ChatActivity.doctorId);
        intent.putExtra("doctorName", activity.doctorName);
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
