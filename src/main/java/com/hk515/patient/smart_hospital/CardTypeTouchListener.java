/*
 * Dismisses the document-kind popup when a touch on the view this listener is set on ends.
 */
package com.hk515.patient.smart_hospital;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the popup outside its list closes it. */
class CardTypeTouchListener implements View.OnTouchListener {

    private final BespeakConfirmActivity activity;

    CardTypeTouchListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && activity.cardTypePopup != null) {
            activity.cardTypePopup.dismiss();
        }
        // Returns true for every event, so the whole gesture, including down and move, is consumed
        // and never reaches the view.
        return true;
    }
}
