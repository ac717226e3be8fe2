package com.hk515.patient.mine;

import android.view.View;
import com.hk515.view.MessageDialog;

/** The user agrees to go on with the doctor's service: the permission is asked for. */
class PromptConfirmListener implements MessageDialog.OnButtonClickListener {
    private final ChatActivity activity;

    PromptConfirmListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View dialogOwnerView) {
        activity.requestChatPermission();
    }
}
