package com.hk515.patient.mine;

/** While recording: the volume icon follows the recorder's level, every 100 ms. */
class AmplitudeRunnable implements Runnable {
    private final ChatActivity activity;

    AmplitudeRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.recorder != null) {
            activity.amplitude = activity.recorder.getMaxAmplitude();
            activity.updateVoiceIcon();
        }
        activity.mainHandler.postDelayed(this, 100);
    }
}
