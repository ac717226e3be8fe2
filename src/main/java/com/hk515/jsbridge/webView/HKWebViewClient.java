package com.hk515.jsbridge.webView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hk515.jsbridge.callback.PageUrlCallback;

/**
 * 重写页面加载、错误等回调
 */

public class HKWebViewClient extends WebViewClient {

    private HKWebView hkWebView;
    private PageUrlCallback urlCallback;
    /**
     * Blocks construction without an HKWebView, which onReceivedError needs.
     */
    private HKWebViewClient() {

    }

    public HKWebViewClient(HKWebView hkWebView, PageUrlCallback urlCallback) {
        this.hkWebView = hkWebView;
        this.urlCallback = urlCallback;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * 拦截非http(s):开头的链接，单独处理
     *
     * @return 返回true表示由自身处理，false由默认url处理
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean result = false;
        // The prefix check is case-sensitive, so only lowercase http: and https: stay in the
        // WebView.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                // Example: "tel:123" opens the dialer; when no activity can handle it the error is
                // only printed, and the link still counts as handled.
                webView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            result = true;
        } else {
            // Returning false afterwards lets the WebView load the URL itself.
            if (urlCallback != null) {
                urlCallback.onCallBack(webView, url);
            }

        }
        return result;
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        WebSettings w = webView.getSettings();
        // Images stay blocked while the page loads and are unblocked in onPageFinished.
        w.setBlockNetworkImage(true);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        String code =
                "javascript:("
                        + "function(f){"
                        +

                        // shortcuts to help with minification
                        "var d=Object.prototype.hasOwnProperty;"
                        +

                        // the global packager object
                        "var a=f.HKJSBridge||(f.HKJSBridge={});"
                        +

                        "var c=\"HKJSBridge\";"
                        +

                        // properties and methods added to HKJSBridge
                        "var e=" + "{"
                        +

                        // pending callbacks
                        "callbacks:{},"
                        +

                        // make a call
                        "call:function(j,m,k,l){"
                        +
                        // check parameters
                        "console.log(j+\" \"+m+\" \"+k+\" \"+l);if(!j){alert(a+\": 类名不能为空！\");return}if(!m){alert(a+\": 调用方法名不能为空！\");return}if(!k){alert(a+\": json参数不能为空！\");return}"
                        +
                        // with a callback, generate a port and store it,
                        // otherwise build the url without a port
                        "var i=\"\";" + "if(l){" + "var h=g.getPort();"
                        + "this.callbacks[h]=l;" +

                        // create url
                        "i=g.getUri(j,m,k,h)" + "}else{"
                        + "i=g.getUri2(j,m,k)" + "}" +

                        // log the url
                        "console.log(i);" +

                        // call the native side
                        "window.prompt(i,\"\")"
                        + "},"
                        +

                        // called by native side after callback
                        "onFinish:function(h,j){"
                        + "var i=this.callbacks[h];"
                        + "i&&i(j);"
                        + "delete this.callbacks[h]" + "},"
                        +

                        "};"
                        +

                        // port generation and url building helpers
                        "var g={"
                        +

                        // generate a random port
                        "getPort:function(){"
                        + "return Math.floor(Math.random()*(1<<30))"
                        + "},"
                        +

                        // Build the url with a port to call native side with
                        "getUri:function(j,l,k,h){"
                        + "k=this.getParam(k);"
                        +

                        "var i=c+\"://"
                        + "\"+j+" + "\":\""
                        + "+h+" + "\"/"
                        + "\"+l+\"?\"+k;" + "return i"
                        + "},"
                        +

                        // Build the url without a port to call native side with
                        "getUri2:function(i,k,j){"
                        + "j=this.getParam(j);"
                        +

                        "var h=c+\"://"
                        + "\"+i+" + "\"/"
                        + "\"+k+\"?\"+j;" + "return h"
                        + "},"
                        +

                        // convert parameter object to string
                        "getParam:function(h){"
                        + "if(h&&typeof h===\"object\"){"
                        + "return JSON.stringify(h)"
                        + "}else{"
                        + "return h||\"\""
                        + "}" + "}" + "};"
                        +

                        // copy HKJSBridge API into packager object
                        "for(var b in e){"
                        + "if(!d.call(a,b)){"
                        + "a[b]=e[b]}"
                        + "}})(window);";
        // Loading a javascript: URL runs the script in the current page.
        webView.loadUrl(code);
        WebSettings w = webView.getSettings();
        // Images are unblocked only after the script has been queued.
        w.setBlockNetworkImage(false);
    }

    /**
     *WebView 加载页面出错回调
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The URL is stored before showError so that tapping the error view retries this page.
        hkWebView.url = failingUrl;

        super.onReceivedError(view, errorCode, description, failingUrl);
        hkWebView.showError();

    }

    /**
     *https证书错误时取消加载
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling means a page with a certificate error is not shown, even partly.
        handler.cancel();
    }

}
