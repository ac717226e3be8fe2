package com.hk515.net;

import android.content.Context;

import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * The oldest version's HttpClient: hands on to the middle version's com.hk515.patient.http.HttpClient
 * (same base URL and {code,msg,data} reply). post returns the request in flight; once cancelled,
 * its reply no longer reaches the callback.
 */
public class HttpClient {

    private final Context context;

    private HttpClient(Context context) {
        this.context = context;
    }

    public static HttpClient getInstance(Context context) {
        // Every call builds a new instance; nothing is cached.
        return new HttpClient(context);
    }

    public void request(String path, String tag, Map<String, Object> params, boolean toastErrors,
                        Context context, JsonCallback callback) {
        // The middle client is obtained with the context stored at getInstance. The context
        // argument is passed on separately as the calling page.
        com.hk515.patient.http.HttpClient.getInstance(this.context).request(path, tag, params, toastErrors, context, callback);
    }

    /** Posts from the calling page; failures are shown by the request layer, then passed on. */
    public NetworkRequest post(String path, String tag, Map<String, Object> params, final JsonCallback callback) {
        // Every callback below checks this first, so a cancelled request delivers nothing, not
        // even onError.
        final NetworkRequest request = new NetworkRequest();
        // A null tag is passed on as an empty string.
        request(path, tag == null ? "" : tag, params, true, context, new HttpCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                if (!request.isCancelled()) {
                    // callback is used without a null check, so post needs a non-null callback.
                    callback.onSuccessWithData(data, raw, msg);
                }
            }

            @Override
            public void onSuccess(JSONObject data, String msg) {
                if (!request.isCancelled()) {
                    callback.onSuccess(data, msg);
                }
            }

            @Override
            public void onError(String msg) {
                if (!request.isCancelled()) {
                    callback.onError(msg);
                }
            }
        });
        return request;
    }
}
