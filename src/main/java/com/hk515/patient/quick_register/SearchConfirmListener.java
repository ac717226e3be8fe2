/*
 * Handles the search page's log-in prompt. Only the positive button acts, sending the user to the
 * login page through LoginHelper. The negative button, or any other value of which, does nothing
 * in this listener.
 */
package com.hk515.patient.quick_register;

import android.content.DialogInterface;
import android.view.View;

import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.view.MessageDialog;

/** The log-in prompt: 登录 opens the login page. */
class SearchConfirmListener implements MessageDialog.OnButtonClickListener {

    private final QuickToRegisterSerachActivity activity;

    SearchConfirmListener(QuickToRegisterSerachActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LoginHelper.redirectToLogin(activity);
        }
    }
}
