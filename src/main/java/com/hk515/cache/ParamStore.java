/*
 * Thread-safe store of request parameters by name, backed by a ConcurrentHashMap. put and putAll
 * skip null input. getValues hands out the live map itself, so callers see and change the stored
 * entries directly.
 */
package com.hk515.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParamStore {

    private ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public ParamStore() {
    }

    /**
     * 存放请求参数
     *
     * @param name 参数名
     * @param value 参数值
     */
    public void put(String name, String value) {
        // ConcurrentHashMap rejects null keys and values, so a null name or value is dropped here
        // instead of throwing.
        if (name == null || value == null) {
            return;
        }
        values.put(name, value);
    }

    public void putAll(Map<String, Object> params) {
        if (params == null || params == null || params.isEmpty()) {
            return;
        }
        values.putAll(params);
    }

    /**
     * 请求参数
     *
     * @return
     */
    public ConcurrentHashMap<String, Object> getValues() {
        return values;
    }
}
