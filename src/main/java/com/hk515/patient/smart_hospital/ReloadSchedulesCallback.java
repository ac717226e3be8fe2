package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** The failed-request prompt: its button loads the schedules again. */
class ReloadSchedulesCallback implements ActivityUtils.NetworkListener {

    private final BespeakSchedulingActivity activity;

    ReloadSchedulesCallback(BespeakSchedulingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // This is the same reload as the first-load prompt.
        activity.onRefresh();
    }
}
