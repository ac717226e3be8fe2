package com.hk515.patient.smart_hospital;

import android.view.View;

/** The visit-time row: the half-day's times to choose from. */
class FamilyTimeClickListener implements View.OnClickListener {

    private final BespeakConfirmActivity activity;

    FamilyTimeClickListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Whatever its name, the papers popup is the one listing visit times, as
        // PapersItemClickListener reads them.
        activity.showPapersPopup(v);
    }
}
