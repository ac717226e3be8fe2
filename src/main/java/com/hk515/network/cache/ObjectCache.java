/*
 * Request parameters keyed by name, sent as JSON, query or multipart fields; both putAll overloads
 * copy entries in, overwriting equal keys, and skip null or empty input.
 */
package com.hk515.network.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectCache {

    public ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public void putAll(ObjectCache cache) {
        if (cache != null && cache.values != null && !cache.values.isEmpty()) {
            values.putAll(cache.values);
        }
    }

    public void putAll(Map<String, Object> map) {
        if (map != null && map != null && !map.isEmpty()) {
            values.putAll(map);
        }
    }

}
