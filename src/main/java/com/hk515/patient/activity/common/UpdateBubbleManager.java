/*
 * Holds static badge state: whether a newer app version exists, the latest version code and an
 * unread message count. checkVersion, limited to once a minute, queries the server for version
 * info, updates these fields and broadcasts "action_bubble". It also reloads the unread count from
 * the conversation store. refresh reloads the count and broadcasts at once, and reset clears the
 * flag and the count.
 */
package com.hk515.patient.activity.common;

import android.app.Activity;
import android.content.Intent;

import com.hk515.patient.activity.InitActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.im.base.ConversationStore;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于控制气泡逻辑的控制方法
 */
public class UpdateBubbleManager {

	/** 标签：是否有最新版本 */
	public static boolean hasNewVersion = false;
	/**
	 * Version string from the last successful response; reset leaves it unchanged.
	 */
	public static String latestVersionCode = "";
	/** 未读数量 */
	public static int unreadCount = 0;

	/** 最后查询时间 */
	private static long lastCheckMillis = 0;
	/** 查询最小间隔 */
	private static final int QUERY_MIN_INTERVAL = 1000 * 60;

	/**
	 * 重置使用
	 */
	public static void reset() {
		hasNewVersion = false;
		unreadCount = 0;
	}

	/**
	 * 查询检查是否有最新版本。主动调用
	 * 
	 * @param activity
	 */
	public static void checkVersion(Activity activity) {
		// 1分钟以内不查询多次
		if ((System.currentTimeMillis() - lastCheckMillis) <= QUERY_MIN_INTERVAL) {
			return;
		}
		// The timestamp is set before the request, so a failed query still blocks another for a
		// minute. A call 60000 ms after the last one is skipped, and one at 60001 ms proceeds; the
		// first call always passes because lastCheckMillis starts at 0.
		Map<String, String> params = new HashMap<>();
		// 记录
		lastCheckMillis = System.currentTimeMillis();
		JsonCallback callback = new JsonCallback() {

			@Override
			public void onSuccess(JSONObject rawData, final String message) {
				// A success without a data payload counts as failure and broadcasts false.
				onError("");
			}

			@Override
			public void onSuccessWithData(JSONObject rawData, JSONObject data, String dataStr) {
				// Version fields are read from a "data" object nested inside data; when it is
				// absent, the error path runs.
				JSONObject version = data.optJSONObject("data");
				if (version != null) {
					hasNewVersion = version.optBoolean("newVersion");
					latestVersionCode = version.optString("versionCode");
					if (hasNewVersion) {
						String trueVersionName = PreferenceUtils
								.getString(activity, "save_version_name", "");
						// InitActivity.checkVersion runs only when the newest version differs from
						// the stored "save_version_name". A true broadcast follows whenever the
						// version object exists.
						if (!trueVersionName.equals(latestVersionCode)) {
							InitActivity.checkVersion(activity);
						}
					}
					sendBubbleBroadcast(true);
				} else {
					onError("");
				}
			}

			@Override
			public void onError(String message) {
				sendBubbleBroadcast(false);
			}

		};

		RequestConfig config = new RequestConfig();
		config.setActivity(activity).setCallback(callback);
		HttpManager.getInstance(BaseApplication.getInstance()).queryAppVersionInfo(config, true);

		// The unread count is reloaded on every call that passes the time limit, whatever the
		// network result.
		loadUnreadCount();
	}

	/**
	 * 重新加载
	 */
	public static void refresh() {
		loadUnreadCount();
		sendBubbleBroadcast(true);
	}

	/**
	 * 加载未读数量
	 */
	private static void loadUnreadCount() {
		// Zeroed first so a logged-out user shows no unread messages.
		unreadCount = 0;
		if (LoginManager.getInstance().isLoggedIn()) {
			unreadCount = ConversationStore.getUnreadCount(LoginManager.getInstance().getUser().getUserID(),
					1);
		}
	}

	/**
	 * 发送广播
	 */
	private static void sendBubbleBroadcast(boolean needShow) {
		// Receivers read EXTRA_DATA as a boolean: true after a version response or refresh, false
		// on error.
		Intent intent = new Intent("action_bubble");
		intent.putExtra("EXTRA_DATA", needShow);
		BaseApplication.getInstance().sendBroadcast(intent);
	}
}
