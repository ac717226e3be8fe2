/*
 * Switches the chat input bar to voice mode only by changing visibilities on the activity's views.
 */
package com.hk515.patient.mine;

import android.view.View;

/** Switches to voice input: the hold-to-talk button replaces the text field. */
class ChoiceVoiceClickListener implements View.OnClickListener {
    private final ChatActivity activity;

    ChoiceVoiceClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The voice and keyboard toggles swap so that one shows, the text field gives way to the
        // hold-to-talk button, and the photo choices close too.
        activity.choiceVoiceButton.setVisibility(View.GONE);
        activity.choiceKeyboardButton.setVisibility(View.VISIBLE);
        activity.inputEdit.setVisibility(View.GONE);
        activity.voiceButton.setVisibility(View.VISIBLE);
        activity.moreChoiceLayout.setVisibility(View.GONE);
    }
}
