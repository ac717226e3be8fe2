/*
 * Keeps the draft and the send button in step with the chat's text field after each edit.
 */
package com.hk515.patient.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** With text typed the send button replaces the + button; the text is kept as the draft. */
class InputTextWatcher implements TextWatcher {
    private final ChatActivity activity;

    InputTextWatcher(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is saved as the draft on every change, including the empty string when
        // the field is cleared.
        activity.draftText = s.toString();
        boolean typed = s.length() > 0;
        // The send and + buttons swap on length: typing one character shows send and hides +, and
        // deleting the last one brings + back.
        activity.sendButton.setVisibility(typed ? View.VISIBLE : View.GONE);
        activity.findButton.setVisibility(typed ? View.GONE : View.VISIBLE);
    }
}
