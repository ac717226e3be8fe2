/*
 * A vertical LinearLayout that stacks a thin progress bar, a configured WebView and an inflated
 * network-error view, and switches between the content and error states. ProgressChromeClient
 * drives the progress bar, reports titles and feeds prompt calls into JsBridge. HKWebViewClient
 * reports URLs, injects the HKJSBridge script, and on a load error stores the failing URL in the
 * public url field and calls showError. Tapping the error view reloads that URL when the network
 * is up. destroy sets webView to null, so after it only canGoBack and goBackIfPossible stay
 * usable.
 */
package com.hk515.jsbridge.webView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hk515.jsbridge.callback.PageUrlCallback;
import com.hk515.jsbridge.callback.TitleCallback;
import com.hk515.network.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * WebView设置
 */

public class HKWebView extends LinearLayout {
    private Context context;
    public WebView webView;
    public View errorView;
    public String url = "";
    private ProgressBar progressBar;
    private TitleCallback titleCallback;
    private PageUrlCallback urlCallback;

    public HKWebView(Context context, TitleCallback titleCallback, PageUrlCallback urlCallback) {
        super(context);
        if (context != null) {
            this.context = context;
        }
        this.titleCallback = titleCallback;
        this.urlCallback = urlCallback;
        setOrientation(VERTICAL);
        // The bar must exist before createWebView, because ProgressChromeClient captures it there.
        progressBar = getProgressBar();
        // createWebView already assigns the field, because configureSettings reads it, so this
        // reassigns the same object.
        webView = createWebView(titleCallback, urlCallback);
        errorView = createErrorView();
        // -1 is MATCH_PARENT for the width; the bar is 7 pixels tall.
        addView(progressBar, -1, 7);
        addView(webView, -1, -1);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        // The error view is as wide as the display in pixels and sits below a MATCH_PARENT
        // WebView, so it only fills the screen once showError sets the WebView to GONE.
        addView(errorView, width, -1);
    }

    /**
     * Reverses showError; the progress bar is made visible again even if the page had finished
     * loading.
     */
    public void showContent() {
        webView.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    private ProgressBar getProgressBar() {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        Drawable drawable = new ColorDrawable(Color.parseColor("#1E5FA8"));
        // The clip follows the progress level, so only the left part of the solid colour is drawn,
        // for example 40 percent of the width at progress 40.
        ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(clipDrawable);
        return progressBar;
    }

    private WebView createWebView(TitleCallback titleCallback, PageUrlCallback urlCallback) {
        webView = new WebView(context);
        configureSettings();
        webView.setWebChromeClient(new ProgressChromeClient(progressBar, titleCallback));
        webView.setWebViewClient(new HKWebViewClient(this, urlCallback));
        return webView;
    }

    public View createErrorView() {

        // The layout is looked up by name in the host app's resources, so the app must provide one
        // named jsb_network_error_layout or inflation fails.
        final View errorLayout = LayoutInflater.from(context).inflate(context.getResources().getIdentifier(
                "jsb_network_error_layout", "layout",
                context.getPackageName()), null);
        errorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying reloads url, which is set by HKWebViewClient.onReceivedError; before
                // any error it is still "".
                if (NetworkUtils.isNetworkAvailable(context)) {
                    errorLayout.setVisibility(GONE);
                    webView.setVisibility(VISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    loadUrl(url);
                } else {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return errorLayout;
    }

    public void showError() {
        webView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * Writes each entry as a "key=value" cookie for url and persists them; null or empty arguments
     * make it do nothing.
     */
    public static void syncCookies(Context context, String url, HashMap<String, String> cookies) {
        if (context == null || url == null || "".equals(url) || cookies == null || cookies.isEmpty()) {
            return;
        }
        // createInstance must run before CookieSyncManager.getInstance() is used on older releases
        // below.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        Set<String> keys = cookies.keySet();
        for (String key : keys) {
            cookieManager.setCookie(url, key + "=" + cookies.get(key));
        }
        // Before Lollipop cookies are persisted with CookieSyncManager.sync; from Lollipop on,
        // CookieManager.flush does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    private void configureSettings() {

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The app cache limit is 12 * 1024 * 1024 = 12,582,912 bytes.
        mWebSettings.setAppCacheMaxSize(12 * 1024 * 1024);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        // The suffix lets pages detect from the user agent that the bridge is present.
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + ";support_js_bridge");
        // These interfaces are added by some platform versions; removing them keeps page script
        // from calling them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page will not load http subresources.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }

    /**
     * webView设置userAgent值
     */
    public void setUserAgent(String userAgent) {
        WebSettings mWebSettings = webView.getSettings();
        // Each call appends to the current string, so two calls add both values.
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + ";" + userAgent);
    }

    /**
     *WebView载入url
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 销毁WebView
     */
    public void destroy() {
        // The null check makes a second destroy a no-op; views are removed before the WebView is
        // destroyed.
        if (this.webView != null) {
            this.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     *WebView是否可以返回
     */
    public boolean canGoBack() {
        // Returns false once destroy has run.
        boolean b = false;
        if (this.webView != null)
            b = this.webView.canGoBack();
        return b;
    }

    /**
     *WebView返回上一个页面
     *
     */
    public void goBackIfPossible() {
        if (canGoBack())
            webView.goBack();
    }

    /*****
     * 调用方使用的其他写法
     **/

    public void loadPage(String url) {
        // These methods are alternative names that pass straight through to loadUrl, destroy,
        // canGoBack and goBackIfPossible.
        loadUrl(url);
    }

    public void release() {
        destroy();
    }

    public boolean canGoBackPage() {
        return canGoBack();
    }

    public void goBack() {
        goBackIfPossible();
    }

    /**
     * 返回上一页后恢复内容显示（隐藏出错页）
     */
    public void afterGoBack() {
        // Needed because showError leaves the WebView GONE and going back does not undo that;
        // afterGoBack and onBackNavigated do the same thing.
        showContent();
    }

    public void onBackNavigated() {
        showContent();
    }
}
