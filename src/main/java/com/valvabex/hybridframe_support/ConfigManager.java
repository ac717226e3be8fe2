/*
 * Single shared instance that holds the current environment and an optional debug server, and
 * derives the resource base and the plugin service host from them. initConfigManger sets the
 * environment and debugConfig sets the debug server. Once a debug server is set, it replaces the
 * fixed hosts in both getters, though the environment still picks the resource folder.
 */
package com.valvabex.hybridframe_support;

import java.util.Locale;

/**
 * 环境配置：按 {@link Env} 给出静态资源（插件清单、安装包）的根地址和插件服务地址。
 * Portals.debug 可用 debugConfig 换成调试服务器。
 */
public class ConfigManager {

    /** 静态资源根地址；RedirectingCallback 失败时把这个前缀换成备用CDN */
    private static final String CDN_BASE = "https://cdn-primary.example/mobileh5rcs";

    private static final ConfigManager instance = new ConfigManager();

    /**
     * Starts as PRD, so before any call every getter works with production values.
     */
    private Env appEnv = Env.PRD;
    private String appModel = "SpileBoard";
    private String debugServer;
    private String debugAppId;
    private String debugAppKey;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * 设置运行环境，null 保持原环境
     */
    public static void initConfigManger(Env env) {
        if (env != null) {
            instance.appEnv = env;
        }
    }

    /**
     * 内部调试：server 不为空时，静态资源和插件服务都改走该服务器
     */
    public void debugConfig(String appId, String appKey, String server) {
        debugAppId = appId;
        debugAppKey = appKey;
        // Blank input clears the debug server; otherwise the value is trimmed and every trailing
        // slash is dropped, so the getters' joins produce a single slash.
        debugServer = server == null || server.trim().length() == 0 ? null : trimSlash(server.trim());
    }

    public Env getAppEnv() {
        return appEnv;
    }

    /**
     * 本地存储目录名（HF-Support/&lt;model&gt;/...）
     */
    public String getAppModel() {
        return appModel;
    }

    public String getDebugAppId() {
        return debugAppId;
    }

    public String getDebugAppKey() {
        return debugAppKey;
    }

    /**
     * 插件清单和安装包的根地址，不以 / 结尾
     */
    public String getUrlBase() {
        if (debugServer != null) {
            return debugServer + "/mobileh5rcs/" + envFolder();
        }
        // Example: env STG2 gives CDN_BASE + "/stg2", and PRDT gives CDN_BASE + "/prd".
        return CDN_BASE + "/" + envFolder();
    }

    /**
     * 插件服务的根地址，以 / 结尾（调用方拼 "plugin/..."）
     */
    public String getUrlHost() {
        if (debugServer != null) {
            return debugServer + "/map/sdk/";
        }
        switch (appEnv) {
            case STG1:
                return "https://test-oauth.stg.sdkhost.example:21443/map/sdk/";
            case STG2:
                return "https://test2-oauth.stg.sdkhost.example:26443/map/sdk/";
            case STG3:
                return "https://test3-map.stg.sdkhost.example:8452/map/sdk/";
            case STG4:
                return "https://test4-oauth.stg.sdkhost.example:26443/map/sdk/";
            case STG5:
                return "https://test5-oauth.stg.sdkhost.example:29443/map/sdk/";
            case UAT:
                return "https://oauth-uat.sdkhost.example/map/sdk/";
            case STABLE:
                return "http://test-stable-oauth.stg.sdkhost.example:8106/map/sdk/";
            case PRD:
            case PRDT:
            // PRD and PRDT share the production host.
            default:
                return "https://oauth.sdkhost.example:443/map/sdk/";
        }
    }

    /**
     * 旧版（HF-Support）应用列表地址
     */
    public String getAppListUrl() {
        return getUrlBase() + "/appList.json";
    }

    /**
     * Lowercases with Locale.US so the folder name does not depend on the device language.
     */
    private String envFolder() {
        // PRDT 与 PRD 共用正式资源
        return appEnv == Env.PRDT ? "prd" : appEnv.name().toLowerCase(Locale.US);
    }

    private static String trimSlash(String s) {
        // Removes all trailing slashes, not just one.
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
