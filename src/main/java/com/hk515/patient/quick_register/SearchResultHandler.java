/*
 * Updates the search page for codes 5000, 1 and 2. For every reply, the progress, the loading flag
 * and the list's loading state end first. On success, the adapter over activity.doctors is created
 * or refreshed and the list is made visible.
 */
package com.hk515.patient.quick_register;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hk515.util.ActivityUtils;

/**
 * Search replies: 5000 a new search, 1 a refresh (both replace the list), 2 a further page
 * (pendingDoctors is appended). A page of fewer than 20 ends the list.
 */
class SearchResultHandler extends Handler {

    private final QuickToRegisterSerachActivity activity;

    SearchResultHandler(QuickToRegisterSerachActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 5000 && msg.what != 1 && msg.what != 2) {
            return;
        }
        ActivityUtils.dismissProgress(activity);
        activity.loading = false;
        activity.stopListLoading();
        if (msg.arg1 != 1) {
            return;
        }
        // For 5000 and 1, the page size is the whole list, which already holds the new results.
        // For 2, it is pendingDoctors, just appended. For example, a further page of 12 hides the
        // load-more button, while one of 20 keeps it.
        int page = activity.doctors.size();
        if (msg.what == 2) {
            page = activity.pendingDoctors.size();
            activity.doctors.addAll(activity.pendingDoctors);
        }
        // The adapter is created only once, on the first successful reply, and later replies just
        // notify it.
        if (activity.adapter == null) {
            activity.adapter = activity.new DoctorListAdapter(activity, activity.doctors);
            activity.listView.setAdapter(activity.adapter);
            activity.listView.setXListViewListener(activity);
        }
        activity.adapter.notifyDataSetChanged();
        activity.listView.setVisibility(View.VISIBLE);
        if (page < 20) {
            activity.listView.hideLoadMoreButton();
        }
        if (activity.doctors.isEmpty()) {
            ActivityUtils.showNoData(activity);
        }
    }
}
