/*
 * Opens HosDetailsActivity with only hospitalId and isRegister false. DocItemClickListener, by
 * contrast, hands over the hospital texts themselves.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.quick_register.HosDetailsActivity;

/** The hospital's picture: the hospital's details, loaded from the server. */
class HospitalImageClickListener implements View.OnClickListener {

    private final HospitalDepartmentActivity activity;

    HospitalImageClickListener(HospitalDepartmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, HosDetailsActivity.class);
        intent.putExtra("isRegister", false);
        // hospitalId is the department page's own field, so it must be set before the picture is
        // tapped.
        intent.putExtra("hospitalId", activity.hospitalId);
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
