/*
 * Opens the message menu on a long press over a message, through ChatActivity.showMessageMenu
 * reached via the view's context, with the message and its row position.
 */
package com.hk515.patient.mine;

import android.view.View;
import com.hk515.entity.ChatMessageInfo;

/** A long press on a message: its menu. */
class MessageLongClickListener implements View.OnLongClickListener {
    private final ChatActivity.ChatAdapter adapter;
    private final int position;
    private final ChatMessageInfo message;

    MessageLongClickListener(ChatActivity.ChatAdapter adapter, int position, ChatMessageInfo message) {
        this.adapter = adapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        ((ChatActivity) v.getContext()).showMessageMenu(v, position, message, position);
        // Returning true consumes the long press, so the ordinary click does not also fire.
        return true;
    }
}
