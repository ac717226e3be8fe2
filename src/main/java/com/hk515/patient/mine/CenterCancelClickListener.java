/*
 * Removes the prompt row from the chat by handing its message and list position to
 * ChatActivity.deleteMessage, reached through the clicked view's context.
 */
package com.hk515.patient.mine;

import android.view.View;
import com.hk515.entity.ChatMessageInfo;

/** The prompt row's cancel: the prompt is removed. */
class CenterCancelClickListener implements View.OnClickListener {
    private final ChatActivity.ChatAdapter adapter;
    private final ChatMessageInfo message;
    private final int position;

    /**
     * The position is fixed when the listener is built, so it names the row the message held when
     * it was bound.
     */
    CenterCancelClickListener(ChatActivity.ChatAdapter adapter, ChatMessageInfo message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((ChatActivity) v.getContext()).deleteMessage(message, position);
    }
}
