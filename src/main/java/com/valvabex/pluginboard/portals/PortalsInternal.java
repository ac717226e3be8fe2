/*
 * Static SDK layer that sets the SDK up and runs plugin launches. init stores the credentials,
 * configures environment, logging and stats, and starts PluginInitThread. startPlugin shows a
 * loading view and prepares stats, stage and token. checkPermissionAndStart then, on the UI
 * thread, hands over to checkPluginInstall, and PluginInstallListener finally calls
 * PluginVehicleManager.launch. Static state is shared across calls: appId and appSecret are fixed
 * by the first init, currentPluginId is set by the bridge's showPluginLoading, and
 * callbackRegistered keeps the restart callback to a single registration.
 */
package com.valvabex.pluginboard.portals;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvabex.hybridframe.bridge.LaunchLoadingManager;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.view.LoadingView;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.Env;
import com.valvabex.pluginboard.vehicle.PluginVehicleManager;
import com.valvabex.support.EventRecorder;
import com.valvabex.support.FailureMessages;
import com.valvabex.plugin.resource.CommonFrameManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class PortalsInternal {
    /** 网络请求超时（毫秒） */
    static final long TIME_OUT_LENGTH = 30000L;
    static String appId;
    static String appSecret;
    /**
     * Written only by the bridge's showPluginLoading; the restart callback and the loading-dialog
     * helpers read it.
     */
    private static String currentPluginId;
    private static boolean callbackRegistered;


    static void init(Context application, Env env, String appId, String appSecret, DataMaker.SignatureCreate signatureCreate) {

        DataMaker.getInstance().initSignatureCreate(signatureCreate);
        // Credentials are stored only while appId is still empty, so a later init keeps the first
        // pair, although setMerchantInfo below still receives the new arguments.
        if (TextUtils.isEmpty(PortalsInternal.appId)) {
            PortalsInternal.appId = appId;
            PortalsInternal.appSecret = appSecret;
        }

        ConfigManager.initConfigManger(env);

        StatsReporter.loadBuildInfo(application);
        // Stats are not initialized for one specific host package name; the comparison ignores
        // case.
        if (!application.getPackageName().equalsIgnoreCase("com.paic.zhifu.wallet.activity"))
            StatsReporter.initStats(application, env);
        Logger.setLevel(6);
        StatsReporter.setMerchantInfo(appId, appSecret);
        EventRecorder.init(application);
        // Every init call starts a new PluginInitThread, which works in the background while this
        // method returns.
        PluginInitThread pluginInitThread = new PluginInitThread(application);
        pluginInitThread.start();

    }

    /**
     * Stores a PluginStartCallback in NetworkSession under "PluginLaunchCallback". Only the first
     * call does this, because callbackRegistered is set before the callback is built.
     */
    private static void registerLaunchCallback() {

        if (!callbackRegistered) {
            callbackRegistered = true;
            PluginStartCallback pluginStartCallback = new PluginStartCallback() {
                @Override
                public void onRestartPlugin(final Activity activity, final String pluginId, final String protocolInfo,
                              final String indentifyingCode, final String businessParams, final String extraConfig,
                              final Portals.PAFPluginCallback callback, boolean isStartFromInternal) {
                    // A restart goes ahead only for the plugin last passed to showPluginLoading.
                    // With currentPluginId "A", a restart for "B", or any restart before
                    // showPluginLoading has run, only shows a toast and reports
                    // failed_restart_plugin.
                    if (!TextUtils.isEmpty(currentPluginId) && currentPluginId.equals(pluginId)) {
                        if (isStartFromInternal) {
                            // An internal start repeats the whole startPlugin chain, including the
                            // permission and install checks, while other restarts go straight to
                            // launchPlugin.
                            startPlugin(activity, pluginId, protocolInfo, indentifyingCode, businessParams, extraConfig, callback);
                        } else {
                            launchPlugin(activity, pluginId, protocolInfo, indentifyingCode, businessParams, extraConfig, callback);
                        }
                    } else {

                        Toast.makeText(activity, "出现异常，请重试", Toast.LENGTH_SHORT).show();

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("pluginId", pluginId);
                        map.put("errorMsg", FailureMessages.describeFailure("restart plugin", currentPluginId, pluginId));
                        StatsReporter.reportWithParams("failed_restart_plugin", 0, 0, map, "sdk_spileboard");

                    }
                }

                @Override
                public void onTryInstallFailed(String pluginId, String errorMsg) {
                    // Dismisses the view keyed by currentPluginId, not by the pluginId passed in.
                    dismissLoadingDialog();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("pluginId", pluginId);
                    map.put("errorMsg", errorMsg);
                    StatsReporter.reportWithParams("failed_tryInstallFailed", 0, 0, map, "sdk_spileboard");

                }
            };
            NetworkSession.getInstance().putAttribute("PluginLaunchCallback", pluginStartCallback);
        }
    }

    /**
     * Launches directly, with no permission check or C9999999 install step, and passes false as
     * the launch flag. The loading view is shown only when an activity is given.
     */
    private static void launchPlugin(Activity activity, String pluginId, String protocolInfo,
                                     String indentifyingCode, String businessParams, String extraConfig,
                                     Portals.PAFPluginCallback callback) {
        Logger.debug("PortalsInternal", "inner start plugin" + pluginId + ", " + businessParams);
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("pluginId", pluginId);
        StatsReporter.report("startApp", config);
        if (activity != null) {
            LoadingView loadingView = LaunchLoadingManager.getOrCreateInstance(activity, pluginId);
            if (!loadingView.isShowing()) {
                loadingView.show();
            }
        }
        reportProtocolInfo(businessParams);
        String stagedConfig = addStageToConfig(extraConfig);
        PluginVehicleManager.getInstance().launch(activity, pluginId, PortalsInternal.appId,
                PortalsInternal.appSecret, protocolInfo,
                indentifyingCode, businessParams, stagedConfig, callback, false, PortalsInternal.createBridge());
    }

    /**
     * The order matters: stats and stage are prepared first, the restart callback is registered,
     * and the vehicle manager and token are reset before a new token is parsed. The permission
     * check runs last.
     */
    static void startPlugin(Activity activity, String pluginId,
                            String protocolInfo, String indentifyingCode, String businessParams, String extraConfig,
                            Portals.PAFPluginCallback callback) {

        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("pluginId", pluginId);
        StatsReporter.report("startApp", config);
        // Unlike launchPlugin, there is no null check here, so activity must be non-null.
        LoadingView loadingView = LaunchLoadingManager.getOrCreateInstance(activity, pluginId);
        loadingView.show();
        reportProtocolInfo(businessParams);
        String stagedConfig = addStageToConfig(extraConfig);
        registerLaunchCallback();
        PluginVehicleManager.getInstance().reset();
        // The token is cleared first, so a missing or unparsable indentifyingCode leaves no token
        // from an earlier launch. {"token":"t"} sets "t", while "{}" sets an empty string.
        AuthClient.getInstance().setOauthToken(null);

        if (!TextUtils.isEmpty(indentifyingCode)) {
            try {
                JSONObject auth = new JSONObject(indentifyingCode);
                AuthClient.getInstance().setOauthToken(auth.optString("token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PluginLaunchParams launchParams = new PluginLaunchParams(activity, pluginId, protocolInfo, indentifyingCode, businessParams, stagedConfig, callback);

        checkPermissionAndStart(launchParams);
    }

    private static void checkPermissionAndStart(final PluginLaunchParams launchParams) {
        // The signature is computed over the plugin id alone.
        String signature = DataMaker.getInstance().getSignature(launchParams.pluginId);
        PermissionChecker.checkPermission(launchParams.activity, signature, launchParams.businessParams, new PermissionCheckCallback() {
            @Override
            public void onFailure(final int code, final String error) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("pluginId", launchParams.pluginId);
                map.put("errorMsg", error);
                StatsReporter.reportWithParams("failed_checkPluginPermission", 0, 0, map, "sdk_spileboard");
                Logger.error("PortalsInternal", "check permission failed: " + error);
                // Both outcomes post their work through runOnUiThread before touching the toast,
                // the loading view or the install check.
                launchParams.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 shows a fixed network-failure message; any other code shows the
                        // error text that was received.
                        String msg = code != 0 ? error : "请求失败，请检查网络";
                        Toast.makeText(launchParams.activity, msg, Toast.LENGTH_SHORT).show();
                        LaunchLoadingManager.dismissInstance(launchParams.pluginId);

                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                // The cast to Void passes only when result is null.
                handleSuccess((Void) result);
            }

            public void handleSuccess(Void aVoid) {

                launchParams.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkPluginInstall(launchParams);
                    }
                });
            }
        });
    }

    private static void checkPluginInstall(PluginLaunchParams launchParams) {
        final PluginInstallListener listener = new PluginInstallListener(launchParams);
        CommonFrameManager.getInstance().ensureInstalled(launchParams.activity,listener);
    }

    /**
     * Order info is cleared first, so a launch without order data does not carry over the previous
     * one. It is set from protocolInfo.orderId and protocolInfo.tradeId when either of them is
     * non-empty. Null or invalid businessParams throw here and are caught, which leaves the order
     * info cleared.
     */
    private static void reportProtocolInfo(String businessParams) {
        StatsReporter.setOrderInfo((String) null, null);

        try {
            JSONObject json = new JSONObject(businessParams);
            JSONObject pairs = json.optJSONObject("protocolInfo");
            if (pairs != null) {
                String orderId = pairs.optString("orderId");
                String tranId = pairs.optString("tradeId");
                if (!TextUtils.isEmpty(orderId) || !TextUtils.isEmpty(tranId)) {
                    StatsReporter.setOrderInfo(orderId, tranId);
                }
            }
        } catch (Throwable t) {

            t.printStackTrace();
        }
    }


    /**
     * Returns a new bridge on each call. Its showPluginLoading is what sets currentPluginId, which
     * later decides whether the restart callback may relaunch a plugin.
     */
    static PluginBridge createBridge() {
        return new PluginBridge() {
            @Override
            public void release() {

            }

            @Override
            public void saveRefreshToken(Activity context, String systemId, String token ,String nationId) {
                AuthClient.getInstance().saveRefreshToken(context, appId, systemId, token, nationId);
            }

            @Override
            public void launchPlugin(Activity activity, String pluginId, String protocolInfo,
                          String indentifyingCode, String businessParams, String extraConfig,
                          Portals.PAFPluginCallback callback) {
                PortalsInternal.launchPlugin(activity, pluginId, protocolInfo, indentifyingCode, businessParams, extraConfig, callback);
            }

            @Override
            public String getAccessToken(Activity context, String identifyType, String identifyCode, String systemId, String vehicleNumber, boolean isTrusteeship) {
                String nidToken;
                // Only "1" refreshes the access token; "0" and every other value fetch a token
                // through getNidToken.
                if ("0".equals(identifyType)) {
                    nidToken = AuthClient.getInstance().getNidToken(context, identifyCode, systemId, isTrusteeship);
                } else if ("1".equals(identifyType)) {
                    nidToken = AuthClient.getInstance().refreshAccessToken(context, PortalsInternal.appId, identifyCode, systemId, vehicleNumber, isTrusteeship);
                } else {
                    nidToken = AuthClient.getInstance().getNidToken(context, identifyCode, systemId, isTrusteeship);
                }
                return nidToken;
            }

            @Override
            public String getSignature(String params) {
                return DataMaker.getInstance().getSignature(params);
            }

            @Override
            public String getAccessTokenByAccRelation(Context context, String autoLoginAppId, String autoLoginSystemId, boolean isTrusteeship) {
                return AuthClient.getInstance().getAccessTokenByAccRelation(context, autoLoginAppId, autoLoginSystemId, isTrusteeship);
            }

            @Override
            public void showPluginLoading(Activity context, String pluginId) {
                currentPluginId = pluginId;
                showLoadingDialog(context);
            }
        };
    }

    /**
     * Does nothing when no plugin has been recorded or activity is null, and never shows the view
     * twice.
     */
    private static void showLoadingDialog(Activity activity) {
        if (TextUtils.isEmpty(currentPluginId) || activity == null) {
            return;
        }
        LoadingView loadingView = LaunchLoadingManager.getOrCreateInstance(activity, currentPluginId);
        if (!loadingView.isShowing()) {
            loadingView.show();
        }
    }

    private static void dismissLoadingDialog() {
        if (!TextUtils.isEmpty(currentPluginId)) {
            LaunchLoadingManager.dismissInstance(currentPluginId);
        }
    }

    /**
     * Adds a PAF_STAGE number derived from the environment's ordinal to the JSON config. For
     * example, ordinal 3 with a null config gives {"PAF_STAGE":1}. Ordinals 0, 1 and any unlisted
     * value map to 7. If config is not valid JSON, the original string is returned unchanged.
     */
    private static String addStageToConfig(String config) {
        Env env = ConfigManager.getInstance().getAppEnv();
        int ordinal = env.ordinal();
        try {
            int stage;
            // maps the environment's ordinal to the stage code
            switch (ordinal) {
                case 3:
                    stage = 1;
                    break;
                case 4:
                    stage = 2;
                    break;
                case 5:
                    stage = 3;
                    break;
                case 6:
                    stage = 4;
                    break;
                case 7:
                    stage = 5;
                    break;
                case 2:
                    stage = 6;
                    break;
                case 0:
                case 1:
                    stage = 7;
                    break;
                case 8:
                    stage = 8;
                    break;
                default:
                    stage = 7;
                    break;
            }
            // An empty or null config starts from an empty JSON object, so a stage is still added.
            JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(config) ? "{}" : config);
            jsonObject.put("PAF_STAGE", stage);
            config = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Picks the plugin server base for the current environment. PRD and PRDT share one address,
     * and any environment not listed throws a RuntimeException.
     */
    public static String getPluginServerUrl() {
        final Env serverEnv = ConfigManager.getInstance().getAppEnv();
        String url;
        switch (serverEnv) {
            case STG1:
                url = "https://test-oauth.stg.sdkhost.example:21443/map/sdk/plugin";
                break;
            case STG2:
                url = "https://test2-oauth.stg.sdkhost.example:26443/map/sdk/plugin";
                break;
            case STG3:
                url = "https://test3-map.stg.sdkhost.example:8452/map/sdk/plugin";
                break;
            case STG4:
                url = "https://test4-oauth.stg.sdkhost.example:26443/map/sdk/plugin";
                break;
            case STG5:
                url = "https://test5-oauth.stg.sdkhost.example:29443/map/sdk/plugin";
                break;
            case UAT:
                url = "https://oauth-uat.sdkhost.example/map/sdk/plugin";
                break;
            case PRD:
            case PRDT:
                url = "https://oauth.sdkhost.example:443/map/sdk/plugin";
                break;
            case STABLE:
                url = "http://test-stable-oauth.stg.sdkhost.example:8106/map/sdk/plugin";
                break;
            default:
                throw new RuntimeException("env is not set " + serverEnv);
        }
        return url;
    }
}
