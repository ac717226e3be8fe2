/*
 * Hands the retry choice of an ActivityUtils network dialog to
 * ChoiceCertificateActivity.retryFetch.
 */
package com.hk515.patient.user;

import com.hk515.util.ActivityUtils;

/** Retry after a failed certificate-type request. */
class RetryClickListener implements ActivityUtils.NetworkListener {

    private final ChoiceCertificateActivity activity;

    RetryClickListener(ChoiceCertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.retryFetch();
    }
}
