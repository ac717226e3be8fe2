/*
 * Holds one action read from JSON: name, url, tokenType and contentClass. Each null or missing key
 * becomes an empty string; a null object leaves all four fields null.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import org.json.JSONObject;

public class BillAction extends BillBase {

    public String name;
    public String url;
    public String tokenType;
    public String contentClass;

    public BillAction(JSONObject jsonObject) {

        if (jsonObject != null) {
            name = (jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
            url = (jsonObject.isNull("url") ? "" : jsonObject.optString("url"));
            tokenType = (jsonObject.isNull("tokenType") ? "" : jsonObject.optString("tokenType"));
            contentClass = (jsonObject.isNull("contentClass") ? "" : jsonObject.optString("contentClass"));
        }

    }
}
