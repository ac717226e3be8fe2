package com.hk515.patient.smart_hospital;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.util.ActivityUtils;

import java.lang.ref.WeakReference;

/**
 * Replies of the smart doctor list (6001): a page is added to the list (a refresh replaces it);
 * a page shorter than 10, or the recommended list, has no more to load. A failure (message as
 * obj) offers a retry.
 */
final class DoctorListHandler extends Handler {

    private final WeakReference<SmartDoctorListActivity> ref;

    DoctorListHandler(SmartDoctorListActivity activity) {
        super(Looper.getMainLooper());
        ref = new WeakReference<SmartDoctorListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SmartDoctorListActivity a = ref.get();
        // Other message codes, and replies to a closed page, are ignored.
        if (a == null || msg.what != 6001) {
            return;
        }
        ActivityUtils.dismissProgress(a);
        a.onLoadComplete();
        // On failure the current list stays. Refreshing resets, so the next success appends
        // instead of replacing.
        if (msg.obj != null) {
            a.refreshing = false;
            a.retryConnection();
            return;
        }
        // Old doctors are cleared only when a refresh reply succeeds.
        if (a.refreshing) {
            a.refreshing = false;
            a.doctors.clear();
        }
        a.doctors.addAll(a.newDoctors);
        // The first page creates the adapter over doctors; later pages only redraw the same list.
        if (a.adapter == null) {
            a.adapter = a.new DoctorListAdapter(a.doctors);
            a.listView.setAdapter(a.adapter);
            a.listView.setXListViewListener(a);
        }
        a.adapter.notifyDataSetChanged();
        // Example: a page of 7 ends loading, while exactly 10 keeps the button, so one more load
        // may return nothing.
        if (a.recommend || a.newDoctors.size() < 10) {
            a.listView.hideLoadMoreButton();
        }
    }
}
