/*
 * Simple holder for a rectangle's left/top position and size, plus an associated view.
 */
package com.valvabex.cordova;

import android.view.View;

public class ViewBounds {

    public int x;
    public int y;
    public int width;
    public int height;
    private View view;

    /**
     * Size comes before position in the arguments.
     */
    ViewBounds(int w, int h, int left, int top, View v) {
        x = left;
        y = top;
        width = w;
        height = h;
        view = v;
    }
}
