/*
 * Writes debug logs under one tag and shows short toasts that plugins request.
 */
package com.valvabex.base.util;

import android.content.Context;
import android.widget.Toast;

import com.valvabex.hybridframe.log.Logger;

/**
 * 插件容器的日志与提示
 */
public class LogUtil {
    private static final String TAG = "SpileBoard";

    public static void log(String msg) {
        Logger.debug(TAG, msg);
    }

    /** 插件请求的提示（pb_toast） */
    public static void show(Context context, String msg) {
        // A null context, null text or empty text shows nothing instead of failing.
        if (context != null && msg != null && msg.length() > 0) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
