/*
 * Shows a full-screen browser overlay through the system WindowManager and removes it on the back
 * key or a click. The constructor caches the WindowManager. createBrowerWindow builds top-left,
 * full-size layout params, creates a BrowserWindow, attaches it, loads the URL, asks for the soft
 * keyboard, then installs the two listeners. mBW holds only the window from the latest call, and
 * both listeners remove whatever mBW holds when they fire.
 */
package com.valvabex.pluginboard.bwm;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class BrowserWindowManager {

    private Context mCtx;

    private WindowManager mWM;

    private BrowserWindow mBW;

    public BrowserWindowManager(Context context){

        mCtx = context;

        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }

    /**
     * w and h only size the browser inside the window; the window itself is MATCH_PARENT both
     * ways.
     */
    public void createBrowerWindow(final String url, int w, int h) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // START|TOP with x and y at 0 anchors the window at the top-left corner of the screen.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.RGBA_8888;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

        mBW = new BrowserWindow(mCtx);
        mBW.createBrowser(mCtx, w, h);

        mWM.addView(mBW, params);

        mBW.loadUrl(url);

        mBW.showSoftInput();

        // 可用按键控制返回
        mBW.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retval = false;
                // Only the back key is consumed; other keys return false and pass on to other
                // handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
                    mWM.removeViewImmediate(mBW);
                    retval = true;
                }
                return retval;
            }
        });

        mBW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWM.removeViewImmediate(mBW);
            }
        });

    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = null;
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }
}
