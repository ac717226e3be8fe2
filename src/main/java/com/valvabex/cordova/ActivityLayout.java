/*
 * Root linear layout of a hybrid page. It keeps the screen width and height passed in at creation,
 * and these never change afterwards.
 */
package com.valvabex.cordova;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 混合页面的根布局，记住创建时的屏幕尺寸
 */
public class ActivityLayout extends LinearLayout {

    private final int screenWidth;
    private final int screenHeight;

    public ActivityLayout(Context context, int screenWidth, int screenHeight) {
        super(context);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
