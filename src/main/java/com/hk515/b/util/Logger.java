/*
 * Routes every method through print, which writes to Logcat only while the public static debugMode
 * flag is true; the flag is shared across the whole process. The debug methods log at DEBUG and
 * the error methods at ERROR.
 */
package com.hk515.b.util;

import android.util.Log;

/**
 * 支付模块日志，只在 debugMode 打开时输出（HKPay.setDebugMode）。
 */
public class Logger {

    /**
     * 日志调试模式开关：true 打开日志，false 关闭
     */
    public static boolean debugMode = false;

    private static final String TAG = "HKPay";

    public static void log(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void error(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void logError(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    private static void print(int level, String tag, String msg) {
        if (debugMode) {
            // A null or empty tag falls back to HKPay.
            Log.println(level, tag == null || tag.length() == 0 ? TAG : tag, msg == null ? "null" : msg);
        }
    }
}
