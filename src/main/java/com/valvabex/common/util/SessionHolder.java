package com.valvabex.common.util;

/**
 * 最近一次取Token时服务端返回的会话（JSON，含 sessionId），插件浏览器同步 Cookie 时使用
 */
public class SessionHolder {
    /**
     * Volatile for reads across threads; null until a token call stores a session.
     */
    public static volatile String sessionJson;
}
