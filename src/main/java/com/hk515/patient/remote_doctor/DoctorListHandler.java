/*
 * Merges one page of remote doctors from loadedDoctors into activity.doctors. finishLoading runs
 * and the reloading flag is cleared before the outcome check, so a failed reload is still ended.
 */
package com.hk515.patient.remote_doctor;

import android.os.Handler;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/** A page of doctors (6001): appended, or replacing the list after a reload; fewer than 20 ends it. */
class DoctorListHandler extends Handler {

    private final RemoteDoctorListActivity activity;

    DoctorListHandler(RemoteDoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 6001) {
            return;
        }
        ActivityUtils.dismissProgress(activity);
        activity.finishLoading();
        // The flag is read before it is cleared, so this reply still knows whether it was a
        // reload. A failure also drops the flag, so the next success appends.
        boolean reloaded = activity.reloading;
        activity.reloading = false;
        if (msg.arg1 != 1) {
            return;
        }
        if (reloaded) {
            activity.doctors.clear();
        }
        activity.doctors.addAll(activity.loadedDoctors);
        if (activity.adapter == null) {
            activity.adapter = activity.new DoctorAdapter(activity.doctors);
            activity.listView.setAdapter(activity.adapter);
            activity.listView.setXListViewListener(activity);
        }
        activity.adapter.notifyDataSetChanged();
        // Judged by the page, not the whole list. For example, a page of 15 hides load-more even
        // when the list now holds 35 doctors.
        if (activity.loadedDoctors.size() < 20) {
            activity.listView.hideLoadMoreButton();
        }
        if (activity.doctors.isEmpty()) {
            ActivityUtils.showNoData(activity);
        }
    }
}
