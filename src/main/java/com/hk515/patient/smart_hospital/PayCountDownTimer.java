package com.hk515.patient.smart_hospital;

import android.os.CountDownTimer;
import android.view.View;

/** The time left to pay, shown each second; at the end the booking can no longer be paid. */
class PayCountDownTimer extends CountDownTimer {

    private final AppointmentSuccessActivity activity;

    PayCountDownTimer(AppointmentSuccessActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds are shown as mm:ss. For example, 754 300 ms gives 754 s, shown as 12:34.
        long s = millisUntilFinished / 1000;
        activity.payWayText.setText(String.format("请在%02d:%02d内完成支付，逾期预约将自动取消", s / 60, s % 60));
    }

    @Override
    public void onFinish() {
        activity.payWayText.setText("支付已超时，预约已取消");
        // The pay button is hidden once the time runs out.
        activity.payButton.setVisibility(View.GONE);
    }
}
