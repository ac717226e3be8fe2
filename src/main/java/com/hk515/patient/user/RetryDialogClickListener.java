/*
 * Hands the retry choice of an ActivityUtils network dialog to ChoiceCityActivity.retryFetch.
 */
package com.hk515.patient.user;

import com.hk515.util.ActivityUtils;

/** Retry after a failed city request. */
class RetryDialogClickListener implements ActivityUtils.NetworkListener {

    private final ChoiceCityActivity activity;

    RetryDialogClickListener(ChoiceCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.retryFetch();
    }
}
