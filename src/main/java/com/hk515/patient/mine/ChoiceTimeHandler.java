package com.hk515.patient.mine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/**
 * The schedule's reply (flag 7005): ends the loading and the pull, then shows the slots by month,
 * the empty note when there are none, or the failed note (with the no-network prompt while the
 * page is in front).
 */
final class ChoiceTimeHandler extends Handler {

    private final ChoiceTimeActivity activity;

    ChoiceTimeHandler(ChoiceTimeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 7005) {
            return;
        }
        ActivityUtils.hideLoading(activity);
        activity.refreshing = false;
        activity.pullRefresh.finishRefresh();
        if (msg.arg1 != 1) {
            activity.pullRefresh.showFailedView();
            if (activity.resume) {
                activity.checkNetwork();
            }
            return;
        }
        if (activity.gridList.isEmpty()) {
            activity.pullRefresh.showEmptyView();
        } else {
            activity.pullRefresh.dismissEmptyView();
        }
        activity.grid.setAdapter(activity.new ScheduleGridAdapter());
    }
}
