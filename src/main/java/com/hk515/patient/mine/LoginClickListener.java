package com.hk515.patient.mine;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.activity.user.login.hk.LoginActivity;

/** 登录 on the logged-out page opens the login screen; back on this page, onResume shows the tabs. */
final class LoginClickListener implements View.OnClickListener {

    private final MineMainActivity activity;

    LoginClickListener(MineMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.applyEnterAnimation();
    }
}
