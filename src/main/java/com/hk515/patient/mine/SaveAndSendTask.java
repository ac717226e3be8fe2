/*
 * After checkConnection, the task builds or reuses the message and sends it over the activity's
 * XMPP chat. An exception records failure flag 1. A new message is then inserted and appended to
 * the activity's messages, while a resent one only has its stored flag updated. refreshHandler
 * then redraws the list.
 */
package com.hk515.patient.mine;

import com.hk515.entity.ChatMessageInfo;
import com.hk515.utils.NumberFormatUtils;
import com.hk515.xmpp.XmppMessageFactory;

/** Sends a text to the doctor: isSuccess, a new message, stored and shown; else message, a failed one sent again (its failed flag is updated). */
class SaveAndSendTask implements Runnable {
    private final ChatActivity activity;
    private final boolean isSuccess;
    private final ChatMessageInfo message;
    private final String sendText;

    SaveAndSendTask(ChatActivity activity, boolean isSuccess, ChatMessageInfo message, String sendText) {
        this.activity = activity;
        this.isSuccess = isSuccess;
        this.message = message;
        this.sendText = sendText;
    }

    @Override
    public void run() {
        ChatActivity a = activity;
        a.checkConnection();
        // When isSuccess is true, a new TEXT SEND message is built from sendText. Otherwise the
        // passed message is reused, keeping its stored ID.
        ChatMessageInfo sending = isSuccess ? new ChatMessageInfo(a.userId, a.realUserName, ChatActivity.doctorId,
                a.doctorName, a.doctorIconUrl, sendText, NumberFormatUtils.getTimeString(0), 1, 0, "", 0, "", "",
                ChatMessageInfo.ContentType.TEXT, ChatMessageInfo.MessageType.SEND, "") : message;
        int failed = 0;
        try {
            a.xmppChat.sendMessage(XmppMessageFactory.createMessage(sending, a.userInfo));
        } catch (Exception e) {
            e.printStackTrace();
            failed = 1;
        }
        // Set before storing, so the inserted row already carries the outcome.
        sending.setSendFailed(failed);
        if (isSuccess) {
            // The inserted row's ID is narrowed to int and kept, so a later resend can update this
            // row.
            sending.setMessageID((int) a.chatDao.insertMessage(sending));
            a.messages.add(sending);
        } else {
            a.chatDao.updateSendFailed(sending.getMessageID(), failed);
        }
        a.refreshHandler.sendEmptyMessage(0);
    }
}
