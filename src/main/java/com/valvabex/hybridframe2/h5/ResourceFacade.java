/*
 * Public entry point for plugin management. It passes install, update and cleanup requests to
 * ResourceController and reads the force-upgrade flag that the update flow stores in default
 * shared preferences.
 */
package com.valvabex.hybridframe2.h5;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.valvabex.hybridframe_support.ManifestController;

/**
 * 插件管理类
 */

public class ResourceFacade {

    /**
     * The app id is appended to this prefix to form the preference key, e.g. "force_upgrade_a1".
     */
    static final String SPF_FORCE_UPGRADE = "force_upgrade_";

    /**
     * ResourceController calls both methods on the UI thread; failure also receives a short text
     * saying which step failed.
     */
    public interface Listener {
        void success(String appid);

        void failure(String appid, String string);
    }

    public static void installPlugin(final Activity activity, String appid, final Listener listener) {
        ResourceController.installPlugin(activity, appid, listener);
    }

    public static void updatePlugin(final Activity activity, ManifestController.HybridAppInfo appInfo, final Listener listener) {
        ResourceController.updatePlugin(activity, appInfo, listener);
    }

    /**
     * Returns false until an update check has stored a value, and returns to false after an
     * incremental update succeeds.
     */
    public static boolean needForceUpgrade(Activity activity, ManifestController.HybridAppInfo appInfo) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SPF_FORCE_UPGRADE + appInfo.getAppId(), false);
    }

    public static void removeOldPlugin(Context context) {
        ResourceController.startRemoveThread(context);
    }
}
