/*
 * Closes the activity's patient popup when a touch on the popup's view ends.
 */
package com.hk515.patient.smart_hospital;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the popup outside its list closes it. */
class FamilyTouchListener implements View.OnTouchListener {

    private final BespeakConfirmActivity activity;

    FamilyTouchListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP dismisses, and only if the popup exists; true is returned for every
        // event, so down and move are consumed too.
        if (event.getAction() == MotionEvent.ACTION_UP && activity.familyPopup != null) {
            activity.familyPopup.dismiss();
        }
        return true;
    }
}
