/*
 * Counts down the time left to pay on AppointSuccessActivity. Each tick rewrites remindView with
 * the mm:ss time highlighted in red inside a text chosen by channel type. On finish it shows the
 * timeout text and hides payButton.
 */
package com.hk515.patient.advice.register;

import android.os.CountDownTimer;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.utils.DeviceUtils;

import java.util.Locale;

/** The time left to pay, mm:ss, in the success page's reminder; at zero the pay button goes. */
class PayCountdownTimer extends CountDownTimer {

    private final AppointSuccessActivity activity;
    /**
     * 2 picks the offline-pay text, 3 the both-ways text, and any other value the online text.
     */
    private final int channelType;

    PayCountdownTimer(AppointSuccessActivity activity, long millisInFuture, long interval, int channelType) {
        super(millisInFuture, interval);
        this.activity = activity;
        this.channelType = channelType;
    }

    @Override
    public void onTick(long left) {
        // Minutes are not capped at 59. For example, 3,725,000 ms left gives 62 minutes and 3725 %
        // 60 = 5 seconds, which shows "62:05". Less than a full second left shows "00:00".
        String time = String.format(Locale.US, "%02d:%02d", left / 60000, left / 1000 % 60);
        int fmt = channelType == 2 ? R.string.register_pay_offline : channelType == 3 ? R.string.register_pay_both_way
                : R.string.register_pay_online;
        activity.remindView.setText(DeviceUtils.getHighlightText(activity, fmt, time, R.color.sub_color_red));
    }

    @Override
    public void onFinish() {
        activity.remindView.setText(R.string.register_pay_timeout);
        activity.payButton.setVisibility(View.GONE);
    }
}
