package com.hk515.net;

import android.content.Context;

import com.android.volley.Response;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;

import org.json.JSONObject;

import java.util.Map;

/**
 * The oldest version's request entry: posts the parameters to an old API path through the middle
 * version's HttpClient (pageCode, the calling page's code, tags the request). A reply with code 0
 * hands its data object to the listener; a failure is shown by the request layer. The returned
 * NetworkRequest, once cancelled, drops the reply.
 */
public class ApiClient {

    private final Context context;

    private ApiClient(Context context) {
        this.context = context;
    }

    public static ApiClient getInstance(Context context) {
        // Every call builds a new instance; nothing is cached.
        return new ApiClient(context);
    }

    public NetworkRequest request(String path, String pageCode, Map<String, Object> params,
                                  final Response.Listener<JSONObject> listener) {
        // Created before the call so that both callbacks below can check it. The caller cancels it
        // to stop the reply.
        final NetworkRequest request = new NetworkRequest();
        // toastErrors is true, so the request layer shows a failure even when the listener cannot
        // hear of it.
        HttpClient.getInstance(context).request(path, pageCode, params, true, context, new HttpCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                if (!request.isCancelled() && listener != null) {
                    // A reply without a data object still reaches the listener, as an empty
                    // object, so listeners need no null check.
                    listener.onResponse(data == null ? new JSONObject() : data);
                }
            }

            // A listener that is also a Response.ErrorListener hears of a failed request.
            @Override
            public void onError(String msg) {
                if (!request.isCancelled() && listener instanceof Response.ErrorListener) {
                    ((Response.ErrorListener) listener).onErrorResponse(new com.android.volley.VolleyError(msg));
                }
            }
        });
        return request;
    }

    public NetworkRequest request(String path, String pageCode, Response.Listener<JSONObject> listener) {
        return request(path, pageCode, null, listener);
    }

    public NetworkRequest requestWithoutParams(String path, String pageCode, Response.Listener<JSONObject> listener) {
        // Same as the three-argument request: params is null either way.
        return request(path, pageCode, null, listener);
    }
}
