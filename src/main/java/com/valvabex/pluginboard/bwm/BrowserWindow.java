/*
 * A WebView that is configured only when init or createBrowser runs. Both call setup, which
 * enables JavaScript and DOM storage and installs a plain WebViewClient so links load inside this
 * view. init sets the top and bottom padding, createBrowser sets the size, and start or
 * showSoftInput give it focus.
 */
package com.valvabex.pluginboard.bwm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 悬浮窗中的网页（pb_openBrowserWindow）：整屏 WebView，上下留出状态栏和软键盘的高度。
 */
public class BrowserWindow extends WebView {

    public BrowserWindow(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * @param statusHeight 顶部留白（像素）
     * @param softHeight   底部留白（像素）
     */
    public void init(Context context, int statusHeight, int softHeight) {
        setup();
        // Negative heights are clamped to zero padding.
        setPadding(0, Math.max(statusHeight, 0), 0, Math.max(softHeight, 0));
    }

    /**
     * 指定宽高（像素，&lt;=0 表示占满）
     */
    public void createBrowser(Context context, int width, int height) {
        setup();
        // Non-positive sizes fill the parent; the view is placed at 0,0.
        setLayoutParams(new LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT,
                height > 0 ? height : LayoutParams.MATCH_PARENT, 0, 0));
    }

    /** 取得焦点，开始接收按键 */
    public void start() {
        requestFocus(View.FOCUS_DOWN);
    }

    public void showSoftInput() {
        // Focus is taken first because the input method shows only for the focused view.
        start();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
