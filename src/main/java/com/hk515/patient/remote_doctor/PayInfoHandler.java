/*
 * Handles ChoicePayActivity's two replies. Both clear requesting and dismiss the progress first,
 * and on success msg.obj is read as JSON. The 6006 order reply picks the next step from IsNeedPay.
 * A paid service goes to the WAP pay page with the order request's doctor details and WapPayUrl. A
 * free service gets an immediate chat setup and order message.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.hk515.db.ChatMessageManager;
import com.hk515.util.ActivityUtils;
import com.hk515.xmpp.XmppConnectionManager;

import org.json.JSONObject;

import java.util.concurrent.Executors;

/**
 * 6004: the price to pay is shown. 6006: the order placed; a service that costs something goes on
 * to its pay page (WebviewPayActivity), a free one is ordered at once and the chat opens.
 */
class PayInfoHandler extends Handler {

    private final ChoicePayActivity activity;

    PayInfoHandler(ChoicePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 6004 && msg.what != 6006) {
            return;
        }
        activity.requesting = false;
        ActivityUtils.dismissProgress(activity);
        // A failed reply of either code ends here, after the progress and requesting flag are
        // already reset.
        if (msg.arg1 != 1) {
            return;
        }
        JSONObject data = (JSONObject) msg.obj;
        if (msg.what == 6004) {
            activity.priceView.setText("￥" + data.optString("ServicePrice"));
            return;
        }
        // optBoolean yields false when IsNeedPay is missing, so such a reply takes the free path.
        if (data.optBoolean("IsNeedPay")) {
            Intent intent = new Intent(activity, WebviewPayActivity.class);
            intent.putExtra("doctorID", activity.orderRequest.getDoctorUserID());
            intent.putExtra("doctorName", activity.orderRequest.getDoctorName());
            intent.putExtra("doctorIconUrl", activity.orderRequest.getDoctorIconUrl());
            intent.putExtra("serviceType", activity.orderRequest.getDoctorServiceType());
            intent.putExtra("isRenew", activity.orderRequest.isRenew());
            intent.putExtra("wapPayUrl", data.optString("WapPayUrl"));
            activity.startActivity(intent);
            // The pay-choice page finishes once the pay page has started, so leaving the pay page
            // does not come back to it.
            activity.finish();
            activity.applyEnterAnimation();
        } else {
            // The message store, a single-thread executor and the XMPP manager are assigned first,
            // before connectChat and then sendOrderMessage are called in that order.
            activity.messageStore = ChatMessageManager.getInstance(activity);
            activity.executor = Executors.newSingleThreadExecutor();
            activity.xmppManager = XmppConnectionManager.getInstance(activity);
            activity.connectChat();
            activity.sendOrderMessage();
        }
    }
}
