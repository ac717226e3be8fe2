/*
 * Chrome client that turns window.prompt calls into JsBridge dispatches, forwards page titles to a
 * TitleCallback and drives HKWebView's progress bar. onJsPrompt always confirms with dispatch's
 * result and returns true, so no prompt dialog appears, even for prompts not meant for the bridge.
 */
package com.hk515.jsbridge.webView;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.hk515.jsbridge.JsBridge;
import com.hk515.jsbridge.callback.TitleCallback;

/**
 * WebChrome内核客户端
 */

public class ProgressChromeClient extends WebChromeClient {

    private final String placeholder;

    private ProgressBar progressBar;

    //页面回调接口
    private TitleCallback callback;

    public ProgressChromeClient(ProgressBar progressBar, TitleCallback callback) {
        placeholder = "";
        this.progressBar = progressBar;
        this.callback = callback;
    }

    /**
     *网页中弹出带输入框的dialog，确定或取消时会触发
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm(JsBridge.dispatch(view, message));
        return true;
    }

    /**
     *页面标题改变回调
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (callback != null) {
            if ("".equals(title)) {
                // Because placeholder is "", empty titles are forwarded unchanged.
                title = placeholder;
            }
            callback.onCallBack(view, title);

        }
    }

    /**
     *页面加载进度改变回调
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar hides; a later load below 100 shows it again.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            // 4 is View.INVISIBLE, so the bar reappears from either hidden state.
            if (4 == progressBar.getVisibility() || View.GONE == progressBar.getVisibility()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

}
