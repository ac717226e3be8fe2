/*
 * Keeps build, device, order and merchant details in static fields and adds them to each reported
 * event before handing the event to com.a.a.b.a_2.a. loadBuildInfo, setOrderInfo and
 * setMerchantInfo must run before report for their values to appear; any field that is still empty
 * is left out. initStats makes a separate setup call with an empty app id and version.
 */
package com.valvabex.hybridframe.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valvabex.common.util.ClientIdProvider;
import com.valvabex.hybridframe_support.Env;
import com.valvabex.spileboard.R;

import java.util.HashMap;
import java.util.Map;

public class StatsReporter {
	private static String frameworkVersion;
	private static String sdkVersion;
	private static String buildTime;
	private static String orderId;
	private static String tradeId;
	private static String merchantNo;
	private static String merchantAppId;
	private static String deviceId;

	public static void initStats(Context context, Env mode) {

		// 初始化业务统计服务：调研发布和debug模式
		String fakeAppId = "";
		String fakeAppVersion = "";
		String channel = "";
		// channel stays "" except in the PRD environment on a non-debuggable build, where it
		// becomes null.
		if (Env.PRD.equals(mode) && !HashUtils.isDebuggable(context)) {
			channel = null;
		}
		com.a.a.b.a_2.a(context, fakeAppId, fakeAppVersion, channel, false);
	}

	public static void loadBuildInfo(final Context context) {
		frameworkVersion = String.valueOf(20160413L);
		buildTime = context.getString(R.string.paf_build_time);
		sdkVersion = context.getString(R.string.paf_build_sdkverson);
		deviceId = ClientIdProvider.getClientId(context);
	}

	public static void setOrderInfo(final String oid, final String tid) {
		orderId = oid;
		tradeId = tid;
	}

	public static void setMerchantInfo(final String no, final String appid) {
		merchantNo = no;
		merchantAppId = appid;
	}

	public static void report(final String eventId, final Map dataMap) {
		// Reports with zero cost time, a zero timestamp and the type "sdk_spileboard".
		reportWithParams(eventId, 0, 0, dataMap, "sdk_spileboard");
	}

	public static void reportWithParams(final String eventId, long costTime, long timestamp, Map dataMap, String type) {
		// A null map is replaced with a new one; a non-null map is filled in place, so the
		// caller's map gains the added keys.
		if (dataMap == null) {
			dataMap = new HashMap();
		}

		// pkgDate is always put, even when it is null because loadBuildInfo has not run yet.
		dataMap.put("pkgDate", buildTime);

		if (!TextUtils.isEmpty(orderId)) {
			dataMap.put("orderId", orderId);
		}

		if (!TextUtils.isEmpty(tradeId)) {
			dataMap.put("tradeId", tradeId);
		}

		if (!TextUtils.isEmpty(merchantNo)) {
			dataMap.put("merchantNo", merchantNo);
		}

		if (!TextUtils.isEmpty(merchantAppId)) {
			dataMap.put("merchantAppId", merchantAppId);
		}

		if (!TextUtils.isEmpty(frameworkVersion)) {
			dataMap.put("frameworkVersion", frameworkVersion);
		}

		if (!TextUtils.isEmpty(sdkVersion)) {
			dataMap.put("sdkVersion", sdkVersion);
		}
		
		if (!TextUtils.isEmpty(deviceId)) {
			dataMap.put("deviceId", deviceId);
		}

		// For example, maker M and model X1 on API level 23 give "M-X1-23".
		String deviceInfo = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.SDK_INT;
		dataMap.put("deviceInfo", deviceInfo);
		// costTime and timestamp are passed through unchanged, with two trailing empty strings.
		com.a.a.b.a_2.a(eventId, costTime, timestamp, dataMap, type, "", "");
	}
}
