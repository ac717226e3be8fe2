package com.valvabex.base.util;

/**
 * 插件最近一次通过 pb_setCookie 写入 Cookie 的域（域名+路径）
 */
public class CookieState {
    /**
     * Volatile so a write on one thread is seen on others; null until the first pb_setCookie.
     */
    public static volatile String domain;
}
