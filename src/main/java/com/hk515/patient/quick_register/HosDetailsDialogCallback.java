package com.hk515.patient.quick_register;

import com.hk515.util.ActivityUtils;

/** The failed-request prompt's retry: the details are requested again. */
class HosDetailsDialogCallback implements ActivityUtils.NetworkListener {

    private final HosDetailsActivity activity;

    HosDetailsDialogCallback(HosDetailsActivity activity) {
        this.activity = activity;
    }

    /**
     * Unlike the list retries, no loading dialog is shown before this request.
     */
    @Override
    public void onRetry() {
        activity.requestHospitalInfo();
    }
}
