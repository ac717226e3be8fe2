/*
 * Obtains tokens from the plugin server by POSTing JSON bodies, each with a serviceCode that picks
 * the operation and a DataMaker signature over the caller's signData. saveRefreshToken stores a
 * refresh token in private SharedPreferences, and refreshAccessToken later reads it back under the
 * same key. getAccessTokenByAccRelation sends nothing until setOauthToken has stored a non-empty
 * token. Each request runs synchronously on the NetworkSession client, so the calling thread
 * blocks until the server answers. Non-2xx statuses and IOExceptions are reported to StatsReporter
 * with the secret fields stripped from the logged parameters.
 */
package com.valvabex.pluginboard.portals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.valvabex.common.util.ClientIdProvider;
import com.valvabex.hybridframe.log.StatsReporter;

/**
 * 授权客户端<br>
 * 使用DataMaker生成签名信息，向授权服务器请求Token
 *
 */
class AuthClient {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static AuthClient instance = new AuthClient();

	/**
	 * Shared state on the singleton: written by setOauthToken and read on every
	 * getAccessTokenByAccRelation call.
	 */
	private String oauthToken;
	
	private AuthClient() {}

	public static AuthClient getInstance()
	{
		return instance;
	}

	/**
	 * The key is mid concatenated with deviceId, so mid "123" and deviceId "abc" give key
	 * "123abc". If platformUserInfo is not valid JSON, lacks "mid" (optString yields ""), or
	 * deviceId is empty, nothing is stored. A null refreshToken removes the key, because
	 * SharedPreferences treats putString with null as a removal.
	 */
	public void saveRefreshToken(Activity activity, String deviceId, String appId, String refreshToken, String platformUserInfo)
	{
		String mid = null;
		if (!TextUtils.isEmpty(platformUserInfo)) {
			try {
				JSONObject userInfo = new JSONObject(platformUserInfo);
				mid = userInfo.optString("mid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(mid) && !TextUtils.isEmpty(deviceId)) {
			SharedPreferences pref = activity.getSharedPreferences("AccountManager", Context.MODE_PRIVATE);
			pref.edit().putString(mid + deviceId, refreshToken).apply();
		}
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	/**
	 * Copies through a string round trip, so the removals leave the request object untouched.
	 * Returns "" if the copy cannot be parsed.
	 */
	private static String paramsForLog(JSONObject params) {
		JSONObject copy;
		try {
			copy = new JSONObject(params.toString());
		} catch (JSONException e) {
			return "";
		}
		copy.remove("refreshToken");
		copy.remove("signData");
		copy.remove("oauthToken");
		return copy.toString();
	}

	/**
	 * Uses the same mid+deviceId key as saveRefreshToken to find the stored refresh token.
	 * deviceId only builds that key and is not sent to the server. Returns "" without any request
	 * when no refresh token can be found.
	 */
	public String refreshAccessToken(Activity activity, String deviceId, String signData, String authInfo, String platformUserInfo, boolean checkMerchant)
	{
		String mid = null;
		if (!TextUtils.isEmpty(platformUserInfo)) {
			try {
				JSONObject userInfo = new JSONObject(platformUserInfo);
				mid = userInfo.optString("mid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String refreshToken = null;
		if (!TextUtils.isEmpty(mid) && !TextUtils.isEmpty(deviceId)) {
			SharedPreferences pref = activity.getSharedPreferences("AccountManager", Context.MODE_PRIVATE);
			refreshToken = pref.getString(mid + deviceId, null);
		}

		// 允许切换用户时，使用authInfo中带入的refreshToken
		if (!TextUtils.isEmpty(authInfo)) {
			try {
				JSONObject authInfoJSON = new JSONObject(authInfo);
				// canChangeUser is compared case-insensitively and defaults to "00". When it is
				// "01", the authInfo value replaces the stored token even if it is absent. In that
				// case optString yields "" and the check below skips the request.
				if ("01".equalsIgnoreCase(authInfoJSON.optString("canChangeUser", "00"))) {
					refreshToken = authInfoJSON.optString("refreshToken");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String strResult = "";

		// An empty token means no request and an empty result, so callers cannot tell this case
		// from a network failure.
		if (!TextUtils.isEmpty(refreshToken)) {
			DataMaker sign = DataMaker.getInstance();
			String signStr = sign.getSignature(signData);
			
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("serviceCode", "exchange_token");
				jobj.put("grantType", "refresh_token");
				jobj.put("signData", signStr);
				jobj.put("refreshToken", refreshToken);
				// checkMerchant is sent under the name checkRelFlag as a JSON boolean.
				jobj.put("checkRelFlag",  checkMerchant);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			MediaType postType = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(postType, jobj.toString());
			String url = PortalsInternal.getPluginServerUrl();
			
			Request request = new Request.Builder().url(url).post(body).build();
			
			try {
				NetworkSession session = NetworkSession.getInstance();
				OkHttpClient httpClient = session.getHttpClient();
				Response response = httpClient.newCall(request).execute();
				// Only reports the failure and does not return early. The error body is still read
				// below and returned to the caller as if it were a result.
				if (!response.isSuccessful()) {
					Map<String, String> log = new HashMap<String, String>();
					log.put("url", request.url().toString());
					log.put("params", paramsForLog(jobj));
					log.put("code", String.valueOf(response.code()));
					StatsReporter.reportWithParams("failed_getAccessToken", 0, 0, log, "sdk_spileboard");
				}
				ResponseBody respBody = response.body();
				// string() reads the whole body and closes the response.
				strResult = respBody.string();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				Map<String, String> log = new HashMap<String, String>();
				log.put("url", request.url().toString());
				log.put("params", paramsForLog(jobj));
				log.put("errorMsg", ioe.toString());
				StatsReporter.reportWithParams("failed_getAccessToken", 0, 0, log, "sdk_spileboard");
			}
		}
		return strResult;
	}

	/**
	 * 获取NidToken
	 * @param activity Acticity
	 * @param signData 签名信息
	 * @param businessData businessData
	 * @return 返回的Token
	 */
	public String getNidToken(Activity activity, String signData, String businessData, boolean checkRelFlag)
	{
		// Needs no stored token: it sends the device id from ClientIdProvider, the platform and
		// the SDK version along with the caller's businessData. Returns the body text for any HTTP
		// status, and "" only on IOException.
		String strResult = "";
		DataMaker sign = DataMaker.getInstance();
		String signStr = sign.getSignature(signData);
		
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("serviceCode", "auth_merchant");
			jobj.put("deviceId", ClientIdProvider.getDeviceId(activity));
			jobj.put("platform", "android");
			jobj.put("version", Portals.getSdkVersion(activity));
			jobj.put("businessData", businessData);
			jobj.put("signData", signStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MediaType postType = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(postType, jobj.toString());
		String url = PortalsInternal.getPluginServerUrl();
		Request request = new Request.Builder().url(url).post(body).build();
	
		try {
			NetworkSession session = NetworkSession.getInstance();
			OkHttpClient client = session.getHttpClient();
			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				Map<String, String> log = new HashMap<String, String>();
				log.put("url", request.url().toString());
				log.put("params", paramsForLog(jobj));
				log.put("code", String.valueOf(response.code()));
				StatsReporter.reportWithParams("failed_getNidToken", 0, 0, log, "sdk_spileboard");
			}

			ResponseBody respBody = response.body();
			strResult = respBody.string();
			return strResult;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Map<String, String> log = new HashMap<String, String>();
			log.put("url", request.url().toString());
			log.put("params", paramsForLog(jobj));
			log.put("errorMsg", ioe.toString());
			StatsReporter.reportWithParams("failed_getNidToken", 0, 0, log, "sdk_spileboard");
			return "";
		}
	}

	public String getAccessTokenByAccRelation(Context context, String signData, String businessData, boolean checkRelFlag) {
		// Without a prior non-empty setOauthToken, no request is sent and the result is "".
		if (TextUtils.isEmpty(oauthToken)) { return ""; }
		String strResult = "";
		DataMaker sign = DataMaker.getInstance();
		String signStr = sign.getSignature(signData);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("serviceCode", "oauth_token_exchange_token");
			jobj.put("deviceId", ClientIdProvider.getDeviceId(context));
			jobj.put("checkRelFlag", checkRelFlag);
			jobj.put("businessData", businessData);
			jobj.put("signData", signStr);
			// The held oauthToken is exchanged for a new token. paramsForLog strips it again
			// before any failure is logged.
			jobj.put("oauthToken", oauthToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MediaType postType = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(postType, jobj.toString());
		String url = PortalsInternal.getPluginServerUrl();
		Request request = new Request.Builder().url(url).post(body).build();

		try {
			NetworkSession session = NetworkSession.getInstance();
			OkHttpClient client = session.getHttpClient();
			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				Map<String, String> log = new HashMap<String, String>();
				log.put("url", request.url().toString());
				log.put("params", paramsForLog(jobj));
				log.put("code", String.valueOf(response.code()));
				StatsReporter.reportWithParams("failed_getAccessTokenByAccRelation", 0, 0, log, "sdk_spileboard");
			}

			ResponseBody respBody = response.body();
			strResult = respBody.string();
			return strResult;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Map<String, String> log = new HashMap<String, String>();
			log.put("url", request.url().toString());
			log.put("params", paramsForLog(jobj));
			log.put("errorMsg", ioe.toString());
			StatsReporter.reportWithParams("failed_getAccessTokenByAccRelation", 0, 0, log, "sdk_spileboard");
			return "";
		}
	}
	
}
