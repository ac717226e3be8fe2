/*
 * Replaces the activity's check code with a fresh one from StringUtils.createAuthCode and shows
 * it, setting the stored authCode and the displayed text in one step so the two stay equal.
 */
package com.hk515.patient.user;

import android.view.View;

import com.hk515.patient.common.utils.tools.StringUtils;

/** A tap on the check code shows a new one. */
class AuthCodeRefreshListener implements View.OnClickListener {

    private final ForgotPasswordFirstActivity activity;

    AuthCodeRefreshListener(ForgotPasswordFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.authCode = StringUtils.createAuthCode();
        activity.authCodeText.setText(activity.authCode);
    }
}
