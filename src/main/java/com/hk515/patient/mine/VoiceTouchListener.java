/*
 * Drives recording from touches on the voice button. A press stores the press time, clears the
 * second count, sets isRecording and shows the popup before recording starts. Releasing or
 * cancelling resets the button and stops recording, passing whether the touch ended as ACTION_UP.
 */
package com.hk515.patient.mine;

import android.view.MotionEvent;
import android.view.View;

/** Hold to talk: pressing starts recording, releasing sends it (its length in whole seconds), a cancelled touch drops it. */
class VoiceTouchListener implements View.OnTouchListener {
    private final ChatActivity activity;
    private long downTime;

    VoiceTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                activity.recordSeconds = 0;
                activity.isRecording = true;
                activity.voiceButton.setText("松开    结束");
                activity.showVoicePopup();
                activity.startRecording();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.isRecording = false;
                // Integer division rounds down: a 2,900 ms hold gives 2 seconds.
                activity.recordSeconds = (int) ((System.currentTimeMillis() - downTime) / 1000);
                activity.resetVoiceButton();
                activity.stopRecording(event.getAction() == MotionEvent.ACTION_UP);
                break;
        }
        // Returning true claims the whole gesture, so the later up or cancel event is delivered to
        // this listener.
        return true;
    }
}
