/*
 * Filters log output by one shared static level: each leveled method prints only when its own
 * android.util.Log level is at or above logLevel, while c() always prints at info level.
 */
package com.valvabex.hybridframe.base;

import android.content.Context;
import android.util.Log;

/**
 * 混合框架日志。级别同 android.util.Log（2=VERBOSE … 6=ERROR，7=ASSERT），
 * 只输出不低于当前级别的日志；c() 为关键流程日志，始终输出。
 */
public class LOG {

    /**
     * Starts at ERROR, so only e() and f() print until setLogLevel lowers it; for example, WARN
     * (5) lets w() and e() through but not d() (3) or i() (4).
     */
    private static int logLevel = Log.ERROR;

    public static void setLogLevel(Context context, int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into "null".
        if (Log.DEBUG >= logLevel) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (Log.INFO >= logLevel) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (Log.WARN >= logLevel) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (Log.ERROR >= logLevel) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Log.ERROR >= logLevel) Log.e(tag, String.valueOf(msg), tr);
    }

    /** 关键流程日志，不受级别限制 */
    public static void c(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** 异常日志 */
    public static void f(String tag, Throwable tr) {
        if (Log.ERROR >= logLevel) Log.e(tag, tr == null ? "null" : tr.toString(), tr);
    }
}
