/*
 * Sends a handler's result back to the page by loading a javascript: URL that calls
 * HKJSBridge.onFinish with the stored callback id and the JSON text. The WebView is held weakly
 * and the load is posted to the main looper, so sendResult may be called from any thread.
 */
package com.hk515.jsbridge.callback;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * js回调android
 */


public class JsCallback {

    private String callbackId;

    private WeakReference<WebView> webViewRef;


    private Handler handler = new Handler(Looper.getMainLooper());

    public JsCallback(WebView webView, String callbackId) {
        this.webViewRef = new WeakReference<WebView>(webView);
        this.callbackId = callbackId;
    }

    public void sendResult(JSONObject json) {
        String tempJson = "";
        try {
            tempJson = String.valueOf(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: id "12345" and {"a":1} give "javascript:HKJSBridge.onFinish('12345',
        // {"a":1});"; a null json is written as null.
        final String script = String.format("javascript:HKJSBridge.onFinish('%s', %s);", callbackId, tempJson);
        // If the WebView has already been collected, the result is dropped without notice.
        if (webViewRef != null && webViewRef.get() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                   webViewRef.get().loadUrl(script);
                }
            });
        }
    }
}
