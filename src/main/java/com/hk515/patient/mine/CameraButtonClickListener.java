/*
 * Passes a tap on the camera button straight to the chat screen's openCamera, keeping no state
 * besides the activity.
 */
package com.hk515.patient.mine;

import android.view.View;

/** Takes a photo to send. */
class CameraButtonClickListener implements View.OnClickListener {
    private final ChatActivity activity;

    CameraButtonClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openCamera();
    }
}
