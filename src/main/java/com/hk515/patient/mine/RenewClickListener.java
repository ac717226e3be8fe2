package com.hk515.patient.mine;

import android.view.View;

/** 续费: the doctor's page, where the service is bought again. */
final class RenewClickListener implements View.OnClickListener {

    private final OrderDetailActivity activity;

    RenewClickListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new DoctorClickListener(activity).onClick(v);
    }
}
