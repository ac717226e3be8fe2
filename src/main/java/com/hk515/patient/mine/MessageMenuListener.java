/*
 * Acts on the item chosen in a MessageMenuDialog, for the one message and row position it was
 * built with.
 */
package com.hk515.patient.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import com.hk515.entity.ChatMessageInfo;
import com.hk515.view.MessageMenuDialog;

/** A message's menu: copy puts its text on the clipboard, delete removes it. */
class MessageMenuListener implements MessageMenuDialog.OnMenuClickListener {
    private final ChatActivity activity;
    private final View messageView;
    private final ChatMessageInfo message;
    private final int position;

    MessageMenuListener(ChatActivity activity, View messageView, ChatMessageInfo message, int position) {
        this.activity = activity;
        this.messageView = messageView;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onMenuClick(int item) {
        // Copy puts the message's content on the system clipboard as plain text labelled
        // "message", replacing whatever was there.
        if (item == MessageMenuDialog.COPY) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("message", message.getContent()));
        } else if (item == MessageMenuDialog.DELETE) {
            // Delete hands the message and the position captured when the menu opened to
            // ChatActivity.deleteMessage; any other item does nothing.
            activity.deleteMessage(message, position);
        }
    }
}
