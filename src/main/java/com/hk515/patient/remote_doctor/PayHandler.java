/*
 * Toggles the web pay page's loading dialog: what 0 shows it, what 1 dismisses it, and any other
 * code changes nothing.
 */
package com.hk515.patient.remote_doctor;

import android.os.Handler;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/** 0: the pay page starts loading (loading dialog); 1: it has loaded. */
class PayHandler extends Handler {

    private final WebviewPayActivity activity;

    PayHandler(WebviewPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            ActivityUtils.showLoading(activity);
        } else if (msg.what == 1) {
            ActivityUtils.dismissProgress(activity);
        }
    }
}
