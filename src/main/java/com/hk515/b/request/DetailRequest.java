/*
 * Request type whose detail fields have getters but no setters, so they stay null, and whose
 * buildJson returns null rather than a body.
 */
package com.hk515.b.request;

import android.content.Context;

import org.json.JSONObject;

public class DetailRequest extends BaseRequest<DetailRequest> {

    private String detailId;
    private String detailName;

    public String getDetailId() {
        return detailId;
    }

    public String getDetailName() {
        return detailName;
    }

    @Override
    public JSONObject buildJson(Context context) {
        return null;
    }
}
