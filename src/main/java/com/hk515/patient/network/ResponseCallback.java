package com.hk515.patient.network;

import com.hk515.patient.common.baseModule.request.JsonCallbackWithData;

import org.json.JSONObject;

/**
 * Reply handler of the middle version's RequestManager: a reply with code 0 reaches
 * onSuccess(data, whole reply, msg), a business error onFailure(reply or null, msg) and a
 * transport error onError(msg).
 */
public abstract class ResponseCallback implements JsonCallbackWithData {

    public abstract void onSuccess(JSONObject data, JSONObject reply, String msg);

    public abstract void onFailure(JSONObject reply, String msg);

    @Override
    public abstract void onError(String msg);

    /**
     * The library's success-with-data call reaches onSuccess with the data part, the whole reply
     * and the message.
     */
    @Override
    public final void onSuccessWithData(JSONObject data, JSONObject reply, String msg) {
        onSuccess(data, reply, msg);
    }

    /**
     * The library's plain onSuccess is routed to onFailure. Both bridges are final, so subclasses
     * only implement the three abstract methods.
     */
    @Override
    public final void onSuccess(JSONObject reply, String msg) {
        onFailure(reply, msg);
    }
}
