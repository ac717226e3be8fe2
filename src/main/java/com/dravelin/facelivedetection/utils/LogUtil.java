/*
 * Wraps android.util.Log info, error and warning calls behind a flag read once from
 * ValueUtils.isDebug() at class load. While it is false, every message is dropped.
 */
package com.dravelin.facelivedetection.utils;

import android.util.Log;

import com.dravelin.facelivedetection.data.ValueUtils;

/**
 * 日志工具
 *
 */
public class LogUtil {
    private static boolean openLog = ValueUtils.isDebug();

    public static void i(String tag, String msg) {
        if (openLog) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (openLog) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (openLog) {
            Log.w(tag, msg);
        }
    }
}
