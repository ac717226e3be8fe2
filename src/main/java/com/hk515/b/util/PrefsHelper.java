/*
 * Lazily caches one SharedPreferences instance for the private "config" file and reads or writes
 * string values through it. Whichever of putValue or getValue runs first creates the instance from
 * its context. Later calls reuse that instance and ignore their own context.
 */
package com.hk515.b.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保持存取sharePrefrence的SharedPreferences对象，避免重复创建对象
 */

public class PrefsHelper {

    private static SharedPreferences prefs;
    private static String prefsName = "config";

    public static String logTag = "ThirdPartLog";

    public static void putValue(Context context, String key, String value) {
        if(prefs==null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        // apply writes to disk asynchronously, but the in-memory value is visible to the next
        // getValue at once.
        prefs.edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key,String defValue){
        if(prefs==null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs.getString(key, defValue);
    }
}
