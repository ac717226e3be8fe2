/*
 * Process-wide singleton holding an untyped attribute map and a lazily built OkHttp client that
 * the request classes share. initialize fills app info, device id and merchant info once, under
 * keys drawn from a time-seeded Random. The key values therefore change with every process start
 * and must be read through the public constants, not persisted. The client is held through a
 * SoftReference and is rebuilt with 30-second timeouts after the garbage collector clears it.
 */
package com.valvabex.pluginboard.portals;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valvabex.spileboard.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import com.valvabex.common.util.AppInfoReader;
import com.valvabex.common.util.ClientIdProvider;

/**
 * 负责存放SDK会话状态的单例类，保存非持久化的属性，同时管理HTTPClient。
 */
public class NetworkSession {
	
	/**
	 * Seeded with the current time, so the key constants below differ on each launch.
	 */
	private static Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Each key is the decimal text of a random long, which can be negative. It is only meaningful
	 * inside the current process.
	 */
	public final static String appInfoKey = String.valueOf(random.nextLong());
	public final static String deviceIdKey = String.valueOf(random.nextLong());
	public final static String merchantInfoKey = String.valueOf(random.nextLong()); 
	public final static String sdkInfoKey = String.valueOf(random.nextLong());
	
	private static NetworkSession instance = new NetworkSession();
	
	private Map attributes;
	/**
	 * Makes initialize run once; later calls, even with another Context, change nothing.
	 */
	private boolean initialized;
	private SoftReference httpClientRef;
	
	private NetworkSession()
	{
		attributes = new HashMap();
		initialized = false;
	}
	
	public static NetworkSession getInstance()
	{
		return instance;
	}
	
	public void initialize(Context context)
	{
		if (!initialized) {
			putAttribute(appInfoKey, AppInfoReader.getAppInfo(context));
			putAttribute(deviceIdKey, ClientIdProvider.getDeviceId(context));
			putAttribute(merchantInfoKey, buildMerchantInfo(context));
			initialized = true;
		}
	}

	/**
	 * merchantAppVer falls back to the literal "NULL" when the package lookup fails. Any other
	 * exception is printed and leaves the object partly filled, and it is still returned. isYQB is
	 * "1" only when the package name matches the fixed name, compared without regard to case.
	 */
	private JSONObject buildMerchantInfo(Context context) {
		JSONObject merchantInfo = new JSONObject();
		try {
			String merchantAppVer = "NULL";
			try {
				merchantAppVer = context
						.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			merchantInfo.put("merchantAppVer", merchantAppVer);
			merchantInfo.put("deviceId", ClientIdProvider.getDeviceId(context));
			merchantInfo.put("sdkVersion", context.getResources().getString(R.string.paf_build_sdkverson));
			boolean isYQBuild = context.getPackageName().equalsIgnoreCase("com.paic.zhifu.wallet.activity");
			merchantInfo.put("isYQB", isYQBuild ? "1" : "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return merchantInfo;
	}
	
	/**
	 * Overwrites any earlier value stored under the same key.
	 */
	public void putAttribute(String key, Object value)
	{
		attributes.put(key, value);
	}
	
	public Object getAttribute(String key)
	{
		return attributes.get(key);
	}
	
	public OkHttpClient getHttpClient() 
	{
		// 复用软引用缓存的客户端，被回收后重新创建
		OkHttpClient httpClient;
		if (httpClientRef != null) {
			httpClient = (OkHttpClient) httpClientRef.get();
			if (httpClient != null) { return httpClient; }
		}
		
		// Connect, write and read timeouts are each 30 seconds.
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		clientBuilder.connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);
		httpClient = clientBuilder.build();
		// Only this soft reference keeps the client, so memory pressure can drop it between calls
		// and a new client is created next time.
		httpClientRef = new SoftReference(httpClient);
		return httpClient;
	}
}
