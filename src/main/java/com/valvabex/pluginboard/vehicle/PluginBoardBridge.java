package com.valvabex.pluginboard.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.valvabex.common.util.ClientIdProvider;
import com.valvabex.common.util.SessionHolder;
import com.valvabex.cordova.PluginCallback;
import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.manifest.ManifestManager;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.plugin.resource.CommonFrameManager;
import com.valvabex.pluginboard.portals.Portals;
import com.valvabex.pluginboard.vehicle.brower.BrowserListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginBoardBridge implements LightCordovaActivity.PluginHandler, BrowserListener, BridgeCallback {
	private static final String TAG = PluginBoardBridge.class.getSimpleName();

	/**
	 * Receives the page's resume, pause, key and touch events, but only while the listener field
	 * is non-null.
	 */
	public interface PageLifecycleListener {
		public void onResume();

		public void onPause();

		public void onKeyEvent(KeyEvent event);

		public void onMotionEvent(MotionEvent event);
	}

	protected VehicleManager host;

	private PluginManifest appInfo;

	/**
	 * Runnables waiting for the next onActivityResumed. addPendingTask inserts at index 0, so the
	 * list is ordered newest first.
	 */
	ArrayList pendingTasks = new ArrayList();

	private PageLifecycleListener listener;

	public PluginBoardBridge(VehicleManager host, PluginManifest appInfo) {
		this.host = host;
		this.appInfo = appInfo;
	}

	@Override
	public boolean execPluginCallback(Activity activity, String serviceName, JSONArray args,
					 PluginCallback handler) {
		// A missing action becomes "", which matches no branch. Parameters come from the array at
		// index 1.
		String action = args.optString(0, "");
		JSONArray data = args.optJSONArray(1);
		Logger.debug(TAG, "execute, action:" + action + ", data: " + data);

		String result = null;
		if (action.equals("pb_toast")) {
			result = host.logMessage(activity, data.optString(0));
		} else if (action.equals("pb_loading")) {
			result = host.loading(activity, data.optString(0),
					data.optString(1));
		} else if (action.equals("pb_gifloading")) {
			result = host.loadingWithCustomDialog(activity,
					data.optString(0), data.optString(1));
		} else if (action.equals("pb_openSelectView")) {
			result = host.showPickerDialog((PafHybridframeActivity) activity,
					data.optString(0));
		} else if (action.equals("pb_openProtocolsView")) {
			result = host.showActionSheet((PafHybridframeActivity) activity,
					data.optJSONObject(0));
		} else if (action.equals("pb_notification")) {
			result = host.handleNotification(activity, data.toString());
		} else if (action.equals("pb_openWebView")) {
			// The fifth flag defaults to 1, so it is passed as true when the page omits it.
			result = host.openUrl(activity, data.optString(0),
					data.optString(1), data.optString(2),
					data.optString(3), data.optInt(4, 1) == 1);
		} else if (action.equals("pb_wait")) {
			// Several branches leave result null, and the handler still receives that null through
			// success().
			host.waitThenExecute(activity, data);
		} else if (action.equals("pb_onPluginCallback")) {
			result = host.finishWithResult(activity, data.optString(0));
		} else if (action.equals("pb_openPlugin")) {
			result = host.openPage(activity, data.optString(0),
					data.optString(1), data.optString(2),
					data.optString(3), data.optInt(4, 1));
		} else if (action.equals("pb_getQRCode")) {
			result = host.runJsCallback(activity, this, data.optString(0));
		} else if (action.equals("pb_openBrowser")) {
			result = host.openBrowser(activity, data.optString(0), this,
					data.optString(3), data.optString(4));
		} else if (action.equals("pb_openBrowserWindow")) {
			result = host.showBwmView(activity, data.optString(2),
					data.optInt(0), data.optInt(1));
		} else if (action.equals("pb_writeTestLog")) {
			TestLogWriter.getInstance().log(data.optString(0));
		} else if (action.equals("pb_faceDetect")) {
			// Parameter indices are used out of order here: 0, 1, 3, then 2 last. The session is
			// then reset through the host.
			FaceDetectHelper.configure(data.optString(0), data.optString(1),
					data.optString(3),
					((PafHybridframeActivity) activity).getAppId(),
					ClientIdProvider.getClientId(activity), data.optString(2));
			result = host.resetSession(activity);
		} else if (action.equals("pb_filterCertificate")) {
			host.queryAndReply((LightCordovaActivity) activity,
					data.optString(0), data.optString(1),
					data.optString(2), data.optString(3));
		} else if (action.equals("pb_applyCertificate")) {
			host.queryWithCallback((LightCordovaActivity) activity, data.optString(0),
					data.optString(1), data.optString(2),
					data.optString(3), data.optString(4),
					data.optString(5), data.optString(6),
					data.optString(7), data.optString(8),
					data.optString(9));
		} else if (action.equals("pb_openWebViewWithPost")) {
			// The flag is true only for "1" or a case-insensitive "true". For example, "TRUE"
			// gives true and "yes" gives false.
			result = host.openWebPage(activity, data.optString(0),
					data.optString(1), data.optString(2),
					data.optString(3),
					data.optString(4).equals("1")
							|| data.optString(4).equalsIgnoreCase(
							"true"), data.optString(5));
		} else if (action.equals("pb_openBills")) {
			result = host.invokeNative(activity, data.optString(0),
					data.optString(1), data.optString(2), data.optString(3),
					data.optString(4));
		}

		Logger.debug(TAG, action + " execute result: " + result);
		// Every action, including one no branch matches, reports success, and the method always
		// returns true.
		handler.success(result);

		return true;
	}

	/**
	 * Synchronous counterpart of execPluginCallback: the string comes back directly to the page,
	 * and an action no branch matches returns null.
	 */
	@Override
	public String execPluginSync(LightCordovaActivity activity, String serviceName,
								  JSONArray args) {
		String action = args.optString(0, "");
		JSONArray data = args.optJSONArray(1);
		Logger.debug(TAG, "execute, action:" + action + ", data: " + data);

		String result = null;
		if (action.equals("pb_getDeviceInfo")) {
			result = host.getCommonParams(activity);
		} else if (action.equals("pb_encry")) {
			result = host.encrypt(data.optString(0),
					data.optString(1), data.optString(2),
					data.optString(3));
		} else if (action.equals("pb_getPackageName")) {
			result = host.getAppPackage(activity);
		} else if (action.equals("pb_setCookie")) {
			result = host.setCookie(data.optString(0), activity);
		} else if (action.equals("pb_getAppInfo")) {
			result = host.getAppInfoJson(activity, appInfo);
		} else if (action.equals("pb_getAccessToken")) {
			result = host.getTokenOrRedirect(activity, data.optString(0),
					data.optBoolean(1, false), data.optString(2));
		} else if (action.equals("pb_getAccessTokenByAccRelation")) {
			result = host.getAccessToken(activity,
					data.optBoolean(0, false));
		} else if (action.equals("pb_getMerchantNo")) {
			result = host.getAppId();
		} else if (action.equals("pb_getMerchantAppId")) {
			result = host.getAppKey();
		} else if (action.equals("pb_getHeadStyleId")) {
			result = host.getFrameworkId();
		} else if (action.equals("pb_getSignature")) {
			result = host.getPortalData(data.optString(0));
		} else if (action.equals("pb_hasYiQianBao")) {
			result = host.getWalletPackageInfo(activity);
		} else if (action.equals("pb_openYiQianBaoApp")) {
			result = host.launchWallet(activity);
		} else if (action.equals("pb_getAccRelationInfo")) {
			result = host.getConfigJson();
		} else if (action.equals("pb_getPluginPath")) {
			// Some action names map to host getters with other names. For example,
			// pb_getPluginPath returns host.getSessionId() and pb_getBusinessParams returns
			// host.getPluginVer().
			result = host.getSessionId();
		} else if (action.equals("pb_getBusinessParams")) {
			result = host.getPluginVer();
		} else if (action.equals("pb_getExtraData")) {
			result = host.getSdkVer();
		} else if (action.equals("pb_getPluginCache")) {
			result = host.getSessionValue(data.optString(0));
		} else if (action.equals("pb_setPluginCache")) {
			result = host.putSessionValue(data.optString(0), data
					.optString(1));
		} else if (action.equals("pb_getPluginCacheDb")) {
			result = host.getPref(activity, data.optString(0));
		} else if (action.equals("pb_setPluginCacheDb")) {
			result = host.putPref(activity, data.optString(0),
					data.optString(1));
		} else if (action.equals("pb_getCurrentLocation")) {
			result = host.getLocation(activity);
		} else if (action.equals("pb_get3DESbydevInfo")) {
			result = host.encodeWithDeviceId(activity, data.optString(0));
		} else if (action.equals("pb_getDeviceId")) {
			result = host.getDeviceId(activity);
		} else if (action.equals("pb_signMessage")) {
			result = host.getSign(data.optString(0));
		} else if (action.equals("pb_rnsupport")) {
			// Returns the constant "0" without asking the host.
			result = "0";
		} else if (action.equals("pb_getPM")) {
			result = host.getPmInfo(data.optString(0), data.optString(1));
		}

		Logger.debug(TAG, action + " execute result: " + result);
		return result;
	}

	/**
	 * The title is whatever host.getPluginVer() returns.
	 */
	public String getTitle() {
		return host.getPluginVer();
	}

	/**
	 * Maps the host's getFrameworkId() value to a colour, and any id not listed keeps the
	 * "#000000" default. For example, "ps_002" gives Color.parseColor("#0087E3").
	 */
	public int getHeaderColor() {
		String headStyleId = host.getFrameworkId();
		String ret = "#000000";
		switch (headStyleId) {
			case "ps_001":
				ret = "#E84F01";
				break;
			case "ps_002":
				ret = "#0087E3";
				break;
			case "ps_004":
				ret = "#393939";
				break;
			case "ps_003":
				ret = "#E84F01";
				break;
			case "ps_000":
				ret = "#f7f7f7";
				break;
		}
		return Color.parseColor(ret);
	}

	@Override
	public void onVerifyFinished(boolean passed) {
		// Only a failed verification acts: it closes with the -1001 result. A passed one does
		// nothing here.
		if (!passed) {
			host.finishWithResult(null,
					"{\"resultCode\":\"-1001\",\"resultMsg\":\"退出\"}");
		}
	}

	@Override
	public String getExtraInfo() {
		return "";
	}

	/**
	 * Reads sessionId from SessionHolder.sessionJson and writes it as a cookie for cookieDomain.
	 * If the JSON is empty, malformed or lacks the key, session stays null and no cookie is
	 * written. launchPlugin must run first so that cookieDomain is set.
	 */
	@Override
	public void syncCookies() {
		String session = null;
		CookieManager cookieManager = CookieManager.getInstance();
		try {
			if (!TextUtils.isEmpty(SessionHolder.sessionJson)) {
				session = new JSONObject(SessionHolder.sessionJson).optString(
						"sessionId", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (session != null) {
			cookieManager.setCookie(cookieDomain, session);
			// Flushes the cookie just written so the WebView can send it.
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Assigned in launchPlugin and read by syncCookies.
	 */
	private String cookieDomain;

	@Override
	public void launchPlugin(Context context, boolean needToken,
				  String cookieDomaain) {
		this.cookieDomain = cookieDomaain;
		// Stores the domain before launching, so that the onHostReady to syncCookies path uses
		// this domain.
		host.launchFramework(context, needToken, appInfo);
	}

	@Override
	public void onKeyEvent(KeyEvent event) {
		if (listener != null) listener.onKeyEvent(event);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (listener != null) {
			listener.onMotionEvent(event);
		}
	}

	@Override
	public void openDialog() {
		host.showWebviewDialog();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Kept so onReload can reach the page later.
		hostActivity = activity;
		// Runs queued tasks, most recently added last
		if (pendingTasks != null) for (int i = pendingTasks.size() - 1; i >= 0; i--) {
			activity.runOnUiThread((Runnable) pendingTasks.get(i));
			pendingTasks.remove(i);
		}
		if (listener != null) listener.onResume();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (listener != null) listener.onPause();
	}

	@Override
	public void onPluginResult(Activity activity, Intent intent) {
		FaceDetectHelper.launchFaceDetect(activity, intent);
	}

	@Override
	public void registerTarget(Object listener) {
		PluginVehicleManager.getInstance().register(listener);
	}

	@Override
	public void unregisterTarget(Object key, boolean remove) {
		PluginVehicleManager.getInstance().unregister(key, remove);
	}

	@Override
	public void onPluginCancelled(Activity activity) {
		FaceDetectHelper.cancelFaceDetect(activity);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final Activity activity, final WebView webView, String url,
					 final String callbackId, final String failUrl) {
		if (TextUtils.isEmpty(url)) {
			Logger.debug(TAG, "shouldOverrideUrlLoading, url is null");
		} else {
			if (url.startsWith("pafuplugin://calllocalplugin")) {
				// Only the emptiness of reserveData is checked here.
				String rollbackUrl = getQueryParam(url, "reserveData");
				// Appends reserveData to the restart URL when it is present. For example,
				// restartUrl=X with reserveData=r gives "X&reserveData=r".
				final String restartUrl = getQueryParam(url, "restartUrl")
						+ (TextUtils.isEmpty(rollbackUrl) ? "" : ("&reserveData=" + getQueryParam(url, "reserveData")));

				final String pluginId = getQueryParam(url, "pluginId");
				final String businessParams = getQueryParam(url, "businessParams");
				final String extraInfo = getQueryParam(url, "extraInfo");
				// Runs the named plugin through the host. When it calls back, the page reopens at
				// restartUrl in the browser, with failUrl as the fallback.
				host.callFramework(activity, pluginId, businessParams, extraInfo,
						new Portals.PAFPluginCallback() {
							@Override
							public void onPluginCallback(String result) {
								host.openBrowser(activity, restartUrl, PluginBoardBridge.this, null, failUrl);
							}
						});
				return true;
			} else if (url.startsWith("pafuplugin://resultcallback")) {
				// Removes the overlay at once. The JS callback then runs on the UI thread and is
				// skipped when callbackId is empty.
				final PafHybridframeActivity hybridActivity = (PafHybridframeActivity) activity;
				hybridActivity.removeOverlay();
				hybridActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(callbackId)) {
							hybridActivity.execJs("javascript:" + callbackId
									+ "(" + toJsString(getQueryParam(url, "result")) + ")");
						}
					}
				});
				return true;
			}
		}
		return false;
	}

	/**
	 * Uri.getQueryParameter returns the decoded value, or null when the key is absent.
	 */
	private String getQueryParam(String url, String key) {
		return Uri.parse(url).getQueryParameter(key);
	}

	private static String toJsString(String value) {
		return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
	}

	public String getAppId() {
		return appInfo.appId;
	}

	/**
	 * Inserts at the front so that onActivityResumed, which walks backwards, runs tasks in the
	 * order they were added.
	 */
	public void addPendingTask(Runnable runnable) {
		pendingTasks.add(0, runnable);
	}

	/** 混合框架页面，最近一次回到前台时记下 */
	private Activity hostActivity;

	@Override
	public String getInitialPage() {
		// 页面启动时不额外注入脚本
		return "";
	}

	/**
	 * The cookie is synced once the host is ready, before the page needs the session.
	 */
	@Override
	public void onHostReady() {
		syncCookies();
	}

	@Override
	public void onHostDestroy() {
		// Drops queued tasks, the listener and the activity so none of them outlive the host.
		pendingTasks.clear();
		listener = null;
		hostActivity = null;
	}

	@Override
	public void onAppStatusChanged(Context context, boolean visible, String reason) {
		Logger.debug(TAG, "app visible " + visible + ", " + reason);
	}

	@Override
	public void onCloseRequested(boolean exitClean) {
		Logger.debug(TAG, "close requested, clean " + exitClean);
		// Only the queued tasks are discarded. The listener and hostActivity are kept.
		pendingTasks.clear();
	}

	@Override
	public void onSignal(Object signal) {
		// A plain signal is treated as one without a logout broadcast.
		onSignalWithFlag(signal, false);
	}

	@Override
	public void onSignalWithFlag(Object signal, boolean broadcastLogout) {
		Logger.debug(TAG, "signal " + signal + ", logout " + broadcastLogout);
	}

	@Override
	public void onActivityStarted(PluginManifest manifest) {
		// A null manifest keeps the previous appInfo.
		if (manifest != null) {
			appInfo = manifest;
		}
		Logger.debug(TAG, "plugin activity started " + appInfo);
	}

	/**
	 * 插件或公共框架文件校验失败：删除损坏的安装（下次启动重新安装），并把失败结果交给商户
	 */
	@Override
	public void onFileError(Activity activity, boolean frameBroken, String message) {
		// A broken common frame clears the frame's files, while otherwise the current plugin's
		// files are cleared.
		String appId = frameBroken ? CommonFrameManager.getFrameId() : appInfo.appId;
		ManifestManager.clearPluginFiles(activity, appId);
		// Manifests are reloaded after the files are removed, so the loaded list matches what
		// remains on disk.
		ManifestManager.getInstance().loadManifests(activity);
		JSONObject result = new JSONObject();
		try {
			result.put("resultCode", PluginVehicleManager.RESULT_LAUNCH_FAILED);
			result.put("resultMsg", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The failure result is sent with a null activity, as the other close paths here also do.
		host.finishWithResult(null, result.toString());
	}

	@Override
	public void onReload() {
		// Before the first resume or after onHostDestroy, hostActivity is null, which fails
		// instanceof, so nothing reloads.
		if (hostActivity instanceof LightCordovaActivity) {
			((LightCordovaActivity) hostActivity).execJsNow("location.reload();");
		}
	}

	/**
	 * 页面关闭：还没有结果交给商户时，出错报失败，否则报用户退出（-1001）
	 */
	@Override
	public void onFinish(PluginManifest manifest, boolean hasError) {
		// The manifest argument is not read. Only hasError chooses between RESULT_LAUNCH_FAILED
		// and -1001.
		host.finishWithResult(null, hasError
				? "{\"resultCode\":\"" + PluginVehicleManager.RESULT_LAUNCH_FAILED + "\",\"resultMsg\":\"\u63d2\u4ef6\u6587\u4ef6\u5f02\u5e38\"}"
				: "{\"resultCode\":\"-1001\",\"resultMsg\":\"\u9000\u51fa\"}");
	}

}
