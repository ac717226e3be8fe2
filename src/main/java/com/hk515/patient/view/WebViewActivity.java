/*
 * Shows a web page whose URL and title come from the launching Intent, in a WebView with a
 * progress bar. initView binds views, reads the URL and rewrites it through KeyPrefixUtils,
 * creates a five-thread pool and configures the WebView before the first load. Every followed link
 * passes through handleUrlLoading, which sends tel links to the dialer and loads the rest in
 * place. Progress callbacks step the bar on pool threads via the shared progress field, and the
 * back key walks WebView history before falling back to the activity.
 */
package com.hk515.patient.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.utils.KeyPrefixUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getName();

    private WebView webView;
    private TitleBar titleBar;
    private WebSettings webSettings;
    private String url;
    private ProgressBar progressBar;
    private ExecutorService executor;
    /**
     * Last stepped bar value, shared by all animateProgress runs; reset to 0 after a load reaches
     * 100.
     */
    int progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.ev);
        findViews();
        initIntentData();
        // Must exist before initWebView and loadUrl, since the progress callbacks submit work to
        // it.
        executor = Executors.newFixedThreadPool(5);
        initWebView();

        webView.loadUrl(url);

    }

    private void findViews() {
        webView = (WebView) findViewById(R.id.a3i);
        titleBar = (TitleBar) findViewById(R.id.ck);
        progressBar = (ProgressBar) findViewById(R.id.a3h);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("webViewUrl");
        // The raw extra is replaced by the processed URL before anything is loaded.
        url = KeyPrefixUtils.processUrl(url, this);
        String title = intent.getStringExtra("title");

        // setPageCode is skipped when this extra is null or empty.
        String statuCode = intent.getStringExtra("pageCode");
        if (!StringUtils.isEmpty(statuCode)) {
            this.setPageCode(statuCode);
        }

        titleBar.setTextTitle(StringUtils.nullToEmpty(title));
    }

    /**
     * 初始化webview对象，并设置相关配置参数
     */
    private void initWebView() {
        try {

            // The named bridge objects are removed only below API 17; any exception here is logged
            // and setup carries on.
            if (android.os.Build.VERSION.SDK_INT < 17) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Exception e) {
            LogUtils.e(TAG + ";" + e.getMessage());
        }

        //初始化webView
        this.webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        //设置是否支持缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        String ua = webSettings.getUserAgentString();
        // Appends a fixed token, separated by a space, to the default user agent string sent with
        // requests.
        webSettings.setUserAgentString(ua + " jiuyibao_version_210");
        // No chrome client is set before this, so progress updates begin only once onPageStarted
        // installs one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        animateProgress(newProgress);
                        super.onProgressChanged(view, newProgress);
                    }
                });
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the bar as soon as the page finishes, even while an animation may still be
                // stepping.
                progressBar.setVisibility(View.GONE);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrlLoading(view, url);
                // True stops the WebView's own loading; handleUrlLoading loads the link or hands
                // it to another app.
                return true;
            }

        });
    }

    private void animateProgress(final int newProgress) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Counts from progress up to newProgress: steps below 30 sleep 60 ms, later ones 2
                // ms, so 0 to 40 takes 1.8 s plus 22 ms. A newProgress lower than progress runs no
                // steps.
                for (int i = progress; i <= newProgress; i++) {
                    progress = i;
                    if (i < 30) {
                        progressBar.setProgress(i);
                        try {
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        progressBar.setProgress(i);
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (newProgress == 100) {
                    progress = 0;
                    // The visibility change is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据URL加载网页
     */
    private void handleUrlLoading(WebView view, String url) {

        Uri uri = Uri.parse(url);
        // For a tel link such as tel:123 the dialer opens with the number filled in, and the
        // WebView stays on its current page.
        if ("tel".equals(uri.getScheme())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            return;
        }

        view.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean goBack = false;
        // Back returns to the previous WebView page when one exists; with no history, or for any
        // other key, the superclass handles the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            goBack = true;
        } else {
            goBack = super.onKeyDown(keyCode, event);
        }

        return goBack;
    }
}
