/*
 * Shows or hides the protocol page's loading dialog by message code. It is bound to the main
 * looper, so the dialog changes on the UI thread whichever thread posts the message.
 */
package com.hk515.patient.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 0: the page starts loading (loading dialog); 1: it has loaded. */
class ProtocolHandler extends Handler {

    static final int LOADING = 0;
    static final int LOADED = 1;

    private final ProtocolActivity activity;

    ProtocolHandler(ProtocolActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any what value other than LOADING or LOADED is ignored.
        if (msg.what == LOADING) {
            activity.showLoadingDialog("正在加载...");
        } else if (msg.what == LOADED) {
            activity.hideLoadingDialog();
        }
    }
}
