package com.hk515.patient.set;

import android.os.Handler;
import android.os.Message;

/** 8010, the password changed: the reply's message is shown and the page closes. */
class ChangePwdHandler extends Handler {

    private final SetUpPwdActivity activity;

    ChangePwdHandler(SetUpPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other codes are ignored and the page stays open.
        if (msg.what == 8010) {
            // obj holds the reply's message; String.valueOf accepts any object.
            activity.showToast(String.valueOf(msg.obj));
            activity.finish();
            activity.applyExitAnimation();
        }
    }
}
