/*
 * Public entry to the SDK. startSpileBoard initialises AppInfo with the environment, logs build
 * info, then passes the credentials and the signer to PortalsInternal. startApp throttles
 * launches, records a click event and usage stats, then delegates to PortalsInternal. The setters
 * forward to AppInfo and return its result, and the version getters read build string resources.
 */
package com.valvabex.pluginboard.portals;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.Env;
import com.valvabex.spileboard.R;
import com.valvabex.pluginboard.AppInfo;
import com.valvabex.support.EventRecorder;
import com.valvabex.hybridframe.log.StatsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装SDK对外的接口。<br/>
 * 目前支持配置debug模式和启动插件
 * 
 */
public class Portals {

	/**
	 * 插件启动结束回调，通知客户端插件启动结果
	 * 
	 */
	public static interface PAFPluginCallback
	{
		/**
		 * 定义插件启动结果回调
		 * 
		 * @param info 启动结果
		 */
		public void onPluginCallback(String info);
	}

	/**
	 * Static, so the throttle window is shared by all callers in the process; starting at 0 lets
	 * the first call through.
	 */
	private static long lastStartTime = 0;

	/**
	 * 初始化方法<br/>
	 * 
	 * @param context 上下文环境
	 * @param env 环境
	 * @param appid APPID
	 * @param appkey APPKEY
	 * @param dataSigner 数据签名、取签名接口
	 */
	public static void startSpileBoard(Context context,
                                       Env env, String appid, String appkey,
                                       DataMaker.SignatureCreate dataSigner)
	{
		AppInfo.init(context, env);
		logBuildInfo(context);
		PortalsInternal.init(context, env, appid, appkey, dataSigner);
	}
	
	/**
	 * 启动产品接口，3秒内的重复调用会被忽略
	 * 
	 * @param activity 客户端activity
	 * @param pluginId 产品id
	 * @param pluginActionAlias 方法名别名
	 * @param params 参数信息
	 * @param extraInfo 额外信息
	 * @param callback 插件启动结果回调
	 */
	public static void startApp(Activity activity,
                                String pluginId, String pluginActionAlias,
                                String params, String extraInfo, String locationData,
                                PAFPluginCallback callback)
	{
		long currentTime = System.currentTimeMillis();
		// A call 2,000 ms after the last accepted one (less than 3000) returns silently and never
		// invokes the callback. Dropped calls leave lastStartTime unchanged, so the window always
		// counts from the last accepted launch.
		if ((currentTime - lastStartTime) < 3000) { return; }
		lastStartTime = currentTime;

		Map<String, Object> log = new HashMap<String, Object>();
		// EventRecorder gets the map before pluginId and businessParams are added for
		// StatsReporter.
		EventRecorder.record(EventRecorder.EventType.CLICK_START, log);	
		log.put("pluginId", pluginId);
		// extraInfo is logged under the key businessParams.
		log.put("businessParams", extraInfo);
		StatsReporter.report("startAppByUser", log);
		
		PortalsInternal.startPlugin(activity, pluginId, pluginActionAlias, params, extraInfo, locationData, callback);
	}

	/**
	 * 内部调试用的接口，可配置app id，key，server
	 * @param context Context
	 * @param appId app id
	 * @param appKey app key
	 * @param server server
	 */
	public static void debug(Context context, String appId, String appKey, String server){
		ConfigManager.getInstance().debugConfig(appId, appKey, server);
		// The debug config is applied before the init thread starts, so that thread runs with the
		// new app id, key and server.
		new PluginInitThread(context).start();
	}

	public static String getFrameVersion()
	{
		// A fixed constant returned as text, unlike the other version getters, which read
		// resources.
		return String.valueOf(20160413);
	}

	public static String getSdkVersion(Context context) {
		return context.getString(R.string.paf_build_sdkverson);
	}

	public static String getBuildTime(Context context) {
		return context.getString(R.string.paf_build_time);
	}

	public static String getBuildHost(Context context) {
		return context.getString(R.string.paf_build_host);
	}

	public static String getBuildRevision(Context context) {
		return context.getString(R.string.paf_build_revision);
	}

	/**
	 * 是否使用调试用的Manifest
	 */
	public static boolean setUseDebugManifest(Context context, boolean debug) {
		return AppInfo.setUseDebugManifest(context, debug);
	}

	/**
	 * 是否启用重定向URL
	 */
	public static boolean setRediectUrl(Context context, boolean enable) {
		return AppInfo.setRediectUrl(context, enable);
	}
	
	/**
	 * 是否校验商户权限
	 */
	public static boolean setCheckMerchantPermission(Context context, boolean enable) {
		return AppInfo.setCheckMerchantPermission(context, enable);
	}

	/**
	 * 是否校验文件MD5
	 */
	public static boolean setCheckFileMd5(Context context, boolean enable) {
		return AppInfo.setCheckFileMd5(context, enable);
	}

	/**
	 * Writes debug-level lines tagged "Portals", one for each version and build field.
	 */
	private static void logBuildInfo(Context context)
	{
		Log.d("Portals", "FrameWork Version " + getFrameVersion());
		Log.d("Portals", "Sdk Version " + getSdkVersion(context));
		Log.d("Portals", "Build Time " + getBuildTime(context));
		Log.d("Portals", "Build Host " + getBuildHost(context));
		Log.d("Portals", "Build Revision " + getBuildRevision(context));
	}
}
