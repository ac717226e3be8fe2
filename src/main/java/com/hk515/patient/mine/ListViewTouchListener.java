package com.hk515.patient.mine;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the message list hides the photo choices. */
class ListViewTouchListener implements View.OnTouchListener {
    private final ChatActivity activity;

    ListViewTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.moreChoiceLayout.setVisibility(View.GONE);
        return false;
    }
}
