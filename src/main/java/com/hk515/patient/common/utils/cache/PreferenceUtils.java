/*
 * Reads and writes string and boolean settings in one private SharedPreferences file. Each method
 * without a Context forwards to its Context form, passing BaseApplication.getInstance(), so those
 * methods work only once that returns a live instance.
 */
package com.hk515.patient.common.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.hk515.patient.activity.base.BaseApplication;

/**
 * 应用设置项的 SharedPreferences 存取。不带 Context 的方法使用 BaseApplication 实例。
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "patient_preferences";

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so any Context, even a short-lived Activity, resolves
        // to the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getString(BaseApplication.getInstance(), key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        putString(BaseApplication.getInstance(), key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(BaseApplication.getInstance(), key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(BaseApplication.getInstance(), key, value);
    }

    /**
     * 清空全部设置项
     */
    public static void clearAll(Context context) {
        prefs(context).edit().clear().apply();
    }
}
