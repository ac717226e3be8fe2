package com.hk515.patient.remote_doctor;

import android.view.View;

/** The title bar's back: as the back key (goBack). */
class PayBackClickListener implements View.OnClickListener {

    private final ChoicePayActivity activity;

    PayBackClickListener(ChoicePayActivity activity) {
        this.activity = activity;
    }

    /**
     * This behaves like the back key, so both leave the page the same way.
     */
    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
