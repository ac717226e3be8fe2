package com.hk515.patient.network;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * One request of the middle version's RequestManager: its parameters, its reply handler and how
 * it shows loading (a loading message over the screen, or the status views of a parent view).
 */
public class RequestBuilder {

    /**
     * Read directly by RequestManager in this package. Every setter returns this for chaining.
     */
    Context context;
    Map<String, Object> params;
    ResponseCallback callback;
    String loadingMessage;
    View parentView;

    public RequestBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public RequestBuilder setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder setCallback(ResponseCallback callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
        return this;
    }

    public RequestBuilder setParentView(View parentView) {
        this.parentView = parentView;
        return this;
    }

    /**
     * These aliases set the same fields as setLoadingMessage and setParentView, so the last of
     * either call wins.
     */
    public RequestBuilder setLoadingText(String loadingText) {
        return setLoadingMessage(loadingText);
    }

    public RequestBuilder setLoadingView(View loadingView) {
        return setParentView(loadingView);
    }
}
