package com.hk515.patient.remote_doctor;

import android.view.View;

/** Choosing Unionpay (its radio button or its row) unchecks the other way of paying. */
class UnionpayRadioClickListener implements View.OnClickListener {

    private final ChoicePayActivity activity;

    UnionpayRadioClickListener(ChoicePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The radio button and the row both call selectUnionpay, so either click leaves the same
        // state.
        activity.selectUnionpay();
    }
}
