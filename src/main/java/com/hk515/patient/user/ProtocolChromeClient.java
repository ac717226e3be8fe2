/*
 * Watches the protocol WebView's load progress. When it reaches 100, it posts LOADED to the
 * activity's ProtocolHandler, which hides the loading dialog.
 */
package com.hk515.patient.user;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Tells the page's handler when the protocol page has loaded. */
class ProtocolChromeClient extends WebChromeClient {

    private final ProtocolActivity activity;

    ProtocolChromeClient(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            activity.handler.sendEmptyMessage(ProtocolHandler.LOADED);
        }
    }
}
