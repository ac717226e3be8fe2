/*
 * All plain start methods end in startActivity(Activity, Class, Bundle), and both result-start
 * methods end in startActivityForResult. The result setters store the result and then finish the
 * activity.
 */
package com.hk515.patient.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Screen starts of the middle-version screens (each name its callers use).
 */
public class IntentUtils {

    public static void startActivity(Activity activity, Class<?> cls) {
        startActivity(activity, cls, null);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        // Null extras start the activity with a bare explicit intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static void startActivityWithBundle(Activity activity, Class<?> cls, Bundle extras) {
        startActivity(activity, cls, extras);
    }

    public static void startActivityWithExtras(Activity activity, Class<?> cls, Bundle extras) {
        startActivity(activity, cls, extras);
    }

    public static void openActivity(Activity activity, Class<?> cls) {
        startActivity(activity, cls, null);
    }

    public static void openActivity(Activity activity, Class<?> cls, Bundle extras) {
        startActivity(activity, cls, extras);
    }

    public static void launchActivity(Activity activity, Class<?> cls) {
        startActivity(activity, cls, null);
    }

    /**
     * requestCode comes back to the calling activity's onActivityResult, so it lets the caller
     * tell which screen answered.
     */
    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        startActivityForResult(activity, cls, extras, requestCode);
    }

    /**
     * The result must be set before finish, otherwise the caller never receives it. Every result
     * helper therefore also closes the current screen.
     */
    public static void setResultData(Activity activity, int resultCode, Intent data) {
        activity.setResult(resultCode, data);
        activity.finish();
    }

    public static void setResultData(Activity activity, int resultCode, Bundle data) {
        // The Intent built here carries only the extras and has no target, which is all a result
        // needs.
        setResultData(activity, resultCode, new Intent().putExtras(data));
    }

    public static void returnResult(Activity activity, int resultCode, Intent data) {
        setResultData(activity, resultCode, data);
    }
}
