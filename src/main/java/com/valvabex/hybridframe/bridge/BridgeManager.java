/*
 * Holds string values by string key in insertion order. setItem is the one method marked
 * @JavascriptInterface, so it is the one page script can call. getKey walks that order to find the
 * key at a zero-based position; for example, "1" gives the second key added.
 */
package com.valvabex.hybridframe.bridge;

import android.webkit.JavascriptInterface;

import com.valvabex.hybridframe.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class BridgeManager {
	/**
	 * A LinkedHashMap keeps keys in the order they were first added, and getKey's positional walk
	 * depends on that; putting an existing key again keeps its place.
	 */
	private HashMap map = new LinkedHashMap();
	
	public String getItem(String key) {
		return (String) map.get(key);
	}
	
	@JavascriptInterface
	public void setItem(String key, String value) {
		map.put(key, value);
	}


	public void removeItem(String key) {
		map.remove(key);
	}
	
	public void clear() {
		map.clear();
	}
	
	public String getKey(String index) {
		String key;
		try {
			int i = Integer.parseInt(index);
			Iterator ite = map.keySet().iterator();
			// skip the first i entries; an index out of range throws and yields ""
			while (ite.hasNext() && --i >= 0) {
				ite.next();
			}
			key = (String) ite.next();
			Logger.debug(BridgeManager.class.getSimpleName(), "index " + index + ", value : " + key);
		} catch (Exception e) {
			e.printStackTrace();
			key = "";
		}
		return key;
	}

}
