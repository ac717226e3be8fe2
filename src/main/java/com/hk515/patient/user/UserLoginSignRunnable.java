package com.hk515.patient.user;

import android.os.Message;

import com.alipay.sdk.app.AuthTask;

/** Alipay's authorisation blocks, so it runs on its own thread; its result goes to the page's handler. */
class UserLoginSignRunnable implements Runnable {

    static final int AUTH_RESULT = 1;

    private final UserLoginActivity activity;

    UserLoginSignRunnable(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // AuthTask.auth blocks until the authorisation finishes, so this must not run on the main
        // thread.
        String result = new AuthTask(activity).auth(activity.signString);
        // The result goes as what = AUTH_RESULT with the raw result string as obj.
        Message msg = Message.obtain(activity.handler, AUTH_RESULT, result);
        activity.handler.sendMessage(msg);
    }
}
