/*
 * Closes the document-kind popup held by BespeakConfirmActivity when its cancel button is pressed,
 * leaving any chosen kind unchanged.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;

/** The popup's cancel button. */
class CardTypeCancelListener implements View.OnClickListener {

    private final BespeakConfirmActivity activity;

    CardTypeCancelListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cardTypePopup.dismiss();
    }
}
