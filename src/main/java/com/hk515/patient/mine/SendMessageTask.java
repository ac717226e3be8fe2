/*
 * Resends a stored message. After checkConnection, an IMAGE message's content is rebuilt from its
 * file, and the message goes out over the XMPP chat. Any exception marks it failed. The flag is
 * saved both in the message and in its stored row, and then refreshHandler redraws the list.
 */
package com.hk515.patient.mine;

import android.graphics.BitmapFactory;
import com.hk515.entity.ChatMessageInfo;
import com.hk515.util.FileUtil;
import com.hk515.xmpp.XmppMessageFactory;

/** Sends a stored photo message again (its content read anew from its file); its failed flag is updated. */
class SendMessageTask implements Runnable {
    private final ChatActivity activity;
    private final ChatMessageInfo message;

    SendMessageTask(ChatActivity activity, ChatMessageInfo message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        ChatActivity a = activity;
        a.checkConnection();
        int failed = 0;
        try {
            if (message.getContentType() == ChatMessageInfo.ContentType.IMAGE) {
                message.setContent(FileUtil.bitmapToString(BitmapFactory.decodeFile(message.getFilePath().replace("file://", ""))));
            }
            a.xmppChat.sendMessage(XmppMessageFactory.createMessage(message, a.userInfo));
        } catch (Exception e) {
            e.printStackTrace();
            failed = 1;
        }
        message.setSendFailed(failed);
        a.chatDao.updateSendFailed(message.getMessageID(), failed);
        a.refreshHandler.sendEmptyMessage(0);
    }
}
