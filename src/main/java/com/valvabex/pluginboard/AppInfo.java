/*
 * Holds the SDK's debug switches in static fields, which init loads from SharedPreferences and the
 * setters change by writing the preference before updating memory. Production (PRD) locks them:
 * init forces the default values without reading preferences, the setters refuse, and the two
 * check getters return true whatever the field holds. It also names the manifest file to fetch and
 * resolves manifest package paths against ConfigManager's resource base.
 */
package com.valvabex.pluginboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.Env;

/**
 * SDK 的开关和清单路径。开关存放在 SharedPreferences 中，由 {@link #init} 读入。
 * 正式环境（PRD）下调试开关不可改：商户权限校验、文件MD5校验始终开启，且不使用调试清单。
 */
public class AppInfo {

    private static final String SP_NAME = "spileBoard_app_info";
    private static final String KEY_DEBUG_MANIFEST = "useDebugManifest";
    private static final String KEY_REDIRECT_URL = "redirectUrl";
    private static final String KEY_CHECK_PERMISSION = "checkMerchantPermission";
    private static final String KEY_CHECK_MD5 = "checkFileMd5";

    private static final String MANIFEST_NAME = "manifest.config";
    private static final String DEBUG_MANIFEST_NAME = "manifest_debug.config";

    /**
     * Starts as PRD, so before init every switch behaves as in production.
     */
    private static Env env = Env.PRD;
    private static boolean useDebugManifest = false;
    private static boolean redirectUrl = true;
    private static boolean checkPermission = true;
    private static boolean checkFileMd5 = true;

    public static void init(Context context, Env appEnv) {
        env = appEnv == null ? Env.PRD : appEnv;
        // In PRD the stored preferences are not read at all.
        if (isProduction()) {
            useDebugManifest = false;
            redirectUrl = true;
            checkPermission = true;
            checkFileMd5 = true;
            return;
        }
        SharedPreferences sp = prefs(context);
        // The defaults match the field initialisers, so an empty store behaves like a fresh start.
        useDebugManifest = sp.getBoolean(KEY_DEBUG_MANIFEST, false);
        redirectUrl = sp.getBoolean(KEY_REDIRECT_URL, true);
        checkPermission = sp.getBoolean(KEY_CHECK_PERMISSION, true);
        checkFileMd5 = sp.getBoolean(KEY_CHECK_MD5, true);
    }

    public static boolean setUseDebugManifest(Context context, boolean debug) {
        // Memory changes only after commit() succeeds; in PRD or with a null context, nothing is
        // written and false is returned.
        if (!store(context, KEY_DEBUG_MANIFEST, debug)) return false;
        useDebugManifest = debug;
        return true;
    }

    public static boolean setRediectUrl(Context context, boolean enable) {
        if (!store(context, KEY_REDIRECT_URL, enable)) return false;
        redirectUrl = enable;
        return true;
    }

    public static boolean setCheckMerchantPermission(Context context, boolean enable) {
        if (!store(context, KEY_CHECK_PERMISSION, enable)) return false;
        checkPermission = enable;
        return true;
    }

    public static boolean setCheckFileMd5(Context context, boolean enable) {
        if (!store(context, KEY_CHECK_MD5, enable)) return false;
        checkFileMd5 = enable;
        return true;
    }

    /** 是否校验商户权限 */
    public static boolean isCheckEnabled() {
        // The PRD check keeps this true in production even if the field were changed.
        return checkPermission || isProduction();
    }

    /** 是否校验页面文件MD5 */
    public static boolean isVerifyEnabled() {
        return checkFileMd5 || isProduction();
    }

    public static boolean isRedirectEnabled() {
        return redirectUrl;
    }

    /** 插件清单文件名：&lt;urlBase&gt;/&lt;pluginId&gt;/&lt;configName&gt; */
    public static String getConfigName() {
        // Example: with the debug switch on, UAT yields manifest_debug.config, while PRD always
        // yields manifest.config.
        return useDebugManifest && !isProduction() ? DEBUG_MANIFEST_NAME : MANIFEST_NAME;
    }

    /** 公共框架（C9999999）清单：&lt;urlBase&gt;/C9999999/&lt;appModel&gt; */
    public static String getAppModel() {
        // Returns the same file name as getConfigName, as do getCorePluginPath and getPathSuffix.
        return getConfigName();
    }

    /** 已装内核插件的最新清单：&lt;urlBase&gt;/C9999999/&lt;corePluginPath&gt; */
    public static String getCorePluginPath() {
        return getConfigName();
    }

    /** 某版本插件的更新清单：&lt;urlBase&gt;/&lt;appId&gt;/&lt;version&gt;/&lt;pathSuffix&gt; */
    public static String getPathSuffix() {
        return getConfigName();
    }

    /**
     * 清单中的安装包地址：绝对地址原样返回，相对地址接在静态资源根地址后。
     */
    public static String resolve(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = ConfigManager.getInstance().getUrlBase();
        // Either form gets exactly one slash because getUrlBase never ends with one: "/C1/a.zip"
        // and "C1/a.zip" both give base + "/C1/a.zip".
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    private static boolean isProduction() {
        return env == Env.PRD;
    }

    private static boolean store(Context context, String key, boolean value) {
        if (isProduction() || context == null) {
            return false;
        }
        // commit() writes synchronously and reports whether the write succeeded.
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
