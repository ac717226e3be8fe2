/*
 * Hides the photo choices panel when the text field is tapped, so it does not stay open beside the
 * keyboard.
 */
package com.hk515.patient.mine;

import android.view.View;

/** Typing hides the photo choices. */
class InputClickListener implements View.OnClickListener {
    private final ChatActivity activity;

    InputClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreChoiceLayout.setVisibility(View.GONE);
    }
}
