/*
 * Opens the first registration page on top of the login page. The login page is not finished, so
 * leaving registration returns to it.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.activity.user.register.RegisterFirstActivity;

/** Register: the registration's first step. */
class UserLoginRegisterListener implements View.OnClickListener {

    private final UserLoginActivity activity;

    UserLoginRegisterListener(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RegisterFirstActivity.class));
        activity.applyEnterAnimation();
    }
}
