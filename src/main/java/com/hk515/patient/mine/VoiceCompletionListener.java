package com.hk515.patient.mine;

import android.media.MediaPlayer;

/** A recording played to its end: the player is freed and the icon stops. */
class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    private final ChatActivity.ChatAdapter adapter;

    VoiceCompletionListener(ChatActivity.ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        adapter.stopPlaying();
    }
}
