/*
 * Reads one commodity from JSON: name, logo, unit price, unit points and quantity, plus a string
 * array of labels and a list of BillAction objects. Null or missing scalars become "" or 0. A
 * null, missing or empty array leaves commodityLabels or actions null.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityItem extends BillBase {

    public String name;                 // 商品名称
    public String logo;                 // 商品logo URL
    public long unitPrice;              // 单价
    public long unitPoint;              // 单个道具积分点
    public int num;                     // 数量
    public String[] commodityLabels;
    public List actions;

    public CommodityItem(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {
            name = (jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
            logo = (jsonObject.isNull("logo") ? "" : jsonObject.optString("logo"));
            unitPrice = (jsonObject.isNull("unitPrice") ? 0 : jsonObject.optLong("unitPrice"));
            unitPoint = (jsonObject.isNull("unitPoint") ? 0 : jsonObject.optLong("unitPoint"));
            num = (jsonObject.isNull("num") ? 0 : jsonObject.optInt("num"));


            JSONArray ja = jsonObject.isNull("commodityLabel") ? null : jsonObject.optJSONArray("commodityLabel");

            if (ja != null && ja.length() > 0) {

                // Label slots are filled in array order, and a null element becomes "", so ["a",
                // null] gives {"a", ""}.
                commodityLabels = new String[ja.length()];

                int size = ja.length();
                for (int i = 0; i < size; i++) {
                    commodityLabels[i] = (ja.isNull(i) ? "" : ja.optString(i));
                }
            }


            JSONArray actionArr = jsonObject.isNull("action") ? null : jsonObject.optJSONArray("action");

            if (actionArr != null && actionArr.length() > 0) {

                actions = new ArrayList();

                int size = actionArr.length();
                for (int i = 0; i < size; i++) {
                    // An action element that is not a JSON object makes getJSONObject throw
                    // JSONException, which ends the whole constructor.
                    BillAction billAction = new BillAction(actionArr.getJSONObject(i));
                    actions.add(billAction);
                }
            }
        }
    }
}
