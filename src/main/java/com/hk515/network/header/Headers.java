package com.hk515.network.header;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求头集合。Request 把每一项作为 cookie 发送（见 Request.applyCookies）。
 */
public class Headers {

    /**
     * The map is public, so code that writes to it directly skips the null checks in put.
     */
    public ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();

    /**
     * A null name or value is dropped, since ConcurrentHashMap rejects nulls.
     */
    public void put(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    /**
     * A null or empty source is ignored. On duplicate names, the source's entry wins.
     */
    public void putAll(Headers source) {
        if (source != null && source.headers != null && !source.headers.isEmpty()) {
            // Entries are copied; later changes to source do not show up here.
            headers.putAll(source.headers);
        }
    }
}
