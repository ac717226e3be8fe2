package com.hk515.patient.mine;

import android.os.Handler;
import android.os.Message;

/** Shows the no-network text a background send passed (obj). */
class NetworkErrorHandler extends Handler {
    private final ChatActivity activity;

    NetworkErrorHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.showToast((String) msg.obj);
    }
}
