/*
 * Base class for the callbacks a plugin container makes into the portal. Subclasses supply the
 * abstract token, signing, launch and loading operations, and the concrete fetch, invoke and query
 * methods map the plugin-side calls onto them. Both token fetchers pass their result through
 * keepSession, which copies any response that mentions sessionId into the static
 * SessionHolder.sessionJson, so the latest such response is shared across the process.
 */
package com.valvabex.pluginboard.portals;

import android.app.Activity;
import android.content.Context;

/**
 * 插件容器回调到门户（Portals）的接口：取Token、签名、启动其它插件、显示启动loading。
 * 每次启动由 PortalsInternal.createBridge 生成一个实例。
 */
public abstract class PluginBridge {

    public abstract void release();

    public abstract void saveRefreshToken(Activity context, String systemId, String token, String nationId);

    public abstract void launchPlugin(Activity activity, String pluginId, String protocolInfo,
                                      String indentifyingCode, String businessParams, String extraConfig,
                                      Portals.PAFPluginCallback callback);

    public abstract String getAccessToken(Activity context, String identifyType, String identifyCode,
                                          String systemId, String vehicleNumber, boolean isTrusteeship);

    public abstract String getSignature(String params);

    public abstract String getAccessTokenByAccRelation(Context context, String autoLoginAppId,
                                                       String autoLoginSystemId, boolean isTrusteeship);

    public abstract void showPluginLoading(Activity context, String pluginId);

    /**
     * 插件取 Token（pb_getAccessTokenByAccRelation）：按商户关联账户换取
     */
    public String fetchToken(Activity activity, String pluginId, String businessParams, boolean bizLogin) {
        // Arguments are forwarded by position: pluginId fills the autoLoginAppId slot,
        // businessParams the autoLoginSystemId slot and bizLogin the isTrusteeship flag.
        return keepSession(getAccessTokenByAccRelation(activity, pluginId, businessParams, bizLogin));
    }

    /**
     * 插件取 Token（pb_getAccessToken）：identifyType "0" 用商户签名换取，"1" 用保存的 refreshToken 刷新
     */
    public String fetchTokenWithId(Activity activity, String identifyType, String pluginId, String businessParams,
                                   String accRelationInfo, boolean changeUser) {
        // Arguments are forwarded by position: pluginId fills identifyCode, businessParams fills
        // systemId, accRelationInfo fills vehicleNumber and changeUser fills isTrusteeship.
        return keepSession(getAccessToken(activity, identifyType, pluginId, businessParams, accRelationInfo, changeUser));
    }

    /**
     * 插件内打开另一个插件
     */
    public void invokeFramework(Activity activity, String pluginId, String headStyleId, String accRelationInfo,
                                String businessParams, String extraConfig, Portals.PAFPluginCallback callback) {
        launchPlugin(activity, pluginId, headStyleId, accRelationInfo, businessParams, extraConfig, callback);
    }

    /**
     * 商户对数据签名（pb_getSignature）
     */
    public String queryPortal(String data) {
        return getSignature(data);
    }

    /**
     * This is a plain substring test, so a null response is returned untouched and never
     * overwrites the stored session JSON; the input is always returned as is.
     */
    private static String keepSession(String response) {
        if (response != null && response.contains("sessionId")) {
            com.valvabex.common.util.SessionHolder.sessionJson = response;
        }
        return response;
    }
}
