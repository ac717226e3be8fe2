/*
 * Passes the back tap straight to ChoiceCityActivity.goBack, so everything leaving the city page
 * needs lives in that one method.
 */
package com.hk515.patient.user;

import android.view.View;

/** The title bar's back button (see ChoiceCityActivity.goBack). */
class BackClickListener implements View.OnClickListener {

    private final ChoiceCityActivity activity;

    BackClickListener(ChoiceCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
