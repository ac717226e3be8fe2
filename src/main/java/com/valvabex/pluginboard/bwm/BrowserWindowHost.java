/*
 * Adds a full-screen browser view over the app through WindowManager and removes it again on a
 * back key or a click. show builds layout params anchored at the top-left with MATCH_PARENT in
 * both directions, creates and sets up a BrowserWindow, attaches it, and then loads the URL.
 */
package com.valvabex.pluginboard.bwm;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * browser窗口
 * 通过{@link android.view.WindowManager}动态地给APP添加一个全屏的浏览器窗口
 *
 */

public class BrowserWindowHost {
    private Context context;
    private WindowManager windowManager;
    /**
     * Replaced on each show call; both listeners read this field when they fire.
     */
    private BrowserWindow browserWindow;

    public BrowserWindowHost(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(String url, int statusHeight, int softHeight) {
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        // The start/top gravity with zero offsets and MATCH_PARENT sizes make the window cover the
        // whole screen from its corner.
        wmlp.gravity = Gravity.START | Gravity.TOP;
        wmlp.x = 0;
        wmlp.y = 0;
        wmlp.format = PixelFormat.RGBA_8888;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

        browserWindow = new BrowserWindow(context);
        // The status and soft heights are handed over before the view is attached; loadUrl and
        // start run only after addView.
        browserWindow.init(context,statusHeight,softHeight);
        windowManager.addView(browserWindow, wmlp);
        browserWindow.loadUrl(url);
        browserWindow.start();

        browserWindow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Only the key code is checked, so the first back event of either action removes
                // the view and is consumed. Other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    windowManager.removeViewImmediate(browserWindow);
                    ret = true;
                }
                return ret;
            }
        });

        // A click anywhere on the view removes it at once.
        browserWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeViewImmediate(browserWindow);
            }

        });
    }
}
