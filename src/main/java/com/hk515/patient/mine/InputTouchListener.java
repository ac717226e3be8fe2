package com.hk515.patient.mine;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the input bar hides the photo choices. */
class InputTouchListener implements View.OnTouchListener {
    private final ChatActivity activity;

    InputTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.moreChoiceLayout.setVisibility(View.GONE);
        return false;
    }
}
