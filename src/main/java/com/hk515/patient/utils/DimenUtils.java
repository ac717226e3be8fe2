/*
 * Converts dp to pixels with the display density, rounding to the nearest pixel. The no-context
 * variants use the application instance.
 */
package com.hk515.patient.utils;

import android.content.Context;

import com.hk515.patient.activity.base.BaseApplication;

/**
 * Sizes and colours of the middle-version screens.
 */
public class DimenUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result. For example, 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dip2px(BaseApplication.getInstance(), dp);
    }

    public static int getColor(int colorRes) {
        return BaseApplication.getInstance().getResources().getColor(colorRes);
    }
}
