/*
 * Makes the whole terms row a tap target for acceptCheck, which OrderPayClickListener tests before
 * paying.
 */
package com.hk515.patient.remote_doctor;

import android.view.View;

/** The terms row: accepting them toggles. */
class AcceptClickListener implements View.OnClickListener {

    private final OrderActivity activity;

    AcceptClickListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.acceptCheck.toggle();
    }
}
