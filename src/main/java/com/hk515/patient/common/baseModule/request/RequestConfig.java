/*
 * Holds what one request needs: path, tag, params or raw body, callbacks, an optional view and
 * activity, and behaviour flags. The caller fills it in and then passes it to an HttpManager
 * method, which sets the path and sends it. Ten setters return this so calls can be chained.
 * setCacheEnabled, setNeedLogin and setListener return void and end a chain. By default the tag
 * and error message are empty, loading is shown, login is needed, silent and cache are off, and
 * url, params, body and callbacks are null.
 */
package com.hk515.patient.common.baseModule.request;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @package com.hk515.patient.common.baseModule.request
 * @description 请求配置类
 */
public class RequestConfig {
    private String tag = "";
    private String url;//接口地址
    private String body;
    /**
     * 请求的参数
     */
    private Map<String, Object> params;
    /**
     * 请求的上下文
     */
    private WeakReference<Activity> activityRef;
    private JsonCallback callback;
    private DefaultHttpCallback listener;
    private View view;
    /**
     * 静默请求
     */
    private boolean silent = false;
    private String errorMessage = "";
    private boolean showLoading = true;
    private boolean cacheEnabled = false;
    private boolean needLogin = true;

    public String getTag() {
        return tag;
    }

    public RequestConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Overwrites any earlier path. HttpManager methods call this on the caller's object, so the
     * last of those methods called decides the URL.
     */
    public RequestConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public RequestConfig setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public String getBody() {
        return body;
    }

    /**
     * Stores a raw body string apart from the params map. Both can be set at once, since nothing
     * here makes them exclusive.
     */
    public RequestConfig setBody(String params) {
        this.body = params;
        return this;
    }

    public Activity getActivity() {
        // Returns null both when no activity was set and when the referenced activity has been
        // garbage-collected. The weak reference lets the config outlive a screen without keeping
        // it in memory.
        return this.activityRef != null && activityRef.get() != null ? activityRef.get() : null;
    }

    public RequestConfig setActivity(Activity activity) {
        // A null activity is still wrapped, and getActivity then reports it as null.
        this.activityRef = new WeakReference<>(activity);
        return this;
    }

    public JsonCallback getCallback() {
        return callback;
    }

    public RequestConfig setCallback(JsonCallback callback) {
        this.callback = callback;
        return this;
    }

    public boolean isSilent() {
        return silent;
    }

    public RequestConfig setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public View getView() {
        return view;
    }

    public RequestConfig setView(View view) {
        this.view = view;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 请求失败时，提示的错误信息
     */
    public RequestConfig setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public RequestConfig setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /**
     * 开启缓存
     *
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be used in the middle of a chain.
     * HttpManager.requestWithConfiguredUrl turns this on and leaves it on.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public DefaultHttpCallback getListener() {
        return listener;
    }

    public void setListener(DefaultHttpCallback listener) {
        this.listener = listener;
    }
}
