/*
 * Request type with no extra fields whose buildJson returns null instead of a body.
 */
package com.hk515.b.request;

import android.content.Context;

import org.json.JSONObject;

public class PlainRequest extends BaseRequest<PlainRequest> {

    @Override
    public JSONObject buildJson(Context context) {
        return null;
    }
}
