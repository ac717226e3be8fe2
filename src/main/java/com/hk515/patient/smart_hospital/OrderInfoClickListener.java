/*
 * Opens RegistrationOrderActivity from AppointmentSuccessActivity without finishing the success
 * page, so back returns to it.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;

/** "订单信息": the user's registration orders, the new one among them. */
class OrderInfoClickListener implements View.OnClickListener {

    private final AppointmentSuccessActivity activity;

    OrderInfoClickListener(AppointmentSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No extras identify the new booking; the order page gets only the bare intent.
        activity.startActivity(new Intent(activity, RegistrationOrderActivity.class));
        activity.applyEnterAnimation();
    }
}
