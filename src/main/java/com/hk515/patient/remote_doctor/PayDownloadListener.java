package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** A download offered by a pay page (e.g. the pay app) opens in the browser. */
class PayDownloadListener implements DownloadListener {

    private final WebviewPayActivity activity;

    PayDownloadListener(WebviewPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // ACTION_VIEW hands the URL to another app, and the WebView downloads nothing. A URL that
        // no app handles throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
