/*
 * Applies the doctor-list reply to QuickToRegisterChoiceDocActivity's shared fields. The progress
 * is dismissed and any pending load-more is ended before the result is checked, so a failed reply
 * still stops the list's refresh state.
 */
package com.hk515.patient.quick_register;

import android.os.Handler;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/** The doctor list reply (5004): the list shows the doctors, a failure offers to try again. */
class DocHandler extends Handler {

    private final QuickToRegisterChoiceDocActivity activity;

    DocHandler(QuickToRegisterChoiceDocActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 5004) {
            return;
        }
        ActivityUtils.dismissProgress(activity);
        // The flag is cleared here so that the next load-more starts fresh, and finishRefresh runs
        // only when one was pending.
        if (activity.loadMoreRequested) {
            activity.loadMoreRequested = false;
            activity.listView.finishRefresh();
        }
        if (msg.arg1 != 1) {
            activity.showPermissionDialog();
            return;
        }
        // A new adapter is built over activity.doctors on every success, so that list must already
        // hold the reply's doctors when this message arrives.
        activity.adapter = activity.new DoctorListAdapter(activity, activity.doctors);
        activity.listView.setAdapter(activity.adapter);
        activity.listView.setXListViewListener(activity);
        activity.listView.removeFooter();
        if (activity.doctors.isEmpty()) {
            ActivityUtils.showNoData(activity);
        }
    }
}
