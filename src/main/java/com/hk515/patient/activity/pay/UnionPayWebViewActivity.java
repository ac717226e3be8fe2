/*
 * Hosts a payment page in a WebView and watches its navigation for two special back URLs that
 * signal success or failure. initView sets the layout, looks up the views, reads the URL and title
 * from the Intent, creates a thread pool, configures the WebView and then loads the page, and it
 * needs this order. Every navigation passes through handleUrl, which posts a PaySuccessfulEvent on
 * EventBus and closes on success, closes on failure, and otherwise loads the URL in the same view.
 * Loading progress is animated on pool threads that step the shared progress field toward each new
 * value.
 */
package com.hk515.patient.activity.pay;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.event.PaySuccessfulEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 银联支付WebView
 */
public class UnionPayWebViewActivity extends BaseActivity {

    private WebView webView;
    private WebSettings webSettings;
    private String currentUrl = "";
    private ExecutorService executor;
    /**
     * The last value shown on the bar, shared by all animation tasks; it is reset to 0 when a load
     * reaches 100, so the next page animates from zero.
     */
    int progress;
    private ProgressBar progressBar;
    private TitleBar titleBar;
    //加载的页面地址
    private String pageUrl;
    //支付成功URL
    private String paySuccessUrl = "JS2OC://button:back";
    //支付失败URL
    private String payFailUrl = "JS2OCERROR://button:back";
    //返回链接后缀
    private String backUrlSuffix = "://button:back";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.ev);
        findViewById();
        initIntentData();
        // A pool of five threads, so several animation tasks can run at once and all update the
        // same progress field.
        executor = Executors.newFixedThreadPool(5);
        configureWebView();
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void findViewById() {
        webView = (WebView) findViewById(R.id.a3i);
        progressBar = (ProgressBar) findViewById(R.id.a3h);
        titleBar = (TitleBar) findViewById(R.id.ck);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("webViewUrl");
        String title = intent.getStringExtra("title");
        // When a page code is given, it is passed to setPageCode.
        pageCode = intent.getStringExtra("pageCode");
        if (!StringUtils.isEmpty(pageCode)) {
            setPageCode(pageCode);
        }

        //设置title
        titleBar.setTextTitle(StringUtils.nullToEmpty(title));
    }

    /***
     * 配置WebView
     */
    private void configureWebView() {
        LogUtils.AppLogger.e("initializeWebViewConfiguration...");
        webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);

        //5.x以上禁止混合链接
        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode exists only from API 21, hence the version check; from then on,
            // http resources are never loaded into https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Removes JavaScript interfaces that some older system WebViews register on their own, so
        // the page cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start installs a new chrome client that behaves the same as the one
                // set in configureWebView.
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(view, url);
                // Returning true stops the WebView from navigating on its own; handleUrl decides
                // and loads ordinary URLs itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                animateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /***
     * 加载进度动画
     *
     * @param progressTmp 加载进度
     */
    private void animateProgress(final int progressTmp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The loop counts up from the last shown value to the target, sleeping 60 ms per
                // step below 30 and 2 ms above. From 0 to 50 this takes 30 × 60 + 21 × 2 = 1842
                // ms. If the target is below the current value, the loop does not run.
                for (int progressValue = progress; progressValue <= progressTmp; progressValue++) {
                    progress = progressValue;
                    if (progressValue < 30) {
                        progressBar.setProgress(progressValue);
                        try {
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        progressBar.setProgress(progressValue);
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only a full load resets the counter and hides the bar, which must happen on the
                // UI thread.
                if (progressTmp == 100) {
                    progress = 0;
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

    /***
     * 处理需要处理的Url
     *
     * @param webView WebView
     * @param url     当前Url
     */
    private void handleUrl(WebView webView, String url) {
        currentUrl = url;
        if (currentUrl.contains(backUrlSuffix)) {
            int index = currentUrl.indexOf(backUrlSuffix);
            currentUrl = currentUrl.substring(0, index).toUpperCase() + backUrlSuffix;
        }

        if (currentUrl.equals(paySuccessUrl)) {
            ToastUtils.show("支付成功");
            PaySuccessfulEvent paySuccessfulEvent = new PaySuccessfulEvent();
            EventBus.getDefault().post(paySuccessfulEvent);
            finish();
        } else if (payFailUrl.equals(currentUrl)) {
            ToastUtils.show("支付失败");
            finish();
        } else {
            // Brings back a bar hidden by an earlier finished load, starting from 0.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
            webView.loadUrl(url);
        }
    }

    /**
     * 重写按钮的返回值
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is skipped and false is returned, so the default back
        // handling does not run and the page is left only through the success or failure URLs;
        // other keys behave normally.
        return KeyEvent.KEYCODE_BACK == keyCode ? false : super.onKeyDown(keyCode, event);
    }
}
