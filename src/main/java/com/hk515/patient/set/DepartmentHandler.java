package com.hk515.patient.set;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/**
 * The department load (1006 record departments, 5003 hospital or search departments): arg1 1 the
 * list is shown anew, 0 the load failed and a retry is offered.
 */
class DepartmentHandler extends Handler {
    private final ChoiceDepartmentActivity activity;

    DepartmentHandler(ChoiceDepartmentActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityUtils.hideLoading(activity);
        // Cleared, and the list shown, for both outcomes.
        activity.isLoading = false;
        activity.showList();
        // The outcome is in arg1, not `what`, so replies 1006 and 5003 are handled alike.
        if (msg.arg1 == 1) {
            activity.downdepartments.clear();
            activity.showData();
        } else {
            activity.refreshOnError();
        }
    }
}
