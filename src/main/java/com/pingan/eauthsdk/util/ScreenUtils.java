/*
 * Returns the default display's width and height in pixels as a two-entry array, or {1, 1} when no
 * context is given.
 */
package com.pingan.eauthsdk.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    public static int[] getScreenSize(Context context) {
        if (context == null)
            return new int[]{1, 1};

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return new int[]{display.getWidth(), display.getHeight()};
    }
}
