/*
 * Sends a tap on the prompt row's OK to ChatActivity.openOndutyDoctorList, reaching the activity
 * by casting the clicked view's context, so the row must be inflated from a ChatActivity.
 */
package com.hk515.patient.mine;

import android.view.View;
import com.hk515.entity.ChatMessageInfo;

/** The prompt row's OK: the doctors on duty. */
class CenterOkClickListener implements View.OnClickListener {
    private final ChatActivity.ChatAdapter adapter;
    private final int position;
    private final ChatMessageInfo message;

    CenterOkClickListener(ChatActivity.ChatAdapter adapter, int position, ChatMessageInfo message) {
        this.adapter = adapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        ((ChatActivity) v.getContext()).openOndutyDoctorList();
    }
}
