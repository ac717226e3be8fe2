/*
 * Writes log lines to android.util.Log behind one on/off switch. Every logging method only picks a
 * priority and forwards to one of two print helpers, so many differently named methods behave
 * identically. The helpers work out the tag, the text and any throwable, then hand one string to
 * write.
 */
package com.hk515.patient.common.utils.log;

import android.util.Log;

/**
 * 应用日志工具，写入 android.util.Log。
 * 单参数方法的参数可以是文字，也可以是异常（打印堆栈）；双参数方法中，第二个参数是异常时，
 * 第一个参数是说明文字，否则第一个参数是 tag、第二个参数是日志内容。
 */
public class AppLogger {

    private static final String DEFAULT_TAG = "hk515";

    /**
     * volatile, so a setEnabled call on one thread is seen at once by logging on other threads.
     */
    private static volatile boolean enabled = true;

    /**
     * Protected, so subclasses such as LogUtils can extend the class.
     */
    protected AppLogger() {
    }

    /**
     * 打开或关闭全部日志输出
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void d(Object msg) { print(Log.DEBUG, msg); }

    public static void debug(Object msg) { print(Log.DEBUG, msg); }

    public static void debug(String first, Object second) { print(Log.DEBUG, first, second); }

    public static void info(Object msg) { print(Log.INFO, msg); }

    public static void warn(Object msg) { print(Log.WARN, msg); }

    public static void log(Object msg) { print(Log.DEBUG, msg); }

    public static void log(String first, Object second) { print(Log.DEBUG, first, second); }

    public static void logMessage(Object msg) { print(Log.DEBUG, msg); }

    public static void logWithTag(String tag, Object msg) { print(Log.DEBUG, tag, msg); }

    public static void logTagged(String tag, Object msg) { print(Log.DEBUG, tag, msg); }

    public static void e(Object msg) { print(Log.ERROR, msg); }

    public static void error(Object msg) { print(Log.ERROR, msg); }

    public static void error(String first, Object second) { print(Log.ERROR, first, second); }

    public static void logError(Object msg) { print(Log.ERROR, msg); }

    public static void logError(String first, Object second) { print(Log.ERROR, first, second); }

    public static void logException(Object msg) { print(Log.ERROR, msg); }

    public static void logException(String first, Object second) { print(Log.ERROR, first, second); }

    public static void logThrowable(Object msg) { print(Log.ERROR, msg); }

    public static void printException(Object msg) { print(Log.ERROR, msg); }

    public static void printException(String first, Object second) { print(Log.ERROR, first, second); }

    private static void print(int level, Object msg) {
        if (msg instanceof Throwable) {
            // A throwable passed alone gives an empty text, so the written message starts with a
            // newline followed by the stack trace.
            write(level, DEFAULT_TAG, "", (Throwable) msg);
        } else {
            write(level, DEFAULT_TAG, String.valueOf(msg), null);
        }
    }

    private static void print(int level, String first, Object second) {
        // Example: log("Net", "ok") writes "ok" under tag "Net". log("save failed", e) writes
        // "save failed", a newline and the stack trace under tag "hk515". An empty or null first
        // argument with a non-throwable second falls back to "hk515".
        if (second instanceof Throwable) {
            write(level, DEFAULT_TAG, first, (Throwable) second);
        } else {
            write(level, first == null || first.length() == 0 ? DEFAULT_TAG : first, String.valueOf(second), null);
        }
    }

    private static void write(int level, String tag, String msg, Throwable t) {
        if (!enabled) {
            return;
        }
        if (t != null) {
            msg = (msg == null ? "" : msg) + '\n' + Log.getStackTraceString(t);
        }
        // A null text is written as "null" instead.
        Log.println(level, tag, msg == null ? "null" : msg);
    }
}
