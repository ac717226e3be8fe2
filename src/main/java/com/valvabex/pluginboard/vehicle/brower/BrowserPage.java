/*
 * Builds an overlay for a LightCordovaActivity: a vertical layout with a back bar on top and a
 * JavaScript-enabled WebView filling the rest. URL loads are offered to the BrowserListener
 * together with the callback id and the fail URL captured at construction. Back presses step
 * through the WebView history before the overlay is removed.
 */
package com.valvabex.pluginboard.vehicle.brower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvabex.cordova.LightCordovaActivity;

/**
 * 插件内置浏览器页（pb_openBrowser）：盖在混合页面上的 WebView，带返回条。
 * pafuplugin:// 网址交给 {@link BrowserListener}。
 */
public class BrowserPage implements LightCordovaActivity.OverlayProvider {

    private final Activity activity;
    private final BrowserListener listener;
    private final String callbackId;
    private final String failUrl;
    private final LinearLayout root;
    private final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserPage(final Activity activity, String url, BrowserListener listener, String callbackId, String failUrl) {
        this.activity = activity;
        this.listener = listener;
        this.callbackId = callbackId;
        this.failUrl = failUrl;

        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView back = new TextView(activity);
        back.setText("\u2190 \u8fd4\u56de");
        back.setTextSize(16);
        back.setGravity(Gravity.CENTER_VERTICAL);
        // Twelve density-independent pixels of padding; at density 2.0 this is 24 px on each side.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        root.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                // Returning false when there is no listener, or when the listener declines, lets
                // the WebView load the URL itself.
                return BrowserPage.this.listener != null
                        && BrowserPage.this.listener.shouldOverrideUrlLoading(BrowserPage.this.activity, view, u,
                        BrowserPage.this.callbackId, BrowserPage.this.failUrl);
            }
        });
        // Height 0 with weight 1 makes the WebView take all the space left under the back bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (listener != null) {
            // Cookies are synced before the first loadUrl, so the initial request already carries
            // them.
            listener.syncCookies();
        }
        // A null or empty URL leaves the WebView blank.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * 能后退则后退，否则关闭浏览器页
     */
    @Override
    public boolean onBackPressed() {
        // Always returns true, so the back press is consumed even when the activity is not a
        // LightCordovaActivity and nothing closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (activity instanceof LightCordovaActivity) {
            ((LightCordovaActivity) activity).removeOverlay();
        }
        return true;
    }
}
