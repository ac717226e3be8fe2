package com.hk515.patient.smart_hospital;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/** Shows the progress bar while a page loads and hides it when the page has finished. */
public class ProgressWebViewClient extends WebViewClient {
    private final ProgressBar progressBar;

    public ProgressWebViewClient(Activity activity, ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only the visibility changes; the bar's progress value is never set here.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }
}
