package com.hk515.patient.set;

import android.view.View;

/** Tapping the input shows the newest entry, next to where the reply is typed. */
class ComplainInputClickListener implements View.OnClickListener {
    private final SetComplainActivity activity;

    ComplainInputClickListener(SetComplainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A position at the list's size scrolls to the last entry.
        activity.listView.setSelection(activity.complaints.size());
    }
}
