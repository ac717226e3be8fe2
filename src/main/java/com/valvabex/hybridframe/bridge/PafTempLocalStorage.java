/*
 * Keeps key/value pairs in memory only, offering the same calls as the SQLite-backed storage;
 * key() relies on the LinkedHashMap's insertion order.
 */
package com.valvabex.hybridframe.bridge;

import android.webkit.JavascriptInterface;

import com.valvabex.hybridframe.base.LOG;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PafTempLocalStorage {

	private HashMap<String, String> mMap = null;

	public PafTempLocalStorage() {
		mMap = new LinkedHashMap<String, String>();
	}

	public String getItem(String key) {
		return mMap.get(key);
	}

	@JavascriptInterface
	public void setItem(String key, String value) {
		mMap.put(key, value);
	}

	public void removeItem(String key) {
		mMap.remove(key);
	}

	public void clear() {
		mMap.clear();
	}

	public String key(String index) {

		String value = "";
		try {
			int idx = Integer.valueOf(index);
			Collection<String> values = mMap.keySet();
			Iterator<String> iterator = values.iterator();

			// Skips idx keys so that next() returns the key at that position; for keys a, b, c and
			// index "2" it skips a and b and returns c. A non-numeric or out-of-range index throws
			// inside the try, and the result stays "".
			while (iterator.hasNext() && --idx >= 0) {
				iterator.next();
			}

			value = iterator.next();

			LOG.d(PafTempLocalStorage.class.getSimpleName(), "index " + index + ", value : " + value);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
