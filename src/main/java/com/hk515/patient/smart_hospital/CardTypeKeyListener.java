/*
 * Lets the back key close the document-kind popup while it is showing.
 */
package com.hk515.patient.smart_hospital;

import android.view.KeyEvent;
import android.view.View;

/** The back key closes the popup. */
class CardTypeKeyListener implements View.OnKeyListener {

    private final BespeakConfirmActivity activity;

    CardTypeKeyListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.cardTypePopup != null && activity.cardTypePopup.isShowing()) {
            activity.cardTypePopup.dismiss();
            // Returning true consumes the key so the back press is not handled again; when no
            // popup is showing, false passes the key on.
            return true;
        }
        return false;
    }
}
