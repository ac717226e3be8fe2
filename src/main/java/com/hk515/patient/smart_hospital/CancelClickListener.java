package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;

/** "智慧医院" after a booking: back to the smart hospital list, leaving this page. */
final class CancelClickListener implements View.OnClickListener {

    private final SmartDoctorListActivity activity;

    CancelClickListener(SmartDoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The hospital list starts before this page finishes. The exit animation comes after
        // finish, so it applies to this page's close.
        activity.startActivity(new Intent(activity, SmartHospitalActivity.class));
        activity.finish();
        activity.applyExitAnimation();
    }
}
