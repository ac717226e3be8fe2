package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.R;

/** Back closes the order page; the queue-status row (shown once the queue started) opens the queue page. */
class OrderDetailClickListener implements View.OnClickListener {

    private final SetRegisterOrderDetailActivity activity;

    OrderDetailClickListener(SetRegisterOrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any other view closes the page, so the back button needs no id of its own.
        if (v.getId() == R.id.set_go_queue_status) {
            activity.startActivity(new Intent(activity, SetRegisterQueueInfoActivity.class));
        } else {
            activity.finish();
            activity.applyExitAnimation();
        }
    }
}
