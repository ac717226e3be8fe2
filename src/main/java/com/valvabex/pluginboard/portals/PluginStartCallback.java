/*
 * Lets the portal react when a plugin asks to be restarted or when installing it fails;
 * PluginVehicleManager calls onTryInstallFailed before it reports the failure to the plugin
 * callback.
 */
package com.valvabex.pluginboard.portals;

import android.app.Activity;

/**
 * 插件容器请求重启插件、或安装插件失败时通知门户。实例存放在
 * NetworkSession 的 "PluginLaunchCallback" 属性中。
 */
public interface PluginStartCallback {

    void onRestartPlugin(Activity activity, String pluginId, String protocolInfo,
                         String indentifyingCode, String businessParams, String extraConfig,
                         Portals.PAFPluginCallback callback, boolean isStartFromInternal);

    void onTryInstallFailed(String pluginId, String errorMsg);
}
