/*
 * Opens the terms page with the order activity's orderNote as the "serviceProtocol" extra, then
 * runs that activity's enter animation.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.view.View;

/** 阅读条款: the service's terms on PayProtocolActivity. */
class ReadProtocolClickListener implements View.OnClickListener {

    private final OrderActivity activity;

    ReadProtocolClickListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PayProtocolActivity.class);
        // orderNote is read at click time, so whatever value the activity holds when the row is
        // tapped is what gets sent.
        intent.putExtra("serviceProtocol", activity.orderNote);
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
