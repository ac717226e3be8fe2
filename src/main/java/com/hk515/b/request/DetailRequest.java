/*
 * A request type whose product alias and pay type have getters but no setters, and whose buildJson
 * returns null instead of a body.
 */
package com.hk515.b.request;

import android.content.Context;

import org.json.JSONObject;

public class DetailRequest extends BaseRequest<DetailRequest> {

    private String productAlias;
    private String payType;

    public String getProductAlias() {
        return productAlias;
    }

    public String getPayType() {
        return payType;
    }

    @Override
    public JSONObject buildJson(Context context) {
        return null;
    }
}
