/*
 * Reads an order's name, orderType, orderNo and main flag from JSON. Null or missing keys give ""
 * or false, and a null object leaves the strings null and main false.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import org.json.JSONObject;

public class OrderDetail extends BillBase {

    public String name;                 //订单名称
    public String orderType;            //订单类型
    public String orderNo;              //订单号
    public boolean main;

    public OrderDetail(JSONObject jsonObject) {

        if (jsonObject != null) {
            name = (jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
            orderType = (jsonObject.isNull("orderType") ? "" : jsonObject.optString("orderType"));
            orderNo = (jsonObject.isNull("orderNo") ? "" : jsonObject.optString("orderNo"));
            main = (jsonObject.isNull("main") ? false : jsonObject.optBoolean("main"));
        }
    }
}
