/*
 * Reads name, orderNo and the main flag from JSON, with null or missing keys read as "" or false.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import org.json.JSONObject;

public class OrderLink extends BillBase {

    public String name;
    public String orderNo;
    public boolean main;

    public OrderLink(JSONObject jsonObject) {

        if (jsonObject != null) {
            name = (jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
            orderNo = (jsonObject.isNull("orderNo") ? "" : jsonObject.optString("orderNo"));
            main = (jsonObject.isNull("main") ? false : jsonObject.optBoolean("main"));
        }
    }
}
