/*
 * Lets ExclusionTools decide, on the key "page:" plus pageId, whether a request is dropped.
 */
package com.valvabex.cordova;

/**
 * 过滤短时间内重复的页面请求（同一 pageId 800ms 内只处理一次）
 */
public class PageRequestFilter {

    public static boolean shouldIgnore(String pageId) {
        // Null or empty ids are never filtered.
        if (pageId == null || pageId.length() == 0) {
            return false;
        }
        return ExclusionTools.checkExclusion("page:" + pageId);
    }
}
