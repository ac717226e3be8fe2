/*
 * Closes the photo choices panel on any touch over the chat layout.
 */
package com.hk515.patient.mine;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the chat hides the photo choices. */
class ListLayoutTouchListener implements View.OnTouchListener {
    private final ChatActivity activity;

    ListLayoutTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.moreChoiceLayout.setVisibility(View.GONE);
        // Returning false leaves the event unconsumed, so the touched views still scroll and react
        // as usual.
        return false;
    }
}
