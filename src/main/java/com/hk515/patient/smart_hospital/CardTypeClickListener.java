package com.hk515.patient.smart_hospital;

import android.view.View;

/** The document-kind row: the chosen patient's kinds, once a patient is chosen; flag keeps it to one popup at a time. */
class CardTypeClickListener implements View.OnClickListener {

    private final BespeakConfirmActivity activity;

    CardTypeClickListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedFamily == null) {
            activity.showToast("请先选择就诊人");
        } else if (activity.flag) {
            activity.flag = false;
            activity.showCardTypePopup(v);
        }
    }
}
