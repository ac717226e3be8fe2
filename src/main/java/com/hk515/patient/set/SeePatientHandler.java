package com.hk515.patient.set;

import android.os.Handler;
import android.os.Message;

/** 8005, the patient saved: its message is shown, the pages listing it reload on return, and the page closes. */
class SeePatientHandler extends Handler {

    private final SetSeePatientActivity activity;

    SeePatientHandler(SetSeePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 8005) {
            activity.showToast(String.valueOf(msg.obj));
            // Both static flags are set before finish, so both listing pages reload when they come
            // back into view.
            SetIndividualDataActivity.needRefresh = true;
            SetPatientManagerActivity.needRefresh = true;
            activity.finish();
        }
    }
}
