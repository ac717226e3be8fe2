/*
 * Retry for the hospital list: the loading view returns first, then requestHospitals is called
 * again on the same activity.
 */
package com.hk515.patient.quick_register;

import com.hk515.util.ActivityUtils;

/** The failed-request prompt's retry: the hospitals are requested again. */
class HosDialogCallback implements ActivityUtils.NetworkListener {

    private final QuickToRegisterChoiceHosActivity activity;

    HosDialogCallback(QuickToRegisterChoiceHosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        ActivityUtils.showLoading(activity);
        activity.requestHospitals();
    }
}
