/*
 * Closes whichever BaseActivity it is given. finish() runs first and the exit animation is applied
 * right after it.
 */
package com.hk515.patient.set;

import android.view.View;

import com.hk515.patient.activity.base.BaseActivity;

/** The title bar's back button: closes the page. */
class BackClickListener implements View.OnClickListener {

    private final BaseActivity activity;

    BackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.applyExitAnimation();
    }
}
