package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** Retry after the no-network prompt: the departments are requested again. */
final class DepartmentLoadCallback implements ActivityUtils.NetworkListener {

    private final DepartmentExListViewActivity activity;

    DepartmentLoadCallback(DepartmentExListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // requestDoctors runs again as the prompt's retry.
        activity.requestDoctors();
    }
}
