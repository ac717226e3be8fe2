/*
 * Reads name, orderNo and the main flag from JSON. Null or missing keys give "" or false, and a
 * null object leaves every field at its default.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import org.json.JSONObject;

public class OrderPartner extends BillBase {
    public String name;
    public String orderNo;
    public boolean main;

    public OrderPartner(JSONObject jsonObject) {

        if (jsonObject != null) {
            name = (jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
            orderNo = (jsonObject.isNull("orderNo") ? "" : jsonObject.optString("orderNo"));
            main = (jsonObject.isNull("main") ? false : jsonObject.optBoolean("main"));
        }

    }
}
