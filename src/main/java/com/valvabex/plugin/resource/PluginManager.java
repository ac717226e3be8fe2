/*
 * Entry points for installing, updating and cleaning up plugins. Install and update each record an
 * event carrying the plugin id, then hand off to ResourceController, which does the network and
 * file work asynchronously and reports back through PluginCallback.
 */
package com.valvabex.plugin.resource;

import android.content.Context;

import com.valvabex.support.EventRecorder;
import com.valvabex.manifest.PluginManifest;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    public static void installPlugin(Context context, String pluginId,
                                     PluginCallback callback) {
        Map info = new HashMap();
        info.put("pluginId", pluginId);
        EventRecorder.record(EventRecorder.EventType.INSTALL_PLUGIN, info);
        ResourceController.installPlugin(context, pluginId, callback);
    }

    public static void updatePlugin(Context context, PluginManifest manifest,
                                    PluginCallback callback) {
        Map info = new HashMap();
        info.put("pluginId", manifest.appId);
        EventRecorder.record(EventRecorder.EventType.UPDATE_PLUGIN, info);
        ResourceController.updatePlugin(context, manifest, callback);
    }

    public static void cleanupOldPlugins(Context context) {
        ResourceController.cleanupOldPlugins(context);
    }

    /**
     * ResourceController posts each call of these methods to the main looper; onFailure receives
     * the plugin id and a readable reason.
     */
    public interface PluginCallback {
        void onSuccess(PluginManifest manifest);

        void onFailure(String pluginId, String errorMessage);
    }
}
