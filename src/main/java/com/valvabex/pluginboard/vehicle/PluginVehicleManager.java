/*
 * Process-wide singleton that turns a launch request into an open hybrid page. launch packs its
 * arguments into a LaunchInfo and shows the bridge's loading view. It then either opens an
 * already-installed manifest or installs the plugin first. open records the request as current,
 * builds a VehicleManager and a PluginBoardBridge, attaches the bridge to the manifest as its
 * payload and starts HybridAppLauncher. Session values, registered targets and the session id are
 * shared state guarded by the instance lock. The in-plugin launch overload and startService reuse
 * the credentials and the bridge from current.
 */
package com.valvabex.pluginboard.vehicle;

import android.app.Activity;
import android.text.TextUtils;

import com.valvabex.hybridframe.HybridAppLauncher;
import com.valvabex.hybridframe.bridge.LaunchLoadingManager;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.Env;
import com.valvabex.manifest.ManifestManager;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.plugin.resource.PluginManager;
import com.valvabex.pluginboard.portals.NetworkSession;
import com.valvabex.pluginboard.portals.PluginBridge;
import com.valvabex.pluginboard.portals.PluginStartCallback;
import com.valvabex.pluginboard.portals.Portals;
import com.valvabex.support.EventRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件容器管理：把门户（Portals）的启动请求接到插件容器上。
 * <p>
 * 负责一次插件会话的状态（会话ID、会话键值、注册的监听对象），
 * 启动时查找已安装的插件清单，未安装则先安装，再打开混合框架页面。
 * </p>
 */
public class PluginVehicleManager {
    private static final String TAG = "PluginVehicleManager";

    /** 插件启动失败时回给商户的结果码 */
    static final String RESULT_LAUNCH_FAILED = "-1003";

    private static final PluginVehicleManager instance = new PluginVehicleManager();

    /**
     * Per-session key/value store; reset clears it, and getValue maps absent or null values to an
     * empty string.
     */
    private final Map<String, String> sessionValues = new HashMap<String, String>();
    /**
     * Registered listener objects; register keeps out duplicates by equals.
     */
    private final List<Object> targets = new ArrayList<Object>();
    /**
     * A fresh random UUID for each session; reset replaces it.
     */
    private String sessionId = UUID.randomUUID().toString();

    /** 当前（最近一次）启动的插件参数，混合框架页面打开后读取 */
    private LaunchInfo current;

    /**
     * 一次插件启动的参数
     */
    public static class LaunchInfo {
        public String pluginId;
        public String appId;
        public String appKey;
        public String protocolInfo;
        public String indentifyingCode;
        public String businessParams;
        public String config;
        public Portals.PAFPluginCallback callback;
        public boolean fromPortal;
        public PluginBridge bridge;
        public PluginManifest manifest;
    }

    private PluginVehicleManager() {
    }

    public static PluginVehicleManager getInstance() {
        return instance;
    }

    /**
     * 开始新会话：清空会话键值和监听对象，换新的会话ID
     */
    public synchronized void reset() {
        sessionValues.clear();
        targets.clear();
        sessionId = UUID.randomUUID().toString();
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized String getValue(String key) {
        String value = sessionValues.get(key);
        return value == null ? "" : value;
    }

    public synchronized void setValue(String key, String value) {
        // A null key is ignored; a null value is stored and later reads back as "".
        if (key != null) {
            sessionValues.put(key, value);
        }
    }

    public synchronized void register(Object target) {
        if (target != null && !targets.contains(target)) {
            targets.add(target);
        }
    }

    /**
     * @param remove true 时移除该对象，false 时保留注册
     */
    public synchronized void unregister(Object target, boolean remove) {
        // With remove set to false the call leaves the target registered.
        if (remove) {
            targets.remove(target);
        }
    }

    public synchronized LaunchInfo getCurrent() {
        return current;
    }

    /**
     * 启动插件。已安装则直接打开，否则先下载安装；失败时关闭loading并通过 callback 返回失败结果。
     *
     * @param fromPortal true 表示来自门户的完整启动流程（已做权限校验和内核安装）
     */
    public void launch(final Activity activity, final String pluginId, String appId, String appKey,
                       String protocolInfo, String indentifyingCode, String businessParams,
                       String config, Portals.PAFPluginCallback callback, boolean fromPortal,
                       PluginBridge bridge) {
        // The LaunchInfo is filled before any check, so fail can report against it even when
        // pluginId is empty.
        final LaunchInfo info = new LaunchInfo();
        info.pluginId = pluginId;
        info.appId = appId;
        info.appKey = appKey;
        info.protocolInfo = protocolInfo;
        info.indentifyingCode = indentifyingCode;
        info.businessParams = businessParams;
        info.config = config;
        info.callback = callback;
        info.fromPortal = fromPortal;
        info.bridge = bridge;

        Map<String, Object> log = new HashMap<String, Object>();
        log.put("pluginId", pluginId);
        // The start event is recorded before validation, so an empty pluginId is still logged.
        EventRecorder.record(EventRecorder.EventType.START_PLUGIN, log);

        if (TextUtils.isEmpty(pluginId)) {
            fail(activity, info, "pluginId is empty");
            return;
        }
        // Loading is shown only when both a bridge and an activity are present; fail later
        // dismisses it through LaunchLoadingManager by pluginId.
        if (bridge != null && activity != null) {
            bridge.showPluginLoading(activity, pluginId);
        }

        PluginManifest manifest = ManifestManager.getInstance().findInstalled(pluginId);
        if (manifest != null) {
            open(activity, info, manifest);
            return;
        }
        Logger.debug(TAG, "plugin " + pluginId + " not installed, installing");
        // On the install path, success opens the freshly installed manifest. Failure first
        // notifies any PluginStartCallback stored under the session attribute
        // "PluginLaunchCallback", then reports -1003 through fail.
        PluginManager.installPlugin(activity, pluginId, new PluginManager.PluginCallback() {
            @Override
            public void onSuccess(PluginManifest installed) {
                open(activity, info, installed);
            }

            @Override
            public void onFailure(String id, String errorMessage) {
                Object cb = NetworkSession.getInstance().getAttribute("PluginLaunchCallback");
                if (cb instanceof PluginStartCallback) {
                    ((PluginStartCallback) cb).onTryInstallFailed(id, errorMessage);
                }
                fail(activity, info, errorMessage);
            }
        });
    }

    /**
     * 插件内启动公共框架或另一个插件（VehicleManager.launchFramework）：沿用当前商户的凭据和桥
     */
    public void launch(Activity activity, String pluginId, String headStyleId, String accRelationInfo,
                       String businessParams, String extraConfig, Portals.PAFPluginCallback callback,
                       boolean isCore, boolean isDebug) {
        // Takes appId, appKey and the bridge from current, or nulls when nothing has been opened
        // yet. headStyleId and accRelationInfo fill the protocolInfo and indentifyingCode slots,
        // and fromPortal is false.
        LaunchInfo cur = getCurrent();
        launch(activity, pluginId, cur == null ? null : cur.appId, cur == null ? null : cur.appKey,
                headStyleId, accRelationInfo, businessParams, extraConfig, callback, false,
                cur == null ? null : cur.bridge);
    }

    /**
     * 插件请求启动一个服务插件（VehicleManager.startService）：clientId 作为业务参数
     */
    public void startService(Activity activity, String clientId, String serviceId, String configJson) {
        LaunchInfo cur = getCurrent();
        // Without a current launch there are no credentials to reuse, so the request is logged and
        // dropped.
        if (cur == null) {
            Logger.error(TAG, "startService " + serviceId + " without a running plugin");
            return;
        }
        // serviceId becomes the plugin id, configJson fills indentifyingCode and clientId fills
        // businessParams; protocolInfo, config, callback and the bridge come from current.
        launch(activity, serviceId, cur.appId, cur.appKey, cur.protocolInfo, configJson, clientId,
                cur.config, cur.callback, false, cur.bridge);
    }

    /**
     * 打开混合框架页面：为本次启动建立插件容器（VehicleManager）和 JS 桥（PluginBoardBridge），
     * 桥挂在清单上，由 PafHybridframeActivity 取用
     */
    private void open(Activity activity, LaunchInfo info, PluginManifest manifest) {
        info.manifest = manifest;
        synchronized (this) {
            // current changes only here, so a request that fails before opening leaves the
            // previous plugin as current.
            current = info;
        }
        // Any environment other than PRD counts as debug.
        boolean isDebug = ConfigManager.getInstance().getAppEnv() != Env.PRD;
        VehicleManager host = new VehicleManager(activity, info.pluginId, info.appId, info.appKey,
                info.protocolInfo, info.indentifyingCode, info.businessParams, info.config,
                info.callback, isDebug, info.bridge);
        // The bridge is assigned before HybridAppLauncher.launch, so it is already on the manifest
        // when the page is started.
        manifest.payload = new PluginBoardBridge(host, manifest);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pluginId", manifest.getIdentifier());
        StatsReporter.report("launchPlugin", params);
        HybridAppLauncher.launch(manifest, activity);
    }

    private void fail(Activity activity, LaunchInfo info, String message) {
        Logger.error(TAG, "launch " + info.pluginId + " failed: " + message);
        // An empty pluginId never had loading shown, so there is nothing to dismiss.
        if (!TextUtils.isEmpty(info.pluginId)) {
            LaunchLoadingManager.dismissInstance(info.pluginId);
        }
        if (info.callback != null) {
            // For an empty id the callback receives {"resultCode":"-1003","resultMsg":"pluginId is
            // empty"}.
            JSONObject result = new JSONObject();
            try {
                result.put("resultCode", RESULT_LAUNCH_FAILED);
                result.put("resultMsg", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            info.callback.onPluginCallback(result.toString());
        }
    }
}
