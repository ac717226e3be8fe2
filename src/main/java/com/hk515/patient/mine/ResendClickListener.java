/*
 * Resends a failed message according to its content type. A recording goes to sendVoice with its
 * stored file and duration, flagged as failed. A photo goes to sendMessage. Any other type goes to
 * saveAndSendMessage as the same stored message, not as a new one.
 */
package com.hk515.patient.mine;

import android.view.View;
import com.hk515.entity.ChatMessageInfo;
import java.io.File;

/** The failed mark of a sent message: sends it again (text, recording or photo). */
class ResendClickListener implements View.OnClickListener {
    private final ChatActivity.ChatAdapter adapter;
    private final ChatMessageInfo message;

    ResendClickListener(ChatActivity.ChatAdapter adapter, ChatMessageInfo message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        ChatActivity activity = (ChatActivity) v.getContext();
        if (message.getContentType() == ChatMessageInfo.ContentType.VOICE) {
            activity.sendVoice(new File(message.getFilePath()), message.getVoiceDuration(), true, message);
        } else if (message.getContentType() == ChatMessageInfo.ContentType.IMAGE) {
            activity.sendMessage(message);
        } else {
            activity.saveAndSendMessage(message.getContent(), false, message);
        }
    }
}
