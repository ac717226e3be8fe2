/*
 * Sends a recording over the XMPP chat. The message is either the failed one passed in or a new
 * VOICE SEND message for voiceFile and duration. Its content is set to the file's Base64 only for
 * the send, and an exception marks it failed. A new message is then inserted and appended to the
 * activity's messages; a resent one only has its stored flag updated. refreshHandler then redraws
 * the list.
 */
package com.hk515.patient.mine;

import com.hk515.entity.ChatMessageInfo;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.utils.NumberFormatUtils;
import com.hk515.xmpp.XmppMessageFactory;
import java.io.File;

/** Sends a recording (Base64 of the file) to the doctor: a new one is stored and shown, a failed one (isFailedVoice) sent again. */
class SendVoiceTask implements Runnable {
    private final ChatActivity activity;
    /**
     * When true, failedVoiceMsg is reused and must already have a stored message ID.
     */
    private final boolean isFailedVoice;
    private final ChatMessageInfo failedVoiceMsg;
    /**
     * Read in both cases. A resend passes the file named by the failed message's path.
     */
    private final File voiceFile;
    private final int duration;

    SendVoiceTask(ChatActivity activity, boolean isFailedVoice, ChatMessageInfo failedVoiceMsg, File voiceFile, int duration) {
        this.activity = activity;
        this.isFailedVoice = isFailedVoice;
        this.failedVoiceMsg = failedVoiceMsg;
        this.voiceFile = voiceFile;
        this.duration = duration;
    }

    @Override
    public void run() {
        ChatActivity a = activity;
        a.checkConnection();
        ChatMessageInfo sending = isFailedVoice ? failedVoiceMsg : new ChatMessageInfo(a.userId, a.realUserName,
                ChatActivity.doctorId, a.doctorName, a.doctorIconUrl, "", NumberFormatUtils.getTimeString(0), 1, 0,
                voiceFile.getAbsolutePath(), duration, "", "", ChatMessageInfo.ContentType.VOICE, ChatMessageInfo.MessageType.SEND, "");
        int failed = 0;
        try {
            // Encoding sits inside the try, so an exception while reading the file counts as a
            // failed send instead of ending the task.
            sending.setContent(FileUtils.fileToBase64(voiceFile.getAbsolutePath()));
            a.xmppChat.sendMessage(XmppMessageFactory.createMessage(sending, a.userInfo));
        } catch (Exception e) {
            e.printStackTrace();
            failed = 1;
        }
        sending.setSendFailed(failed);
        // the recording stays in its file; the store keeps no Base64 copy
        sending.setContent("");
        if (isFailedVoice) {
            a.chatDao.updateSendFailed(sending.getMessageID(), failed);
        } else {
            // The store returns the new row's ID, which is kept so a later resend can update this
            // row.
            sending.setMessageID((int) a.chatDao.insertMessage(sending));
            a.messages.add(sending);
        }
        a.refreshHandler.sendEmptyMessage(0);
    }
}
