package com.hk515.patient.net;

import android.content.Context;

import com.hk515.patient.common.baseModule.request.JsonCallback;

import java.util.Map;

/**
 * The middle version's request entry under its other package name; hands on to
 * com.hk515.patient.http.HttpClient.
 */
public class HttpClient {

    private final com.hk515.patient.http.HttpClient client;

    private HttpClient(Context context) {
        client = com.hk515.patient.http.HttpClient.getInstance(context);
    }

    /**
     * Each call returns a new wrapper. All wrappers share whatever the wrapped getInstance returns
     * for the context.
     */
    public static HttpClient getInstance(Context context) {
        return new HttpClient(context);
    }

    public void request(String path, String tag, Map<String, Object> params, boolean toastErrors,
                        Context context, JsonCallback callback) {
        client.request(path, tag, params, toastErrors, context, callback);
    }

    /** errorDialog: a failure message is shown in a dialog instead of a toast. */
    public void request(String path, boolean errorDialog, Map<String, Object> params, boolean toastErrors,
                        Context context, JsonCallback callback) {
        client.request(path, errorDialog, params, toastErrors, context, callback);
    }

    /** A paged request (the page window travels in the parameters). */
    public void requestPage(String path, boolean errorDialog, Map<String, Object> params, boolean cached,
                            boolean toastErrors, Context context, JsonCallback callback) {
        // Forwards to the wrapped client's overload that takes cached. The page window is whatever
        // params carry.
        client.request(path, errorDialog, params, cached, toastErrors, context, callback);
    }

    /** A request whose callback also reads the reply's message. */
    public void requestWithMessage(String path, String tag, Map<String, Object> params, boolean toastErrors,
                                   Context context, JsonCallback callback) {
        // Forwards exactly as request(path, tag, …) does, so any difference lies only in the
        // callback given.
        client.request(path, tag, params, toastErrors, context, callback);
    }
}
