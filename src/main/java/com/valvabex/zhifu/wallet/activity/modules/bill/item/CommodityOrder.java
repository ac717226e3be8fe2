/*
 * Reads an order of commodities from JSON: the evaluation URL, tokenType and contentClass strings,
 * plus a list of CommodityItem objects built from "commodityItem". Null or missing strings become
 * "", and commodityItems stays null when the array is missing or empty.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityOrder extends BillBase {

    public String evaluationUrl;
    public String tokenType;
    public String contentClass;
    public List commodityItems;

    public CommodityOrder(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {
            evaluationUrl = (jsonObject.isNull("evaluationUrl") ? "" : jsonObject.optString("evaluationUrl"));
            tokenType = (jsonObject.isNull("tokenType") ? "" : jsonObject.optString("tokenType"));
            contentClass = (jsonObject.isNull("contentClass") ? "" : jsonObject.optString("contentClass"));


            JSONArray ja = jsonObject.isNull("commodityItem") ? null : jsonObject.optJSONArray("commodityItem");

            if (ja != null && ja.length() > 0) {

                commodityItems = new ArrayList();

                int size = ja.length();
                for (int i = 0; i < size; i++) {
                    // Each element must be a JSON object. A JSONException from it, or from a
                    // nested CommodityItem, propagates out of this constructor.
                    CommodityItem commodityItem = new CommodityItem(ja.getJSONObject(i));
                    commodityItems.add(commodityItem);
                }
            }
        }
    }
}
