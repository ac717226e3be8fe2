package com.hk515.patient.quick_register;

import com.hk515.util.ActivityUtils;

/** The no-network prompt's retry: the details are requested again. */
class HosDetailsPermissionCallback implements ActivityUtils.NetworkListener {

    private final HosDetailsActivity activity;

    HosDetailsPermissionCallback(HosDetailsActivity activity) {
        this.activity = activity;
    }

    /**
     * As with the failed-request retry, the request repeats without a loading dialog.
     */
    @Override
    public void onRetry() {
        activity.requestHospitalInfo();
    }
}
