/*
 * A WebView for hybrid pages that turns on scripting and storage, owns a plugin manager, and
 * passes host lifecycle events to both the page and the plugins. For pause, resume and destroy,
 * the page's document event fires before the plugin manager is told. Plugin results come back
 * through sendPluginResult, which posts a callback script onto the view's thread. showWebPage
 * loads allowed URLs here and hands other URLs to an outside app.
 */
package com.valvabex.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvabex.hybridframe.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 混合页面的 WebView：带插件表（{@link PluginManager}），负责生命周期事件和插件结果回传。
 * JS 调原生走 {@link CordovaChromeClient} 的 prompt 通道。
 */
public class CordovaWebView extends WebView {
    private static final String TAG = "CordovaWebView";

    public PluginManager pluginManager;
    private CordovaInterface cordova;
    private CordovaChromeClient chromeClient;
    private CordovaWebViewClient viewClient;

    public CordovaWebView(Context context) {
        super(context);
        // The host interface is taken only from a context that implements it. Otherwise it stays
        // null, and the plugin manager is built with null.
        if (context instanceof CordovaInterface) {
            cordova = (CordovaInterface) context;
        }
        setup();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setup() {
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // The plugin manager is built here, so every view constructed through this constructor has
        // one.
        pluginManager = new PluginManager(this, cordova);
    }

    public CordovaInterface getCordova() {
        return cordova;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Keeps a typed reference only when the client is the framework's own type, but installs
        // any client either way.
        if (client instanceof CordovaWebViewClient) {
            viewClient = (CordovaWebViewClient) client;
        }
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof CordovaChromeClient) {
            chromeClient = (CordovaChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    public CordovaChromeClient getCordovaChromeClient() {
        return chromeClient;
    }

    public CordovaWebViewClient getCordovaWebViewClient() {
        return viewClient;
    }

    /**
     * 把插件结果交给页面：cordova.callbackFromNative(callbackId, ...)
     */
    public void sendPluginResult(PluginResult result, String callbackId) {
        // Nothing is sent when there is no callback id or when the status is NO_RESULT.
        if (callbackId == null || callbackId.length() == 0 || result.getStatus() == PluginResult.Status.NO_RESULT) {
            return;
        }
        final String js = "javascript:" + result.toCallbackJs(callbackId);
        // Posting runs loadUrl on the view's thread, so a plugin may call this method from a
        // worker thread.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }

    public Object postMessage(String id, Object data) {
        // Returns null when there is no plugin manager.
        return pluginManager == null ? null : pluginManager.postMessage(id, data);
    }

    private void fireDocumentEvent(String event) {
        // Runs cordova.fireDocumentEvent in the page. The callers here pass only the fixed names
        // pause, resume and destroy.
        loadUrl("javascript:cordova.fireDocumentEvent('" + event + "');");
    }

    public void handlePause(boolean keepRunning) {
        Logger.debug(TAG, "handlePause");
        fireDocumentEvent("pause");
        pluginManager.onPause(keepRunning);
        // When keepRunning is false, the WebView's JavaScript timers are paused. pauseTimers
        // applies to all WebViews in the process, not only this one.
        if (!keepRunning) {
            pauseTimers();
        }
    }

    public void handleResume(boolean keepRunning) {
        Logger.debug(TAG, "handleResume");
        fireDocumentEvent("resume");
        pluginManager.onResume(keepRunning);
        // Timers are resumed on every resume, whether or not the matching pause stopped them.
        resumeTimers();
    }

    public void handleDestroy() {
        fireDocumentEvent("destroy");
        pluginManager.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        pluginManager.onNewIntent(intent);
    }

    public void handleConfigurationChanged() {
        // Plugins receive the current Configuration object under the id onConfigurationChanged.
        postMessage("onConfigurationChanged", getResources().getConfiguration());
    }

    /**
     * @param openExternal true 时交给系统浏览器
     * @param clearHistory true 时载入后清除历史
     */
    public void showWebPage(String url, boolean openExternal, boolean clearHistory) {
        // An allowed URL loads in this view, and the history is cleared first when requested.
        if (!openExternal && CordovaUtils.isAllowedUrl(url)) {
            if (clearHistory) {
                clearHistory();
            }
            loadUrl(url);
            return;
        }
        // The code reaches an external app both when one is requested and when the URL is not
        // allowed. Only the refused case is logged.
        if (!openExternal) {
            Logger.warn(TAG, "showWebPage: url not allowed " + url);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The NEW_TASK flag lets the view's context start the activity even when that context
            // is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // If no app can open the URL, the failure is logged and otherwise ignored.
            Logger.error(TAG, "no activity for " + url);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll change sends the new and old offsets, under the keys l, t, oldl and oldt, to
        // the plugin manager as onScrollChanged.
        JSONObject data = new JSONObject();
        try {
            data.put("l", l);
            data.put("t", t);
            data.put("oldl", oldl);
            data.put("oldt", oldt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postMessage("onScrollChanged", data);
    }
}
