/*
 * Keeps one process-wide static map of objects: putting under an existing key replaces the old
 * value, and reading an absent key yields null.
 */
package com.valvabex.hybridframe.base;

import java.util.HashMap;
import java.util.Map;

public class Cache {

    private static Map<String, Object> objectCache = new HashMap<>();

    public static void setCache_object(String key, Object obj) {
        objectCache.put(key, obj);
    }

    public static Object getCache_object(String key) {
        return objectCache.get(key);
    }

}
