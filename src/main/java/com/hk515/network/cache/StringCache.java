/*
 * String pairs that Request sends as form fields; putAll copies another cache's entries in,
 * overwriting equal keys, and skips null or empty input.
 */
package com.hk515.network.cache;

import java.util.concurrent.ConcurrentHashMap;

public class StringCache {

    public ConcurrentHashMap<String, String> strings = new ConcurrentHashMap<>();

    public void putAll(StringCache cache) {
        if (cache != null && cache.strings != null && !cache.strings.isEmpty()) {
            strings.putAll(cache.strings);
        }
    }

}
