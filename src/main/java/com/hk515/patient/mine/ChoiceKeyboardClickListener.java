/*
 * Delegates a tap on the keyboard button to ChatActivity.showTextInput, the way back from the
 * voice mode set by ChoiceVoiceClickListener.
 */
package com.hk515.patient.mine;

import android.view.View;

/** Switches back to text input. */
class ChoiceKeyboardClickListener implements View.OnClickListener {
    private final ChatActivity activity;

    ChoiceKeyboardClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showTextInput();
    }
}
