package com.hk515.patient.mine;

import android.os.Handler;
import android.os.Message;

/** The XMPP connection's state (what 1: logged in again): the chat with the doctor is taken anew. */
class XmppStateHandler extends Handler {
    private final ChatActivity activity;

    XmppStateHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.refreshXmppChat();
        }
    }
}
