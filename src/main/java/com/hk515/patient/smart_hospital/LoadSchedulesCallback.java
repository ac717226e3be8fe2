package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** The no-network prompt before the first load: its button loads the schedules. */
class LoadSchedulesCallback implements ActivityUtils.NetworkListener {

    private final BespeakSchedulingActivity activity;

    LoadSchedulesCallback(BespeakSchedulingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // This goes through onRefresh, so the first load is the same request as a refresh.
        activity.onRefresh();
    }
}
