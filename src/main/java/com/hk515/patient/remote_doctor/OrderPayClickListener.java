package com.hk515.patient.remote_doctor;

import android.view.View;

/** 去支付: needs a login and the accepted terms, then the way of paying is chosen. */
class OrderPayClickListener implements View.OnClickListener {

    private final OrderActivity activity;

    OrderPayClickListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Login is checked before the terms, so a logged-out user sees the login prompt first.
        if (!activity.isLogin) {
            activity.showLoginPrompt();
        } else if (!activity.acceptCheck.isChecked()) {
            activity.showToast("请先阅读并接受服务条款");
        } else {
            activity.gotoChoicePay();
        }
    }
}
