/*
 * Process-wide static map that holds any value under a string key; get returns null for a key that
 * was never set.
 */
package com.valvabex.hybridframe.log;

import java.util.HashMap;
import java.util.Map;

public class ValueStore {
	private static Map store = new HashMap();
	public static void set(final String key, final Object value) {
		store.put(key, value);
	}

	public static Object get(final String key) {
		return store.get(key);
	}
}
