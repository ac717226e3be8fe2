/*
 * Shows a loading indicator through StatusViewUtils, either the default one or one with a message,
 * and closes it again. The many method names only choose between those calls.
 */
package com.hk515.patient.utils;

import android.app.Activity;

import com.hk515.patient.common.utils.tools.StatusViewUtils;

/**
 * Loading indicator of the middle-version screens; hands on to the main version's StatusViewUtils.
 */
public class LoadingUtils {

    public static void show(Activity activity) {
        StatusViewUtils.showDefaultLoading(activity);
    }

    /**
     * Used by every variant that takes text; the others fall back to the default indicator.
     */
    public static void show(Activity activity, String message) {
        StatusViewUtils.showLoading(activity, message);
    }

    public static void showLoading(Activity activity) {
        show(activity);
    }

    public static void showLoadingMessage(Activity activity, String message) {
        show(activity, message);
    }

    public static void showLoadingWithText(Activity activity, String message) {
        show(activity, message);
    }

    /**
     * Calls dismissLoading with no activity argument.
     */
    public static void dismiss(Activity activity) {
        StatusViewUtils.dismissLoading();
    }

    public static void dismissLoading(Activity activity) {
        StatusViewUtils.dismissLoading();
    }
}
