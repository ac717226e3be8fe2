package com.hk515.patient.smart_hospital;

import android.view.View;

/** The patient row: the account's patients to choose from. */
class FamilyNameClickListener implements View.OnClickListener {

    private final BespeakConfirmActivity activity;

    FamilyNameClickListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked row view is handed on to showFamilyPopup.
        activity.showFamilyPopup(v);
    }
}
