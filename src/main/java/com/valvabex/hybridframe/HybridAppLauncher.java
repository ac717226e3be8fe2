/*
 * Opens the hybrid frame activity for a plugin, then asks PluginManager to update that plugin and
 * clean up old ones, reporting results through stats and event records. The manifest being opened
 * is handed over through a static slot. startHybridActivity fills the slot before the activity
 * starts. takePendingManifest returns it once and empties the slot, so a second take returns null
 * until the next launch.
 */
package com.valvabex.hybridframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.hybridframe.log.ToastHelper;
import com.valvabex.support.EventRecorder;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.plugin.resource.PluginManager;

import java.util.HashMap;

public class HybridAppLauncher {

    static private PluginManifest pendingManifest;

    /**
     * One shared callback serves every update started by launch. Success sends a stat keyed by the
     * plugin's appId. Failure records an UPDATE_PLUGIN event carrying the id and the error text.
     */
    private static PluginManager.PluginCallback updateListener = new PluginManager.PluginCallback() {

        @Override
        public void onSuccess(PluginManifest plugin) {
            HashMap params = new HashMap();
            params.put("pluginId", plugin.appId);
            StatsReporter.reportWithParams("success_updatePlugin", 0L, 0L, params, "sdk_spileboard");
        }

        @Override
        public void onFailure(String pluginId, String errorInfo) {
            HashMap params = new HashMap();
            params.put("pluginId", pluginId);
            params.put("errorMsg", errorInfo);
            EventRecorder.record(EventRecorder.EventType.UPDATE_PLUGIN,params);
        }
    };

    /**
     * Start Hybrid Activity and update plugin.
     *
     * @param manifest plugin's manifest
     * @param activity current activity
     */
    public static void launch(PluginManifest manifest, Activity activity) {
        startHybridActivity(manifest, activity);
        PluginManager.updatePlugin(activity, manifest, updateListener);
        PluginManager.cleanupOldPlugins(activity);
    }

    private static void startHybridActivity(PluginManifest manifest, Context context) {
        ToastHelper.getInstance(context).showMessage("start app action preheat", "");
        // Overwrites any manifest that has not been taken yet, so only the latest launch is kept.
        pendingManifest = manifest;
        Intent intent = new Intent(context, PafHybridframeActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
        Logger.debug(HybridAppLauncher.class.getSimpleName(), "start Activity " + manifest.appName);
        HashMap params = new HashMap();
        // The stat id joins appId and version; for example, "news" and "v1.2.3" give
        // "news_v1.2.3".
        params.put("pluginId", manifest.appId + "_" + manifest.newestVersion);
        StatsReporter.reportWithParams("startAppRun", 0L, 0L, params, "sdk_frame");
    }

    public static PluginManifest takePendingManifest() {
        PluginManifest res = pendingManifest;
        pendingManifest = null;
        return res;
    }
}
