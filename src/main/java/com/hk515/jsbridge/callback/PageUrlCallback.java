/*
 * Receives each http or https URL the page navigates to.
 */
package com.hk515.jsbridge.callback;

import android.webkit.WebView;

/**
 * 页面url回调
 */

public interface PageUrlCallback {

    void onCallBack(WebView webView, String url);
}
