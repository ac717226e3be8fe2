/*
 * Passes the retry choice from a failed department load's dialog back to the department page,
 * which loads again.
 */
package com.hk515.patient.set;

import com.hk515.util.ActivityUtils;

/** "重试" after a failed department load. */
class RetryListener implements ActivityUtils.NetworkListener {
    private final ChoiceDepartmentActivity activity;

    RetryListener(ChoiceDepartmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.retryLoad();
    }
}
