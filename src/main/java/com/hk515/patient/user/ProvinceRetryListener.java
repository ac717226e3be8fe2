/*
 * Hands the retry choice of an ActivityUtils network dialog to
 * ChoiceProvinceActivity.retryRequest.
 */
package com.hk515.patient.user;

import com.hk515.util.ActivityUtils;

/** Retry after a failed province request. */
class ProvinceRetryListener implements ActivityUtils.NetworkListener {

    private final ChoiceProvinceActivity activity;

    ProvinceRetryListener(ChoiceProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.retryRequest();
    }
}
