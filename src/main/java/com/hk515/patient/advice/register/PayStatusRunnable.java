package com.hk515.patient.advice.register;

import android.os.Handler;
import android.os.Message;

/** Hands the booking's state line (from the reply) to the success page's handler as message 257. */
class PayStatusRunnable implements Runnable {

    private final AppointSuccessActivity activity;
    private final Handler handler;

    PayStatusRunnable(AppointSuccessActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The tip is read when this runs, not when it was made, so it reflects appointInfo at that
        // moment.
        Message msg = handler.obtainMessage(257, activity.appointInfo.getAppointmentTip());
        handler.sendMessage(msg);
    }
}
