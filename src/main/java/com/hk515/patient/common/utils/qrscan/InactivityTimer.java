/*
 * Finishes the Activity once five minutes pass without an onActivity call, using a delayed
 * main-thread task.
 */
package com.hk515.patient.common.utils.qrscan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页长时间无操作（5分钟内没有扫到码）时自动关闭页面，省电
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 有操作（扫到码）时重新计时
     */
    public void onActivity() {
        // Removing first keeps at most one task pending, so each call restarts the full delay.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        // Without this call, the pending task still finishes the activity later.
        handler.removeCallbacks(finishTask);
    }
}
