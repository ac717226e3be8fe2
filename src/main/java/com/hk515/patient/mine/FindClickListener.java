package com.hk515.patient.mine;

import android.view.View;

/** The + button: shows or hides the photo choices (gallery, camera). */
class FindClickListener implements View.OnClickListener {
    private final ChatActivity activity;

    FindClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreChoiceLayout.setVisibility(activity.moreChoiceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
