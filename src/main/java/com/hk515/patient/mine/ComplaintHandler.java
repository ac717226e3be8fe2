package com.hk515.patient.mine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The complaint's reply (flag 7004): on success the page says so and closes; on failure (the
 * request layer has shown why) the text stays and can be sent again.
 */
final class ComplaintHandler extends Handler {

    private final ComplaitDoctorActivity activity;

    ComplaintHandler(ComplaitDoctorActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 7004) {
            return;
        }
        activity.hideLoadingDialog();
        activity.canSend = true;
        if (msg.arg1 == 1) {
            activity.showToast("投诉已提交");
            activity.finish();
        }
    }
}
