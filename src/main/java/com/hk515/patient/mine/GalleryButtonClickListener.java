package com.hk515.patient.mine;

import android.view.View;

/** Picks a picture from the gallery to send. */
class GalleryButtonClickListener implements View.OnClickListener {
    private final ChatActivity activity;

    GalleryButtonClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openGalleryPicker();
    }
}
