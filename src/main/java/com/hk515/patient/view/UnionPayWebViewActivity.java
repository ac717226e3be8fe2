/*
 * Hosts a payment page in a WebView and closes itself when the page navigates to a success or
 * failure marker URL. initView binds the views, reads the URL and title from the Intent, creates a
 * five-thread pool and configures the WebView before the first load. Every followed link passes
 * through handleUrlLoading, which either ends the activity (posting a PaySuccessfulEvent on
 * success) or loads the link in the same view. Progress callbacks feed animateProgress, which
 * steps the bar on pool threads using the shared progress field.
 */
package com.hk515.patient.view;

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
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.entity.event.PaySuccessfulEvent;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnionPayWebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private TitleBar titleBar;
    private ExecutorService executor;
    /**
     * Last value the bar was stepped to; animateProgress counts on from here and resets it to 0
     * once a load reaches 100.
     */
    int progress;
    private WebSettings webSettings;
    private String url;

    //当前页面的url
    private String currentUrl = "";
    //成功标识
    private String successMarker = "JS2OC://button:back";
    private String failureMarker = "JS2OCERROR://button:back";
    /**
     * Shared tail of both markers; the text before it is upper-cased so any letter case of the
     * prefix still matches.
     */
    private String closeMarkerSuffix = "://button:back";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.ev);
        // Views must be bound before initIntentData, which writes the title into titleBar.
        findViews();
        initIntentData();
        // Created before initWebView and loadUrl because the progress callbacks hand their work to
        // this pool.
        executor = Executors.newFixedThreadPool(5);
        initWebView();
        webView.loadUrl(url);
    }

    private void findViews() {
        webView = (WebView) findViewById(R.id.a3i);
        progressBar = (ProgressBar) findViewById(R.id.a3h);
        titleBar = (TitleBar) findViewById(R.id.ck);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("webViewUrl");
        String title = intent.getStringExtra("title");
        // Assigns the inherited pageCode field and passes it to setPageCode only when it is
        // non-empty.
        pageCode = intent.getStringExtra("pageCode");
        if (!StringUtils.isEmpty(pageCode)) {
            this.setPageCode(pageCode);
        }
        titleBar.setTextTitle(StringUtils.nullToEmpty(title));
    }


    /**
     * 初始化webview对象，并设置相关配置参数
     */
    private void initWebView() {
        LogUtils.e("initializeWebViewConfiguration...");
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
        // Removes these named objects from the JavaScript bridge so page scripts cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Installs a fresh chrome client at each page start; it forwards progress exactly
                // like the one set after this client.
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
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrlLoading(view, url);
                // Returning true stops the WebView from loading the link itself; handleUrlLoading
                // decides whether to close or load it.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                animateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }


    private void animateProgress(final int newProgress) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Steps one unit at a time from the last shown value; values below 30 wait 60 ms
                // each and the rest 2 ms, so 0 to 50 takes about 1.8 s and then 42 ms. If
                // newProgress is below progress, the loop runs no steps.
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
                    // Visibility must change on the UI thread, so the hide is posted there.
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
        currentUrl = url;

        if (currentUrl.contains(closeMarkerSuffix)){
            int spliteIndex = currentUrl.indexOf(closeMarkerSuffix);
            currentUrl = currentUrl.substring(0,spliteIndex).toUpperCase()+closeMarkerSuffix;
        }

        if (currentUrl.equals(successMarker)){

            ToastUtils.show("支付成功");
            EventBus.getDefault().post(new PaySuccessfulEvent());
            finish();
        }else if (failureMarker.equals(currentUrl)){

            ToastUtils.show("支付失败");
            finish();
        }else {

            // An earlier load hid the bar, so it is reset to 0 and shown again for this one.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Loads the original url, not the normalized copy held in currentUrl.
            view.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the superclass, so its default back handling is skipped
        // here; every other key goes through.
        if(KeyEvent.KEYCODE_BACK == keyCode ){

            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

}
