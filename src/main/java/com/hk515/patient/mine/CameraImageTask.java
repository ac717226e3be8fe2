package com.hk515.patient.mine;

import android.graphics.BitmapFactory;

/** Sends the photo the camera wrote to the temporary file. */
class CameraImageTask implements Runnable {
    private final ChatActivity activity;

    CameraImageTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sendImage(BitmapFactory.decodeFile(activity.tempPhotoFile.getAbsolutePath()));
    }
}
