/*
 * Opens DoctorHomePageActivity for the order's doctor when the doctor row in OrderDetailActivity
 * is tapped.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;

/** The doctor's row opens the doctor's page. */
final class DoctorClickListener implements View.OnClickListener {

    private final OrderDetailActivity activity;

    DoctorClickListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DoctorHomePageActivity.class);
        // The page reads the id as text under "DoctorId", so String.valueOf converts it; an id of
        // 1024 is sent as "1024".
        intent.putExtra("DoctorId", String.valueOf(activity.requestInfo.getDoctorUserID()));
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
