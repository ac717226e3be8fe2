/*
 * Stores and reads values in one private preferences file, picking the typed setter from the
 * runtime class of the value and the typed getter from the runtime class of the default. A key
 * must be read with a default of the type it was written with, because each typed getter reads
 * only its own kind of stored value.
 */
package com.dravelin.facelivedetection.db;

import android.content.Context;
import android.content.SharedPreferences;

/** 按默认值的类型存取 SharedPreferences 中的值。 */
public class SharedPreferencesUtils {
	private static final String FILE = "face_live_detect";

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor e = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
		if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			e.putFloat(key, (Float) value);
		} else {
			// Every other type, null and Double included, is stored as its String.valueOf text;
			// null becomes "null".
			e.putString(key, String.valueOf(value));
		}
		// apply updates memory at once and writes to disk in the background, so a get right after
		// already sees the value.
		e.apply();
	}

	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		// Same fallback on read: a Double default 1.5 reads back a String, defaulting to "1.5".
		return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
	}
}
