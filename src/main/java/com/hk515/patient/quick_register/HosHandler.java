/*
 * Handles message 5002 for the hospital picker. The progress and both refresh flags are reset
 * whatever the outcome, so a failed reply still ends the pull state. Only arg1 1 goes on to redraw
 * the list.
 */
package com.hk515.patient.quick_register;

import android.os.Handler;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/** The hospital list reply (5002): the list shows the city's hospitals, a failure offers to try again. */
class HosHandler extends Handler {

    private final QuickToRegisterChoiceHosActivity activity;

    HosHandler(QuickToRegisterChoiceHosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 5002) {
            return;
        }
        ActivityUtils.dismissProgress(activity);
        activity.refreshing = false;
        if (activity.requestingMore) {
            activity.requestingMore = false;
            activity.stopRefreshing();
        }
        // Any arg1 other than 1 counts as a failure, including 0 and negative values.
        if (msg.arg1 != 1) {
            activity.showPermissionDialog();
            return;
        }
        activity.hospitals.clear();
        activity.showHospitalList();
        if (activity.hospitals.isEmpty()) {
            ActivityUtils.showNoData(activity);
        }
    }
}
