/*
 * Routes WebView navigations and reports page events to the hybrid host. Dial, message and mail
 * links, plus any non-javascript: address that CordovaUtils.isAllowedUrl rejects, are handed to
 * the system as ACTION_VIEW intents instead of loading here. Page start, finish and error events
 * are posted to the CordovaWebView, and page finish is also reported to a LightCordovaActivity
 * host. appView is only stored and swapped by setWebView; the callbacks act on the WebView passed
 * to them.
 */
package com.valvabex.cordova;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvabex.hybridframe.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 混合页面的 WebViewClient：页面加载进度、错误交给宿主；非白名单网址和 tel:/sms:/mailto: 交给系统。
 */
public class CordovaWebViewClient extends WebViewClient {
    private static final String TAG = "CordovaWebViewClient";

    protected CordovaInterface cordova;
    protected CordovaWebView appView;
    /** 插件目录的 file:// 地址，以 / 结尾 */
    protected final String baseUrl;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view, String baseUrl) {
        this.cordova = cordova;
        this.appView = view;
        this.baseUrl = baseUrl;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // javascript: addresses skip the allow-list check and load in place; for example, an https
        // address that isAllowedUrl rejects opens in another app instead.
        if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")
                || (!url.startsWith("javascript:") && !CordovaUtils.isAllowedUrl(url))) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                cordova.getActivity().startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                Logger.error(TAG, "no activity for " + url);
            }
            // Returns true even when no app takes the intent, so a blocked address is never loaded
            // in this WebView.
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (view instanceof CordovaWebView) {
            ((CordovaWebView) view).postMessage("onPageStarted", url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (cordova instanceof LightCordovaActivity) {
            ((LightCordovaActivity) cordova).onPageFinished(url, view.getTitle());
        }
        if (view instanceof CordovaWebView) {
            ((CordovaWebView) view).postMessage("onPageFinished", url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", errorCode);
            data.put("description", description);
            data.put("url", failingUrl);
        } catch (JSONException e) {
            // After a failure here the partly filled object is still sent.
            e.printStackTrace();
        }
        // Sent to at most one receiver: the CordovaWebView if the view is one, otherwise the host.
        if (view instanceof CordovaWebView) {
            ((CordovaWebView) view).postMessage("onReceivedError", data);
        } else if (cordova != null) {
            cordova.onMessage("onReceivedError", data);
        }
    }
}
