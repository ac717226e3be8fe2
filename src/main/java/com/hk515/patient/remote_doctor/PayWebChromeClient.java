/*
 * Tells the pay activity that a page has fully loaded by posting message 1 on its handler, the
 * same message PayWebViewClient posts when a page finishes.
 */
package com.hk515.patient.remote_doctor;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The loading dialog closes once the page has fully loaded. */
class PayWebChromeClient extends WebChromeClient {

    private final WebviewPayActivity activity;

    PayWebChromeClient(WebviewPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only progress 100 posts anything; every lower progress value is ignored.
        if (newProgress == 100) {
            activity.handler.sendEmptyMessage(1);
        }
    }
}
