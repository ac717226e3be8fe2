package com.hk515.patient.set;

import android.view.View;

/** The title bar's back button: closes the queue page. */
class QueueBackClickListener implements View.OnClickListener {

    private final SetRegisterQueueInfoActivity activity;

    QueueBackClickListener(SetRegisterQueueInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every click through this listener closes the page; no id is checked.
        activity.finish();
        activity.applyExitAnimation();
    }
}
