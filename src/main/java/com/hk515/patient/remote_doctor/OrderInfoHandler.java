/*
 * Fills the order page from the 6002 reply. For every outcome, requesting is cleared and the
 * progress dismissed. On success, the JSON in msg.obj sets the note, tag and places left, and the
 * price and count views follow.
 */
package com.hk515.patient.remote_doctor;

import android.os.Handler;
import android.os.Message;

import com.hk515.util.ActivityUtils;

import org.json.JSONObject;

/** 6002: the service's price, the places left and its terms (read on PayProtocolActivity). */
class OrderInfoHandler extends Handler {

    private final OrderActivity activity;

    OrderInfoHandler(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 6002) {
            return;
        }
        activity.requesting = false;
        ActivityUtils.dismissProgress(activity);
        if (msg.arg1 != 1) {
            return;
        }
        JSONObject data = (JSONObject) msg.obj;
        activity.orderNote = data.optString("OrderNote");
        activity.orderTag = data.optString("OrderTag");
        // optInt gives 0 when SurplusPeople is missing or not a number, and 0 disables the pay
        // button below. For example, 3 places enable it and 0 disable it.
        activity.surplusCount = data.optInt("SurplusPeople");
        // optString gives an empty string for a missing key, so the price text then shows only the
        // currency sign and the tag.
        activity.priceView.setText("￥" + data.optString("ServicePrice") + activity.orderTag);
        activity.surplusView.setText(String.valueOf(activity.surplusCount));
        activity.payButton.setEnabled(activity.surplusCount > 0);
    }
}
