package com.hk515.patient.mine;

import android.view.View;

/** Sends the typed text when the service allows it; otherwise keeps it and shows the service prompt. */
class SendClickListener implements View.OnClickListener {
    private final ChatActivity activity;

    SendClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String text = activity.inputEdit.getText().toString();
        if (activity.returnData.isCanSendMessage()) {
            activity.saveAndSendMessage(text, true, null);
            activity.inputEdit.setText("");
        } else {
            activity.draftText = text;
            activity.showPromptDialog();
        }
    }
}
