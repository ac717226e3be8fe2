package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;

/** "智慧医院": back to the smart-hospital list, closing the pages opened on top of it. */
class HospitalHomeClickListener implements View.OnClickListener {

    private final AppointmentSuccessActivity activity;

    HospitalHomeClickListener(AppointmentSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SmartHospitalActivity.class);
        // CLEAR_TOP finishes the pages above an existing list. SINGLE_TOP reuses that list instead
        // of starting a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // This page finishes too, so it is not left behind the list.
        activity.finish();
        activity.applyExitAnimation();
    }
}
