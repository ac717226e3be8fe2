/*
 * Shows short messages through one shared Toast built on the application context. Every show or
 * cancel runs on the main thread: it runs directly when the caller is already there, and is
 * otherwise posted through a main-looper Handler. Because of this, the shared field is only
 * touched on that thread.
 */
package com.hk515.patient.common.utils.tools;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hk515.patient.activity.base.BaseApplication;

/**
 * 短时提示。所有提示共用一个 Toast，新提示替换正在显示的提示；可在任意线程调用。
 */
public class ToastUtils {

    private static Toast toast;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final String message) {
        // null or empty messages are dropped before any thread switch.
        if (message == null || message.length() == 0) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The first message creates the Toast and later ones reuse it, so a new message
                // replaces the text on screen instead of queueing another toast.
                if (toast == null) {
                    toast = Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    public static void show(int resId) {
        show(BaseApplication.getInstance().getString(resId));
    }

    public static void showToast(String message) {
        show(message);
    }

    /**
     * 取消正在显示的提示
     */
    public static void cancel() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    // The field is cleared after cancel so that the next show creates a fresh
                    // Toast instead of reusing a cancelled one.
                    toast = null;
                }
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
