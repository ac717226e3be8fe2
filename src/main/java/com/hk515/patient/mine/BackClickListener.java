package com.hk515.patient.mine;

import android.view.View;

/** The title's back: leaves the card manager as the back key does (with the card count when changed). */
class BackClickListener implements View.OnClickListener {

    private final VisitCardManager activity;

    BackClickListener(VisitCardManager activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Same exit as the back key, so the card-count result is set in one place.
        activity.goBack();
    }
}
