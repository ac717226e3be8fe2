/*
 * Opens ComplaitDoctorActivity for the order shown in OrderDetailActivity, passing the patient,
 * the doctor and the service type.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.view.View;

/** 投诉: the complaint page for this order's doctor. */
final class ComplaintClickListener implements View.OnClickListener {

    private final OrderDetailActivity activity;

    ComplaintClickListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ComplaitDoctorActivity.class);
        // The extras are read from requestInfo at click time, so it must be loaded before the
        // button is tapped, and its latest values are sent.
        intent.putExtra("patientUserID", activity.requestInfo.getPatientUserID());
        intent.putExtra("doctorID", activity.requestInfo.getDoctorUserID());
        intent.putExtra("serviceType", activity.requestInfo.getDoctorServiceType());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
