/*
 * Runs a Looper thread that owns the DecodeHandler, so frames are decoded off the caller's thread.
 */
package com.hk515.patient.common.utils.qrscan;

import android.os.Handler;
import android.os.Looper;


import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：带自己的 Looper，预览帧发到它的 Handler 上解码
 */
final class DecodeThread extends Thread {

    private final ScanHost activity;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(ScanHost activity) {
        super("qrscan decode");
        this.activity = activity;
        setDaemon(true);
    }

    Handler getHandler() {
        try {
            // The latch is counted down only in run, so getHandler waits until start() has been
            // called and run has created the handler. An interrupt ends the wait early and may
            // return null.
            handlerInitLatch.await();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
