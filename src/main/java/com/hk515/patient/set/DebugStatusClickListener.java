package com.hk515.patient.set;

import android.view.View;

/** The debug button switches the queue between started and not started. */
class DebugStatusClickListener implements View.OnClickListener {

    private final SetRegisterQueueInfoActivity activity;

    DebugStatusClickListener(SetRegisterQueueInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Flips the flag, then redraws from it, so the flag and the shown status stay in step.
        activity.queueStarted = !activity.queueStarted;
        activity.setQueueStatus(activity.queueStarted);
    }
}
