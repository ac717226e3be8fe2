/*
 * Hooks into every chat that the connection's ChatManager creates. Each incoming message body
 * becomes a stored ChatMessageInfo for the logged-in user, which is then broadcast and may be
 * notified. Instances come only from create.
 */
package com.hk515.xmpp;

import android.content.Context;
import android.content.Intent;

import com.hk515.db.ChatMessageManager;
import com.hk515.entity.ChatMessageInfo;
import com.hk515.entity.UserInfo;
import com.hk515.patient.mine.ChatActivity;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * A doctor's message: stored for the user, announced with the SEE_DOC_XMPP_MESSAGE_ACTION
 * broadcast, and notified unless the chat with that doctor is in front.
 */
class ChatMessageListener implements ChatManagerListener, MessageListener {

    private final UserInfo user;
    private final Context context;

    private ChatMessageListener(UserInfo user, Context context) {
        this.user = user;
        this.context = context;
    }

    static ChatMessageListener create(UserInfo user, Context context) {
        return new ChatMessageListener(user, context);
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        // a chat a screen opened gets the doctor's replies too
        chat.addMessageListener(this);
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        // A message without a body, or a listener without a user, is dropped before parsing, since
        // parseMessage reads the user's id and name.
        if (message.getBody() == null || user == null) {
            return;
        }
        try {
            ChatMessageInfo info = XmppMessageFactory.parseMessage(message.getBody(), user);
            // The row id returned by insertMessage becomes the message id before the broadcast, so
            // receivers get the stored id.
            info.setMessageID((int) ChatMessageManager.getInstance(context).insertMessage(info));
            context.sendBroadcast(new Intent("SEE_DOC_XMPP_MESSAGE_ACTION").putExtra("message", info));
            if (!ChatActivity.isForeground || ChatActivity.doctorId != info.getReceiveID()) {
                XmppNotification.show(context, info);
            }
        } catch (Exception e) {
            // Any failure, in parsing or in storage, is printed and ends the handling; the steps
            // after it are skipped, so a body that fails to parse is neither stored, broadcast nor
            // notified.
            e.printStackTrace();
        }
    }
}
