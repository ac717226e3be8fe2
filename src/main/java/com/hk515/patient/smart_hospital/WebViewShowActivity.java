/*
 * Shows a web page in a WebView. The address and header text come from the launching Intent's
 * "webViewUrl" and "title" extras, the back button closes the screen, and the page client drives a
 * progress bar.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivityNew;

public class WebViewShowActivity extends BaseActivityNew {
	private WebView webView;
	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		setContentView(R.layout.pic_webview);
		Intent mIntent = getIntent();

		findViewById(R.id.btn_back).setOnClickListener(v -> {
			finish();
			finishWithAnimation();
		});

		String mUrlLink = mIntent.getStringExtra("webViewUrl");
		((TextView) findViewById(R.id.topMenuTitle)).setText(mIntent.getStringExtra("title"));
		webView = (WebView) findViewById(R.id.wv_adv);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_adv);

		webSettings = webView.getSettings();

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// JavaScript is enabled so scripted pages run. Wide viewport plus overview mode fits wide
		// pages to the screen width, and built-in zoom lets the user pinch to zoom.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		webView.loadUrl(mUrlLink);
		webView.setWebViewClient(new ProgressWebViewClient(WebViewShowActivity.this, progressBar));

	}
}
