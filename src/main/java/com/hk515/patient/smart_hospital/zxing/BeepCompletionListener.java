package com.hk515.patient.smart_hospital.zxing;

import android.media.MediaPlayer;

/**
 * Rewinds the beep after it played, so the next scan can start the same prepared player.
 */
final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {

    private final MipcaActivityCapture activity;

    BeepCompletionListener(MipcaActivityCapture activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Rewinding lets the next start() play the whole beep without preparing the player again.
        mediaPlayer.seekTo(0);
    }
}
