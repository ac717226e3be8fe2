/*
 * Ends a department load for all four codes by dismissing the progress, clearing the loading flag
 * and stopping the list's loading state. Success (6007 or 1) then builds the adapter, and a
 * failure shows the error text.
 */
package com.hk515.patient.remote_doctor;

import android.os.Handler;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/**
 * The departments reply (DoctorListLoader.requestDepartments): 6007 the first load, 1 a refresh;
 * the code + 1 is a failure.
 */
class DepartmentHandler extends Handler {

    private final HospitalDepartmentActivity activity;

    DepartmentHandler(HospitalDepartmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 6007 && msg.what != 1 && msg.what != 6008 && msg.what != 2) {
            return;
        }
        ActivityUtils.dismissProgress(activity);
        activity.loading = false;
        activity.stopListLoading();
        if (msg.what == 6007 || msg.what == 1) {
            activity.setupAdapter();
        } else if (msg.obj != null) {
            activity.showToast(msg.obj.toString());
        }
    }
}
