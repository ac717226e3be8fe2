/*
 * Opens RegistrationOrderActivity from SmartDoctorListActivity with a bare intent, leaving the
 * doctor list open beneath it; HeaderClickListener reuses this behavior by delegating to a new
 * instance.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;

/** "挂号记录" after a booking: the user's registrations. */
final class TopMoreClickListener implements View.OnClickListener {

    private final SmartDoctorListActivity activity;

    TopMoreClickListener(SmartDoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RegistrationOrderActivity.class));
        activity.applyEnterAnimation();
    }
}
