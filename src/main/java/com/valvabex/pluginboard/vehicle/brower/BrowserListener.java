package com.valvabex.pluginboard.vehicle.brower;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * 插件内置浏览器（{@link BrowserPage}）回调插件桥的接口
 */
public interface BrowserListener {

    /**
     * 处理 pafuplugin:// 等特殊网址
     *
     * @param callbackId 页面结果回调的 JS 函数名
     * @param failUrl    失败时重新打开的网址
     * @return true 表示已处理
     */
    boolean shouldOverrideUrlLoading(Activity activity, WebView webView, String url, String callbackId, String failUrl);

    /** 页面校验结束；未通过时结束插件 */
    void onVerifyFinished(boolean passed);

    /** 加到浏览器请求上的附加信息 */
    String getExtraInfo();

    /** 把会话 Cookie 同步给浏览器 */
    void syncCookies();

    /**
     * needToken and cookieDomain decide how the session is passed to the launched plugin.
     */
    void launchPlugin(Context context, boolean needToken, String cookieDomain);

    /** 显示插件载入框 */
    void openDialog();

    /**
     * Registers on the shared session so the listener gets plugin events.
     */
    void registerTarget(Object listener);

    /**
     * With remove false the registration is kept.
     */
    void unregisterTarget(Object key, boolean remove);
}
