package com.hk515.patient.set;

import android.os.Handler;

/** The order page's handler; the order is built on the page, so no request reports to it yet. */
class OrderDetailHandler extends Handler {

    private final SetRegisterOrderDetailActivity activity;

    /**
     * Holds the page only. No handleMessage is overridden, so a message sent here is dropped.
     */
    OrderDetailHandler(SetRegisterOrderDetailActivity activity) {
        this.activity = activity;
    }
}
