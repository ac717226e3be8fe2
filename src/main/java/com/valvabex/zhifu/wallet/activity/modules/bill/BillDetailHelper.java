/*
 * Turns a bill-detail JSON response into display items and opens bill web pages. parseItems walks
 * the "controllers" array and, for each entry, picks the first recognised key in a fixed priority
 * order and wraps that key's object in the matching item class. parseBillInfo wraps the whole
 * response in BillInfo. openBillWebPage packs a URL and credentials into a nested Bundle and
 * launches WebWltActivity. The class keeps no state, and NewBillDetailActivity calls both parse
 * methods on the same response object.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillBase;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillCard;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillInfo;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillLinkInfo;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillMarkerInfo;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillRow;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillSection;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillSummary;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.CommodityOrder;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.OrderDetail;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.OrderLink;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.OrderPartner;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.RefundInfo;
import com.valvabex.zhifu.wallet.activity.modules.webtool.WebWltActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailHelper
{
    /**
     * Returns a raw List of BillBase items in the same order as the controllers array. A null
     * object, a missing or null "controllers" key, or an empty array all give an empty list, never
     * null. It throws JSONException when an array element is not a JSON object, because
     * getJSONObject is used rather than an opt method.
     */
    public static List parseItems(JSONObject object) throws JSONException
    {
        List itemsList = new ArrayList();

        if (object != null) {
            JSONArray controllers = null;
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // leaves controllers null and skips the loop.
            if (!object.isNull("controllers")) {
                controllers = object.optJSONArray("controllers");
            }

            if (controllers != null && controllers.length() > 0) {
                int size = controllers.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject controller = controllers.getJSONObject(i);
                    if (controller != null)
                    {
                        BillBase baseItem = null;
                        // Only the first matching key in this else-if chain counts, so a
                        // controller holding both "text" and "jump" yields just a BillRow. "vBar"
                        // and "code" match but build nothing, and because they match first, later
                        // keys in that controller are never checked.
                        if (!controller.isNull("hBar")) {
                            baseItem = new BillMarkerInfo(controller.optJSONObject("hBar"));
                        } else if (!controller.isNull("vBar")) {
                            // no item for this controller
                        } else if (!controller.isNull("mutiText")) {
                            baseItem = new BillSection(controller.optJSONObject("mutiText"));
                        } else if (!controller.isNull("text")) {
                            baseItem = new BillRow(controller.optJSONObject("text"));

                        } else if (!controller.isNull("jump")) {
                            baseItem = new BillLinkInfo(controller.optJSONObject("jump"));

                        } else if (!controller.isNull("refund")) {
                            baseItem = new RefundInfo(controller.optJSONObject("refund"));
                        } else if (!controller.isNull("payButton")) {
                            OrderDetail payInfo = new OrderDetail(controller.optJSONObject("payButton"));
                            baseItem = payInfo;
                        } else if (!controller.isNull("code")) {
                            // no item for this controller
                        } else if (!controller.isNull("titleText")) {
                            baseItem = new BillCard(controller
                                    .optJSONObject("titleText"));
                        } else if (!controller.isNull("cancelButton")) {
                            OrderLink cancelInfo = new OrderLink(
                                    controller.optJSONObject("cancelButton"));
                            baseItem = cancelInfo;
                        } else if (!controller.isNull("commodityInfo")) {
                            CommodityOrder commodityInfo = new CommodityOrder(controller
                                    .optJSONObject("commodityInfo"));

                            baseItem = commodityInfo;
                        } else if (!controller.isNull("blankLine")) {
                            // Only the presence of "blankLine" matters; the BillSummary is built
                            // without reading its value.
                            baseItem = new BillSummary();
                        }
                        else if (!controller.isNull("messageButton")) {
                            OrderPartner actionPageInfo = new OrderPartner(
                                    controller.optJSONObject("messageButton"));
                            baseItem = actionPageInfo;
                        }

                        // A controller with no recognised key, or with "vBar" or "code", reaches
                        // here with baseItem still null and adds nothing to the list.
                        if (baseItem != null)
                        {
                            itemsList.add(baseItem);
                        }
                    }
                }
            }
        }

        return itemsList;
    }

    /**
     * All field extraction happens in the BillInfo constructor; this call only passes the whole
     * response through.
     */
    public static BillInfo parseBillInfo(JSONObject json)
    {
        return new BillInfo(json);
    }

    /**
     * Does nothing when context is null or url is null or empty. The other strings are stored as
     * given, even when null.
     */
    public static void openBillWebPage(Context context, String url, String urlType, String title, String accessToken, String appId, String pluginId)
    {
        if ((context != null) && (!TextUtils.isEmpty(url))) {
            Intent intent = new Intent(context, WebWltActivity.class);

            Bundle bundle = new Bundle();

            bundle.putString("url", url);
            bundle.putString("urlType", urlType);

            // hasTitle is always true for pages opened from here.
            bundle.putBoolean("hasTitle", true);

            bundle.putString("accessTokenIntent", accessToken);
            bundle.putString("appIdIntent", appId);
            bundle.putString("pluginIntent", pluginId);

            // All extras go inside one Bundle under "bundleKey", so the receiving activity must
            // read that key before it can reach "url" and the credentials.
            intent.putExtra("bundleKey", bundle);
            context.startActivity(intent);
        }
    }
}
