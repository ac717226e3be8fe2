package com.hk515.patient.remote_doctor;

import android.view.View;

/**
 * The title bar's back: once a pay page has reported the payment (its back link or the channel's
 * return page), the order message is sent and the chat opens; otherwise the payment is left.
 */
class BackClickListener implements View.OnClickListener {

    private final WebviewPayActivity activity;

    BackClickListener(WebviewPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The URL is compared as an exact string. Any other page, including an unfinished payment,
        // returns to choosing the way of paying.
        String url = activity.wapPayUrl;
        if (url.equals(activity.jsBackUrl) || url.equals(activity.chinapayCallbackUrl)
                || url.equals(activity.alipayCallbackUrl)) {
            activity.sendOrderSuccessMessage();
        } else {
            activity.goToChoicePay();
        }
    }
}
