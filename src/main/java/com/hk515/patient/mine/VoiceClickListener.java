/*
 * Toggles playback through the adapter's shared state, where isPlaying and playingMessageId
 * identify the message being played. Any current playback is stopped first. A different message
 * then starts from its file path.
 */
package com.hk515.patient.mine;

import android.view.View;
import com.hk515.entity.ChatMessageInfo;

/** A recording: plays it, or stops it when it is the one playing. */
class VoiceClickListener implements View.OnClickListener {
    private final ChatActivity.ChatAdapter adapter;
    private final ChatMessageInfo message;
    private final ChatActivity.ViewHolder holder;

    VoiceClickListener(ChatActivity.ChatAdapter adapter, ChatMessageInfo message, ChatActivity.ViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Computed before stopping, so a tap on the message already playing only stops it.
        boolean same = adapter.isPlaying && adapter.playingMessageId == message.getMessageID();
        if (adapter.isPlaying) {
            adapter.stopPlaying();
        }
        if (!same) {
            adapter.voicePath = message.getFilePath();
            adapter.startPlaying(holder, message);
        }
    }
}
