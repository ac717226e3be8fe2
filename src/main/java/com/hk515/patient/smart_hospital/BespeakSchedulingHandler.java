/*
 * Applies schedule replies to BespeakSchedulingActivity. Every reply stops the pull-refresh and
 * marks the list as having no more pages; a failure then asks for a reload, while success binds or
 * refreshes the adapter over the activity's schedules list.
 */
package com.hk515.patient.smart_hospital;

import android.os.Handler;
import android.os.Message;

/**
 * The schedule replies (BespeakRequests.requestSchedules; what 4006 first load, 1 refresh): arg1 = 1
 * shows the schedules, a failure offers a retry.
 */
class BespeakSchedulingHandler extends Handler {

    private final BespeakSchedulingActivity activity;

    BespeakSchedulingHandler(BespeakSchedulingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        BespeakSchedulingActivity a = activity;
        a.finishRefreshing();
        a.listView.setNoMoreData();
        // Returning before the adapter work keeps the rows already shown.
        if (msg.arg1 != 1) {
            a.reloadSchedules();
            return;
        }
        // The adapter is created once around the shared schedules list, so later replies only need
        // notifyDataSetChanged.
        if (a.scheduleAdapter == null) {
            a.scheduleAdapter = a.new ScheduleAdapter(a, a.schedules);
            a.listView.setAdapter(a.scheduleAdapter);
            a.listView.setXListViewListener(a);
        } else {
            a.scheduleAdapter.notifyDataSetChanged();
        }
        if (a.schedules.isEmpty()) {
            a.showToast("该医生暂无排班");
        }
    }
}
