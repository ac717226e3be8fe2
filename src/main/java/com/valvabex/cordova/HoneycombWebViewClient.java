/*
 * Adds a sub-resource filter to CordovaWebViewClient: each request the WebView lets the client
 * intercept is checked against CordovaUtils.isAllowedUrl.
 */
package com.valvabex.cordova;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;

/**
 * API 11 起的 WebViewClient：页面内的子资源请求同样按白名单过滤，
 * 不允许的网址得到空响应。
 */
public class HoneycombWebViewClient extends CordovaWebViewClient {

    public HoneycombWebViewClient(CordovaInterface cordova, CordovaWebView view, String baseUrl) {
        super(cordova, view, baseUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Null and data: URLs are never blocked; returning null lets the WebView fetch the
        // resource normally.
        if (url != null && !url.startsWith("data:") && !CordovaUtils.isAllowedUrl(url)) {
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }
}
