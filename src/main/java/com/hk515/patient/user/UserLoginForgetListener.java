/*
 * Opens the first password-recovery page from the login page. It reads the user-name field by its
 * view id and passes the current text as myUserName.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hk515.patient.R;

/** Forgot password: the recovery's first step, with the account typed so far. */
class UserLoginForgetListener implements View.OnClickListener {

    private final UserLoginActivity activity;

    UserLoginForgetListener(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ForgotPasswordFirstActivity.class);
        // The field is looked up at tap time, so the extra holds whatever is typed then, possibly
        // empty.
        intent.putExtra("myUserName", ((EditText) activity.findViewById(R.id.et_userName)).getText().toString());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
