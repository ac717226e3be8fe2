/*
 * Base class for native plugins. initialize stores the host interface and the web view, execute or
 * executeForData handle calls from JS, and the lifecycle hooks receive host events. Every method
 * has a default that either does nothing or returns false, an empty string or null, so subclasses
 * override only what they need.
 */
package com.valvabex.cordova;

import android.content.Intent;

import org.json.JSONArray;

/**
 * 原生插件基类：JS 通过 service 名调用 {@link #execute}（异步，结果经 PluginCallback 返回）
 * 或 {@link #executeForData}（同步返回字符串）。
 */
public abstract class ActivityResultCallback {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    /**
     * Call this before execute, because subclasses reach the host and the page through these
     * fields.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /**
     * @return false 表示不支持该 action
     */
    public boolean execute(String action, JSONArray args, PluginCallback callback) {
        return false;
    }

    public String executeForData(String action, JSONArray args) {
        return "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    /**
     * @return 非 null 时停止继续分发
     */
    public Object onMessage(String id, Object data) {
        return null;
    }
}
