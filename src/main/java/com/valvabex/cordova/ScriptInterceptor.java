/*
 * Keeps one process-wide list of handlers, guarded by the class lock, that get the first look at
 * scripts issued from native code.
 */
package com.valvabex.cordova;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生界面（如假标题栏的返回键）要发给页面的 JS 先经过这里，已注册的处理者可以接管。
 */
public class ScriptInterceptor {

    public interface Handler {
        /** @return true 表示已处理，不再发给页面 */
        boolean onScript(String js);
    }

    private static final List<Handler> handlers = new ArrayList<Handler>();

    public static synchronized void register(Handler handler) {
        // Null and an already registered handler (compared by equals) are ignored.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregister(Handler handler) {
        handlers.remove(handler);
    }

    public static synchronized boolean intercept(String js) {
        // Walks from the newest handler back, so the most recently registered one decides first;
        // handlers run while the lock is held.
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (handlers.get(i).onScript(js)) {
                return true;
            }
        }
        return false;
    }
}
