package com.hk515.patient.smart_hospital;

import android.os.Handler;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/**
 * The hospital list's replies (BespeakRequests.requestHospitals): what is the request type (4000
 * first load, 1 pull-to-refresh, 2 next page), arg1 = 1 on success. A full page (20) leaves
 * "load more" on; a failure while the page is in front offers a retry.
 */
class HospitalHandler extends Handler {

    private final SmartHospitalActivity activity;

    HospitalHandler(SmartHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        SmartHospitalActivity a = activity;
        // Progress, the refresh state and the flag are reset on every reply, success or failure.
        ActivityUtils.dismissProgress(a);
        a.listView.finishRefresh();
        a.refreshing = false;
        if (msg.arg1 != 1) {
            a.listView.showLoadMoreButton();
            // A retry is offered only while the page is resumed. A failure that arrives in the
            // background only re-shows the button.
            if (a.resumed) {
                a.retryConnection();
            }
            return;
        }
        int received = a.hospitals.size();
        // Only a next-page reply (what 2) appends. For the first load or a refresh, the count is
        // the whole list's size.
        if (msg.what == 2) {
            received = a.newHospitals.size();
            a.hospitals.addAll(a.newHospitals);
        }
        if (a.adapter == null) {
            a.adapter = a.new HospitalListAdapter(a, a.hospitals);
            a.listView.setAdapter(a.adapter);
            a.listView.setXListViewListener(a);
        } else {
            a.adapter.notifyDataSetChanged();
        }
        // Fewer than 20 received marks the end. For example, a page of 13 sets no-more-data.
        a.canLoadMore = received >= 20;
        if (a.canLoadMore) {
            a.listView.showLoadMoreButton();
        } else {
            a.listView.setNoMoreData();
        }
    }
}
