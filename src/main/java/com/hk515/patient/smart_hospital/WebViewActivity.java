/*
 * Opens the page whose address arrives in the webViewUrl extra inside a WebView, with JavaScript,
 * built-in zoom controls and the wide viewport enabled. The back button gets the shared click
 * handling, and WebViewClientImpl receives this activity and the progress bar.
 */
package com.hk515.patient.smart_hospital;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.hk515.patient.BaseActivity;
import com.hk515.patient.R;

/**
 * 显示传入地址的网页
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_webview);
        initViews();
    }

    /**
     * 初始化用户界面
     */
    private void initViews() {
        String url = getIntent().getStringExtra("webViewUrl");
        setClickListener(R.id.btn_back);
        webView = (WebView) findViewById(R.id.wv_adv);
        final ProgressBar bar = (ProgressBar) findViewById(R.id.pb_adv);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true); // 设置使用够放大镜
        webSettings.setUseWideViewPort(true);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClientImpl(this, bar));
    }

}
