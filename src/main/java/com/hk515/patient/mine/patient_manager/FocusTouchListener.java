package com.hk515.patient.mine.patient_manager;

import android.view.MotionEvent;
import android.view.View;

/** A tap on a locked field tells why it is locked (bound cards, or the main patient's bound account). */
class FocusTouchListener implements View.OnTouchListener {

    private final UpdatePatientActivity activity;

    FocusTouchListener(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !v.isFocusable() && activity.hasNoCardBound()) {
            activity.isBindAccountLocked();
        }
        return false;
    }
}
