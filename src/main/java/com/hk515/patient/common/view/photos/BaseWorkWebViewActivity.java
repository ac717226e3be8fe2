/*
 * Applies the same worker-thread pattern as the photo activity, but on top of PayWebViewActivity.
 * initHandlerThread starts a named HandlerThread and sendEmptyWorkMessage queues codes on it.
 * onWorkMessage receives those codes off the UI thread while the activity is still reachable
 * through a weak reference, and onDestroy quits the worker looper.
 */
package com.hk515.patient.common.view.photos;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hk515.patient.activity.pay.PayWebViewActivity;

import java.lang.ref.WeakReference;

public class BaseWorkWebViewActivity extends PayWebViewActivity {
    protected WeakActivityHandler workHandler;
    private HandlerThread workerThread;

    @Override
    public void initHandlerThread() {
        workerThread = new HandlerThread("activity worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workHandler = new WeakActivityHandler(BaseWorkWebViewActivity.this, workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops the message once the weak reference has been cleared.
                if (getActivityRef() == null || getActivityRef().get() == null) {
                    return;
                }

                onWorkMessage(msg);
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the worker thread; any pending messages are discarded.
        if (workHandler != null && workHandler.getLooper() != null) {
            workHandler.getLooper().quit();
        }
    }

    /**
     * Called on the worker thread; override it to handle the queued message codes.
     */
    protected void onWorkMessage(Message msg) {
    }

    private static class WeakActivityHandler extends Handler {
        private final WeakReference<BaseWorkWebViewActivity> activityRef;

        WeakActivityHandler(BaseWorkWebViewActivity activity, Looper looper) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        public WeakReference<BaseWorkWebViewActivity> getActivityRef() {
            return this.activityRef;
        }
    }


    /**
     * initHandlerThread must have run first, or workHandler is still null.
     */
    protected void sendEmptyWorkMessage(int what) {
        workHandler.sendEmptyMessage(what);
    }

}
