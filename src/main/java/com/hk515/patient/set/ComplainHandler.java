package com.hk515.patient.set;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.entity.ComplainInfo;
import com.hk515.util.ActivityUtils;

/**
 * A page of complaints (8001, newest first) goes on top of those shown, so the conversation reads
 * oldest to newest; the first page scrolls to the newest. Message 0: the load failed.
 */
class ComplainHandler extends Handler {
    private final SetComplainActivity activity;

    ComplainHandler(SetComplainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityUtils.hideLoading(activity);
        // Cleared, and the pull header closed, for every reply, so another pull can start a load.
        activity.isLoading = false;
        activity.listView.onRefreshComplete();
        if (msg.what != 8001) {
            return;
        }
        // Checked before inserting: an empty list means this is the first page.
        boolean first = activity.complaints.isEmpty();
        for (ComplainInfo c : activity.loadedComplaints) {
            // Each item goes to index 0. Loaded newest first as C, B, A, the list becomes A, B, C,
            // with the oldest on top.
            activity.complaints.add(0, c);
        }
        if (activity.adapter == null) {
            activity.adapter = activity.new ComplainAdapter(activity.complaints);
            activity.listView.setAdapter(activity.adapter);
        } else {
            activity.adapter.notifyDataSetChanged();
        }
        if (first) {
            // A position at the list's size scrolls to the bottom, where the newest entry is.
            activity.listView.setSelection(activity.complaints.size());
        }
    }
}
