package com.hk515.patient.remote_doctor;

import android.view.View;

/** Choosing Alipay (its radio button or its row) unchecks the other way of paying. */
class AlipayRadioClickListener implements View.OnClickListener {

    private final ChoicePayActivity activity;

    AlipayRadioClickListener(ChoicePayActivity activity) {
        this.activity = activity;
    }

    /**
     * This has the same effect as the row's listener, so the row and the button stay in step.
     */
    @Override
    public void onClick(View v) {
        activity.selectAlipay();
    }
}
