/*
 * Continues a plugin launch once the C9999999 plugin's install check finishes. On success it
 * launches the requested plugin with the saved parameters. On failure it reports the error, then
 * retries the bundled install through PluginRetryCallback, which calls back into onSuccess when
 * the retry returns a manifest.
 */
package com.valvabex.pluginboard.portals;

import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.pluginboard.vehicle.PluginVehicleManager;
import com.valvabex.support.EventRecorder;
import com.valvabex.manifest.ManifestManager;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.plugin.resource.PluginManager;

import java.util.HashMap;

final class PluginInstallListener implements PluginManager.PluginCallback {
    final PluginLaunchParams launchParams;

    PluginInstallListener(PluginLaunchParams launchParams) {
        this.launchParams = launchParams;
    }

    @Override
    public void onFailure(String code, String error) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mPluginId", launchParams.pluginId);
        map.put("errorMsg", error);
        StatsReporter.report("failed_install_C9999999", map);
        EventRecorder.record(EventRecorder.EventType.CHECK_PLUGIN_BASE, map);
        //插件内核安装失败重试
        ManifestManager.installBundled(launchParams.activity, "C9999999", new PluginRetryCallback(this));
    }

    @Override
    public void onSuccess(PluginManifest manifest) {
        // Passes true for the flag that PortalsInternal.launchPlugin sets to false, and a new
        // bridge from createBridge.
        PluginVehicleManager.getInstance().launch(launchParams.activity,
                launchParams.pluginId,
                PortalsInternal.appId,
                PortalsInternal.appSecret,
                launchParams.bundleKey,
                launchParams.sessionId,
                launchParams.businessParams,
                launchParams.userInfo,
                launchParams.callback,
                true,
                PortalsInternal.createBridge());
    }
}
