package com.hk515.patient.smart_hospital;

import android.view.View;

/** The booking-success header opens the registrations, as "挂号记录" does. */
final class HeaderClickListener implements View.OnClickListener {

    private final SmartDoctorListActivity activity;

    HeaderClickListener(SmartDoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A fresh TopMoreClickListener is used, so the header and "挂号记录" open the same page.
        new TopMoreClickListener(activity).onClick(v);
    }
}
