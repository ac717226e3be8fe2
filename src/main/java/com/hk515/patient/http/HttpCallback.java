package com.hk515.patient.http;

import com.hk515.patient.common.baseModule.request.JsonCallbackWithData;

import org.json.JSONObject;

/**
 * Reply handler of the middle version's HttpClient. A reply with code 0 reaches
 * onSuccessWithData(data, whole reply, msg); a business error reaches onSuccess(reply or null,
 * msg) and a transport error onError(msg), both after the request layer's own toast.
 */
public abstract class HttpCallback implements JsonCallbackWithData {

    /**
     * Empty default, so a subclass handling only successful replies need not override this.
     */
    @Override
    public void onSuccess(JSONObject data, String msg) {
    }

    /**
     * Also empty: a transport error is otherwise ignored here.
     */
    @Override
    public void onError(String msg) {
    }
}
