package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** Retry after a failed load: the doctors are loaded again. */
final class DoctorNetworkCallback implements ActivityUtils.NetworkListener {

    private final SmartDoctorListActivity activity;

    DoctorNetworkCallback(SmartDoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // Every failed load retries through refreshDoctors.
        activity.refreshDoctors();
    }
}
