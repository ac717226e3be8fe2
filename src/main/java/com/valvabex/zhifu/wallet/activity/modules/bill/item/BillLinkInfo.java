/*
 * Reads a link entry from JSON: name, highlight flag, text, url, tokenType and contentClass. Null
 * or missing keys become "" for strings and false for highlight; a null object leaves the strings
 * null and highlight false.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import org.json.JSONObject;

public class BillLinkInfo extends BillBase {

    public String name;
    public boolean highlight;
    public String text;
    public String url;
    public String tokenType;
    public String contentClass;

    public BillLinkInfo(JSONObject jsonObject) {

        if (jsonObject != null) {

            name = (jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
            // optBoolean also accepts the strings "true" and "false" in any letter case.
            highlight = (jsonObject.isNull("highlight") ? false : jsonObject.optBoolean("highlight"));
            text = (jsonObject.isNull("text") ? "" : jsonObject.optString("text"));
            url = (jsonObject.isNull("url") ? "" : jsonObject.optString("url"));
            tokenType = (jsonObject.isNull("tokenType") ? "" : jsonObject.optString("tokenType"));
            contentClass = (jsonObject.isNull("contentClass") ? "" : jsonObject.optString("contentClass"));
        }
    }

}
