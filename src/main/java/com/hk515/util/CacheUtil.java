package com.hk515.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The oldest version's reply cache: JSON text kept under a key in a private preferences file, so a
 * list page can show its last reply without a request.
 */
public final class CacheUtil {

    private static final String FILE = "hk_yy_cache";

    private CacheUtil() {
    }

    // mode: the callers pass MODE_PRIVATE or 2 (world-writable, refused on current Android); private is used.
    private static SharedPreferences prefs(Context context, int mode) {
        // The mode argument is ignored. Every read and write uses the one private file, so all
        // keys share it.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The cached text, or "" when there is none. */
    public static String readCache(Context context, String key, int mode) {
        return prefs(context, mode).getString(key, "");
    }

    public static void saveCache(Context context, String data, String key) {
        // commit writes synchronously, so a read right after sees the new text.
        prefs(context, Context.MODE_PRIVATE).edit().putString(key, data).commit();
    }

    public static void clearCache(Context context, String... keys) {
        SharedPreferences.Editor editor = prefs(context, Context.MODE_PRIVATE).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        // All keys go in one commit. With no keys it commits an unchanged file.
        editor.commit();
    }

    /** null when the text is no JSON array. */
    public static JSONArray toJsonArray(String data) {
        try {
            // readCache's default for a missing key is no JSON array either, so a page without a
            // cache gets null here.
            return new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Same as readCache. */
    public static String read(Context context, String key, int mode) {
        return readCache(context, key, mode);
    }

    public static void remove(Context context, String key) {
        clearCache(context, key);
    }

    public static JSONArray parseArray(String data) {
        return toJsonArray(data);
    }

    public static JSONArray parseJsonArray(String data) {
        return toJsonArray(data);
    }

    /** The cached text ("" when none), as readCache. */
    public static String getCache(Context context, String key, int mode) {
        return readCache(context, key, mode);
    }
}
