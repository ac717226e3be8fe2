/*
 * Decodes the gallery picture from the result Intent's content Uri and passes the Bitmap to
 * ChatActivity.sendImage, as a Runnable so the caller picks the thread.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.provider.MediaStore;

/** Sends the picture chosen in the gallery. */
class GalleryImageTask implements Runnable {
    private final ChatActivity activity;
    private final Intent data;

    GalleryImageTask(ChatActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        // Any failure while reading or decoding is printed and swallowed, so nothing is sent and
        // no error is shown.
        try {
            activity.sendImage(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
