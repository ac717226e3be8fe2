/*
 * Receives every page title reported to ProgressChromeClient.
 */
package com.hk515.jsbridge.callback;

import android.webkit.WebView;

/**
 * 页面title回调
 */
public interface TitleCallback {

    void onCallBack(WebView webView, String title);
}
