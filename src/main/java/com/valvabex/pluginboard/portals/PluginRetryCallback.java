/*
 * Finishes a retried install: a non-null manifest resumes the launch via the listener's onSuccess;
 * null only dismisses that plugin's loading view.
 */
package com.valvabex.pluginboard.portals;

import com.valvabex.hybridframe.bridge.LaunchLoadingManager;
import com.valvabex.support.ResultCallback;
import com.valvabex.manifest.PluginManifest;

class PluginRetryCallback implements ResultCallback {
    final PluginInstallListener listener;

    PluginRetryCallback(PluginInstallListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object result) {
        onRetryResult((PluginManifest) result);
    }

    public void onRetryResult(PluginManifest manifest) {
        if (manifest != null) {
            listener.onSuccess(manifest);
            return;
        }
        LaunchLoadingManager.dismissInstance(listener.launchParams.pluginId);
    }
}
