/*
 * Stores string values in one private SharedPreferences file and can wipe that file. The handle is
 * kept in a static field: putPref creates it on first use, and clearPrefs fetches it again on
 * every call.
 */
package com.hk515.patient.common.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Prefs相关存取工具类。
 *
 */
public class PrefsCache {

    private static SharedPreferences prefs;
    private static String prefsName = "smart_hos_cache";

    public static void putPref(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        // commit() writes synchronously, so the value is on disk when putPref returns. clearPrefs
        // uses apply(), which writes asynchronously.
        prefs.edit().putString(key, value).commit();
    }

    public static void clearPrefs(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

}
