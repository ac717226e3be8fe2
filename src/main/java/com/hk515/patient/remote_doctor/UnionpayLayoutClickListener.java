package com.hk515.patient.remote_doctor;

import android.view.View;

/** Choosing Unionpay (its radio button or its row) unchecks the other way of paying. */
class UnionpayLayoutClickListener implements View.OnClickListener {

    private final ChoicePayActivity activity;

    UnionpayLayoutClickListener(ChoicePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The row and the radio button both call selectUnionpay, so either click leaves the same
        // state.
        activity.selectUnionpay();
    }
}
