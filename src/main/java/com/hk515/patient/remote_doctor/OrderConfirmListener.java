/*
 * Handles the order page's log-in prompt. Only the positive button reaches
 * LoginHelper.redirectToLogin for this activity, and other values of which do nothing here.
 */
package com.hk515.patient.remote_doctor;

import android.content.DialogInterface;
import android.view.View;

import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.view.MessageDialog;

/** The log-in prompt: 登录 opens the login page. */
class OrderConfirmListener implements MessageDialog.OnButtonClickListener {

    private final OrderActivity activity;

    OrderConfirmListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LoginHelper.redirectToLogin(activity);
        }
    }
}
