/*
 * Retry path for the doctor list: the loading view returns first, then requestDoctors is called
 * again on the same activity, just as for the first request.
 */
package com.hk515.patient.quick_register;

import com.hk515.util.ActivityUtils;

/** The failed-request prompt's retry: the doctors are requested again. */
class DocDialogCallback implements ActivityUtils.NetworkListener {

    private final QuickToRegisterChoiceDocActivity activity;

    DocDialogCallback(QuickToRegisterChoiceDocActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        ActivityUtils.showLoading(activity);
        activity.requestDoctors();
    }
}
