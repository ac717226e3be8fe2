/*
 * Holds one marker's time and text read from JSON, with null or missing keys read as "". type is
 * not read here; BillMarkerInfo copies its group's type into it.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import org.json.JSONObject;

/**
 * 账单标记
 */

public class BillMarker extends BillBase {

    public String time;         // 标记时间
    public String text;         // 标记文本
    public String type;         // 所属标记组的类型

    public BillMarker(JSONObject jsonObject) {

        if (jsonObject != null) {
            time = (jsonObject.isNull("time") ? "" : jsonObject.optString("time"));
            text = (jsonObject.isNull("text") ? "" : jsonObject.optString("text"));
        }
    }
}
