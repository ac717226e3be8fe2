/*
 * Receives broadcasts carrying a ChatMessageInfo under the extra "message" and adds it to the open
 * chat when it belongs to that chat.
 */
package com.hk515.patient.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.hk515.entity.ChatMessageInfo;

/** A doctor's message arrived (stored by the XMPP listener): shown and marked read when it is this chat's doctor. */
class ChatMessageReceiver extends BroadcastReceiver {
    private final ChatActivity activity;

    ChatMessageReceiver(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ChatMessageInfo message = (ChatMessageInfo) intent.getSerializableExtra("message");
        // A missing extra, or a message for another doctor or user, is ignored, so other
        // conversations keep their unread state.
        if (message != null && message.getReceiveID() == ChatActivity.doctorId && message.getUserID() == activity.userId) {
            // The user is looking at this chat, so its unread count and last-message unread flag
            // are cleared, then refreshHandler gets what 0 to redraw.
            activity.messages.add(message);
            activity.chatDao.clearUnreadCount(activity.userId, ChatActivity.doctorId);
            activity.chatDao.clearLastMessageUnread(activity.userId, ChatActivity.doctorId);
            activity.refreshHandler.sendEmptyMessage(0);
        }
    }
}
