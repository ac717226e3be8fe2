package com.hk515.patient.remote_doctor;

import android.view.View;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.request.DoctorListLoader;

/**
 * 支付: with a way of paying chosen, the order is placed (unpaid) and its pay page opens
 * (PayInfoHandler, flag 6006). Ordering needs a login.
 */
class PayClickListener implements View.OnClickListener {

    private final ChoicePayActivity activity;

    PayClickListener(ChoicePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isLogin) {
            activity.showLoginPrompt();
            return;
        }
        // One radio must be checked; Alipay wins if both are.
        if (!activity.alipayRadio.isChecked() && !activity.unionpayRadio.isChecked()) {
            activity.showToast("请选择支付方式");
            return;
        }
        // RequestInfo's pay types: 0 Alipay WAP, 1 UnionPay WAP
        activity.orderRequest.setPayType(activity.alipayRadio.isChecked() ? 0 : 1);
        activity.orderRequest.setPatientUserID(activity.userId);
        // 6006 routes the reply to PayInfoHandler's order branch.
        activity.orderRequest.setHandler_flag(6006);
        ActivityUtils.showLoading(activity);
        // The pending request is kept on the activity.
        activity.pendingRequestB = DoctorListLoader.submitOrder(activity, activity.orderRequest, activity.handler);
    }
}
