/*
 * Decides asynchronously whether the host app may use plugins and reports the result through
 * PermissionCheckCallback. The server is skipped, with immediate success, for one fixed package
 * name, when AppInfo checks are disabled, or within one hour of the last pass, which is stored in
 * the default preferences. Otherwise it posts auth_plugin_module with the device id taken from
 * NetworkSession attributes, so NetworkSession.initialize should already have run. Failure code 1
 * carries the server's rMemo for a rejection; code 0 covers transport, HTTP and parse errors.
 */
package com.valvabex.pluginboard.portals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.valvabex.pluginboard.AppInfo;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.support.FailureMessages;

class PermissionChecker {

	/**
	 * Each path ends in one callback call. Early exits call back on the caller's thread; network
	 * results arrive on OkHttp's background thread.
	 */
	public static void checkPermission(Context context, String signData, String businessData, final PermissionCheckCallback callback)
	{
		final String body;

		if ("com.paic.zhifu.wallet.activity".equals(context.getPackageName())) {
			callback.onSuccess(null);
			return;
		}

		if (!AppInfo.isCheckEnabled()) {
			callback.onSuccess(null);
			return;
		}

		// 上次校验通过后一小时内不再重复校验
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default of 0 means the first check always goes to the server. With a pass at time T,
		// a call at T+59 minutes gives T+3,600,000 greater than now and skips the request; at T+61
		// minutes it checks again.
		long lastCheckTime = prefs.getLong("sp_permission_guard", 0);
		if ((lastCheckTime + 3600000L) > System.currentTimeMillis()) {
			callback.onSuccess(null);
			return;
		}

		NetworkSession session = NetworkSession.getInstance();
		OkHttpClient httpClient = session.getHttpClient();

		JSONObject json = new JSONObject();
		try {
			json.put("serviceCode", "auth_plugin_module");
			// Read from the session map; if initialize has not stored it, org.json's put with a
			// null value leaves the field out.
			json.put("deviceId", session.getAttribute(NetworkSession.deviceIdKey));
			json.put("platform", "android");
			json.put("version", Portals.getSdkVersion(context));
			// signData is sent exactly as passed, with no DataMaker signing step.
			json.put("signData", signData);
			json.put("businessData", businessData);
		} catch (JSONException e) {
			callback.onFailure(0, e.getMessage());
			return;
		}
		body = json.toString();

		MediaType postType = MediaType.parse("application/json; charset=utf-8");
		RequestBody postBody = RequestBody.create(postType, body);
		String urlString = PortalsInternal.getPluginServerUrl();
		Logger.debug("PermissionChecker", "url=" + urlString);
		Request request = new Request.Builder().url(urlString).post(postBody).build();
		Call call = httpClient.newCall(request);
		// enqueue returns at once; the callback object below runs later on an OkHttp dispatcher
		// thread.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				String debugInfo = FailureMessages.describeFailure("check permission", call.request().url(), body, e);
				callback.onFailure(0, debugInfo);
			}

			@Override
			public void onResponse(Call call, Response response) {
				// Only status 200 is parsed; any other status, including other 2xx codes, goes to
				// the failure branch.
				if (response.code() == 200) {
					try {
						String data = response.body().string();
						try {
							JSONObject object = new JSONObject(data);
							String code = object.optString("rCode");
							// Only rCode "1000" counts as a pass and starts a new one-hour window;
							// any other code is a rejection with code 1.
							if ("1000".equals(code)) {
								prefs.edit().putLong("sp_permission_guard", System.currentTimeMillis()).apply();
								callback.onSuccess(null);
								return;
							}
							else {
								callback.onFailure(1, object.optString("rMemo"));
								return;
							}
						} catch (JSONException e) {
							String debugMsg = FailureMessages.describeFailure("", data, e);
							callback.onFailure(0, debugMsg);
							return;
						}

					} catch (IOException io) {
						callback.onFailure(0, FailureMessages.describeFailure("read string", io));
					}
				} else {
					// Closes the unread body so the connection is released.
					response.body().close();
					String debugInfo = FailureMessages.describeFailure("check permission", call.request().url(), response);
					callback.onFailure(0, debugInfo);
				}
			}
		});
	}

}
