package com.hk515.patient.remote_doctor;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the pay pages: the address shown is kept (the back key reads it). The page's own back
 * links end the payment: "JS2OC://button:back" after paying (the order message is sent and the
 * chat opens), "JS2OCERROR://button:back" after a failure (back to choosing how to pay).
 */
class PayWebViewClient extends WebViewClient {

    private final WebviewPayActivity activity;

    PayWebViewClient(WebviewPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The address is stored before the checks below, so even a back link becomes the address
        // the back key reads.
        activity.wapPayUrl = url;
        // The exact success link is tested before the suffix, so a URL matching both is handled as
        // a success.
        if (url.equals(activity.jsBackUrl)) {
            activity.sendOrderSuccessMessage();
            return true;
        }
        if (url.endsWith(activity.backSuffix)) {
            activity.goToChoicePay();
            return true;
        }
        // Every other link goes through the activity. Returning true stops the WebView from
        // loading it a second time itself.
        activity.loadPayUrl(view, url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.handler.sendEmptyMessage(1);
    }
}
