/*
 * Gives a hybrid plugin page its native services: token lookup, device and app details, caching,
 * pickers, toasts, loading indicators, dialogs, embedded web views and cookies. Each instance
 * holds the host activity, plugin id, host merchant details, business data, extra data, a result
 * callback and a bridge to the plugin manager. Public methods are called with the plugin's
 * activity and most post their UI work through runOnUiThread. Results go back to the page as
 * "javascript:" strings sent to the activity. Loading state (the PALoading, its message queue and
 * its timer runnable) and the latest PADialog are instance fields shared across calls. A plugin's
 * final result leaves through onPluginCallback or notification, which pass it to the callback and
 * end the plugin activity.
 */
package com.valvabex.pluginboard.vehicle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.hybridframe.base.LOG;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.hybridframe.view.LaunchLoading;
import com.valvabex.hybridframe_support.ManifestController;
import com.valvabex.pluginboard.bwm.BrowserWindowManager;
import com.valvabex.pluginboard.portals.Portals;
import com.valvabex.pluginboard.tools.TripleDES;
import com.valvabex.pluginboard.vehicle.baseplugin.QrcodeVehicle;
import com.valvabex.pluginboard.vehicle.brower.BrowserController;
import com.valvabex.pluginboard.vehicle.brower.UrlProcessor;
import com.valvabex.pluginboard.view.PopWindow;
import com.valvabex.pluginboard.view.SelectorWindow;
import com.valvabex.spileboard.R;
import com.jallelia.sdk.common.model.PADialogInfo;
import com.jallelia.sdk.common.model.PALoadingInfo;
import com.jallelia.sdk.common.utils.PADeviceInfoUtil;
import com.jallelia.sdk.common.utils.PAGPSLocationUtil;
import com.jallelia.sdk.common.utils.PASession;
import com.jallelia.sdk.common.utils.PAUDIDUtil;
import com.jallelia.sdk.common.utils.PAUtils;
import com.jallelia.sdk.common.widget.PADialog;
import com.jallelia.sdk.common.widget.PALoading;
import com.jallelia.sdk.common.widget.PAWebViewContainer;
import com.paic.zhifu.wallet.activity.db.sqlite3sec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件的执行器， 插件的执行方法都在此
 * 
 */
public class VehicleExecutor implements PADialog.PADialogListneer, PAWebViewContainer.ContainerDismissListener {

	private Activity mOriginActivity; // 调用插件的宿主Activity
	/**
	 * Plugin id that this executor serves. It is passed to the bridge for tokens and reported as
	 * plugId, plugComId and packagePlatformPluginId in device and app info.
	 */
	private String mSpileId;
	/**
	 * Host merchant details. Getters read them, and openPlugin passes them on so that a plugin
	 * opened from this one keeps the same host.
	 */
	private HostInfo mHostInfo;
	/**
	 * Business parameters as a JSON string. needBlockToken reads canChangeUser from it, the bridge
	 * receives it for token calls, and getBusinessParams returns it unchanged.
	 */
	private String mData;
	private String mExtraInfo;
	/**
	 * Receives the plugin's result string; onPluginCallback sets it to null after delivering.
	 */
	private PluginCallback mCallback;
	/**
	 * Created in the constructor, so it is bound to the Looper of the constructing thread. It
	 * schedules the loading message queue and the delayed step in wait.
	 */
	private Handler mHandler;
	/**
	 * Bridge to the plugin manager, used for access tokens, opening other plugins and signing
	 * business parameters.
	 */
	private VehicleManager.VehiclePortals mBridge;
	/**
	 * Function names accepted by loading and loadingWithCustomDialog, and by the function field of
	 * PADialogInfo in notification.
	 */
	public static final String SHOW_LOADING = "show";
	public static final String HIDE_LOADING = "hide";
	public static final String SHOW_ALERT = "alert";
	public static final String SHOW_SUCCESS = "success";
	public static final String SHOW_FAIL = "fail";
	public static final String SHOW_CONFIRM = "confirm";
	public static final String SHOW_DIALOG = "dialog";
	/**
	 * Function name for loading that shows a timed sequence of messages, parsed from the content
	 * JSON.
	 */
	public static final String SHOW_BATCH_LOADING = "batch_show";

	/**
	 * 宿主信息
	 *
	 */
	public static class HostInfo {
		/**
		 * Only the second executor constructor sets these four fields; other code reads them
		 * through the executor's getters.
		 */
		private String mMerchantNo;

		private String mAppId;

		private String mHeadStyleId;

		private String mAccRelationInfo;

		@Override
		public String toString() {
			// Joins the four fields with ", "; a null field prints as "null".
			return mMerchantNo + ", " + mAppId + ", " + mHeadStyleId + ", " + mAccRelationInfo;
		}
	}

	/**
	 * 插件的回调接口
	 *
	 */
	public interface PluginCallback {
		/**
		 * Receives the final result string of the plugin, such as a notification's content or the
		 * blocked-token JSON.
		 */
		void onPluginCallback(String data);
	}

	/**
	 * Uses the given HostInfo as is. The Handler is created without a Looper argument, so this
	 * must run on a thread that has one, normally the main thread.
	 */
	public VehicleExecutor(Activity originActivity, String spileId, HostInfo hostInfo, String data, String extraInfo,
			PluginCallback callback, VehicleManager.VehiclePortals bridge) {
		mOriginActivity = originActivity;
		mSpileId = spileId;
		mHostInfo = hostInfo;
		mData = data;
		mExtraInfo = extraInfo;
		mCallback = callback;
		mBridge = bridge;
		mHandler = new Handler();
	}

	/**
	 * Builds a fresh HostInfo from the four host strings; otherwise matches the first constructor.
	 */
	public VehicleExecutor(Activity originActivity, String spileId, String merchantId, String merchantAppId,
			String headStyleId, String accRelationInfo, String data, String extraInfo, PluginCallback callback,
			VehicleManager.VehiclePortals bridge) {
		mOriginActivity = originActivity;
		mSpileId = spileId;
		mHostInfo = new HostInfo();
		mHostInfo.mMerchantNo = merchantId;
		mHostInfo.mAppId = merchantAppId;
		mHostInfo.mHeadStyleId = headStyleId;
		mHostInfo.mAccRelationInfo = accRelationInfo;
		mData = data;
		mExtraInfo = extraInfo;
		mCallback = callback;
		mBridge = bridge;
		mHandler = new Handler();
	}

	/* 获取当前位置 */
	public String getCurrentLocation(LightCordovaActivity activity) {
		// Returns JSON holding the first two GPS entries as latitude and longitude. With no fix or
		// any exception it returns "{}".
		JSONObject result = new JSONObject();

		try {
			String[] coordinates = PAGPSLocationUtil.getGPSLocation(activity, null);
			if (coordinates != null) {
				result.put("latitude", coordinates[0]);
				result.put("longitude", coordinates[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 打开内置浏览器
	 */
	public String openBrowser(final Activity activity, final String url, final UrlProcessor processor,
			final String callbackFunc, final String style) {
		// The controller is built and added as the top view on the UI thread. The activity must be
		// a PafHybridframeActivity for the cast to succeed. The empty string is returned before
		// the view exists.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BrowserController controller = new BrowserController(activity, url, processor, callbackFunc, style);
				((PafHybridframeActivity) activity).addTopView(controller);
			}
		});
		return "";
	}

	/**
	 * 打开浏览器窗口
	 */
	public String openBrowserWindow(final Activity activity, final String url, final int width, final int height) {
		// Returns null at once; the browser window is created later on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new BrowserWindowManager(activity).createBrowerWindow(url, width, height);
			}
		});
		return null;
	}

	/**
	 * The cache lives in the VehicleManager singleton, so values are shared by every executor.
	 */
	public String getPluginCache(String key) {
		return VehicleManager.getInstance().getCache(key);
	}

	public String setPluginCache(String key, String value) {
		VehicleManager.getInstance().setCache(key, value);
		return "";
	}

	/**
	 * Delegates to the bridge with this plugin's id and business data.
	 */
	public String getAccessTokenByAccRelation(LightCordovaActivity activity, boolean revoke) {
		return mBridge.getAccessTokenByAccRelation(activity, mSpileId, mData, revoke);
	}

	/**
	 * 获取accessToken，需要校验且校验失败时阻塞插件
	 */
    public String getAccessToken(LightCordovaActivity activity, String scene, boolean revoke, String library_deleteApp) {
		// Requests the token with the host's account relation info. When the business data asks
		// for checking and the token fails the check, blockToken delivers a code 1001 result and
		// finishes the activity, but the token is still returned. The last parameter is sent as
		// targetUrl.
		String token = mBridge.getAccessToken(activity, scene, mSpileId, mData, getAccRelationInfo(), revoke);

		if (needBlockToken(mData) && !isTokenEnable(token)) { // 只有需要校验token，且token验证失败
			blockToken(activity, library_deleteApp);
		}

		return token;
	}

	// 判断是否是有token的业务，且需校验token
    private boolean needBlockToken(String data) {
		// True only when the data is JSON whose canChangeUser equals "01", ignoring case. For
		// example {"canChangeUser":"01"} gives true, while a missing key (defaulting to "00"),
		// empty data or text that is not JSON gives false.
		boolean result = false;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
                String targetUrl = jsonObject.optString("canChangeUser", "00");
				if ("01".equalsIgnoreCase(targetUrl)) {
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	// 判断TOKEN是否有效
    private boolean isTokenEnable(String token) {
		// True only for JSON whose rCode is 1000. For example {"rCode":1000} gives true, while
		// {"rCode":1001}, a missing rCode (optInt gives 0), empty text or text that is not JSON
		// gives false.
		boolean result = false;
		if (!TextUtils.isEmpty(token)) {
			try {
				JSONObject jsonObject = new JSONObject(token);
				int rCode = jsonObject.optInt("rCode");
				if (rCode == 1000) {
					result = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

    /**
     * Builds {"code":1001,"targetUrl":...} and sends it through onPluginCallback, which hands it
     * to the host callback and finishes the given activity.
     */
    private void blockToken(LightCordovaActivity pluginboard, String targetUrl) {
		JSONObject data = new JSONObject();
		try {
			data.put("code", 1001);
			data.put("targetUrl", targetUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("VehicleManager", "Token未通过验证，请去登录");
        onPluginCallback(pluginboard, null, data.toString());
	}

	/**
	 * 检测是否安装一钱包
	 * 
	 * @return 1有一钱包；0没有安装一钱包
	 */
    public String hasYiQianBao(LightCordovaActivity context) {
		// getPackageInfo throws NameNotFoundException when the package is absent; the catch turns
		// any exception into "0".
		String hasInstall = "0"; // 默认没有安装一钱包
		PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		try {
			String yqbPkgName = "com.paic.zhifu.wallet.activity";
			packageManager.getPackageInfo(yqbPkgName, PackageManager.GET_ACTIVITIES);
			hasInstall = "1";
		} catch (Exception e) {
			hasInstall = "0";
		}
		return hasInstall;
	}

	/**
	 * 打开一钱包程序
     *
	 * @return 1有一钱包；0没有安装一钱包
	 */
    public String openYiQianBaoApp(Context context) {
		// The launch intent is null when the package is missing or has no launcher entry, so "0"
		// is returned and nothing starts.
		String hasYqb = "0";

		// 跳转一钱包
		Intent i = context.getPackageManager().getLaunchIntentForPackage("com.paic.zhifu.wallet.activity");
		if (null != i) {
			context.startActivity(i);
			hasYqb = "1";
		}

		return hasYqb;
	}

	public String getAccRelationInfo() {

		return this.mHostInfo.mAccRelationInfo;
	}

	public String getPluginPath() {
		return VehicleManager.getInstance().getPluginPath();
	}

	public String getBusinessParams() {
		return mData;
	}

	public String getExtraData() {
		return mExtraInfo;
	}

    /**
     * On the UI thread, first records whether the current plugin should hide (only needHide == 1
     * means true), then asks the bridge to open the target with this host's info.
     */
    public String openPlugin(final Activity context, final String spileId, final String businessParams, final String extraData, final String functionName, final int needHide) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof LightCordovaActivity) {
					((LightCordovaActivity) context).setPrePluginNeedHide(needHide == 1);
				}
				mBridge.openPlugin(context, spileId, businessParams, extraData, functionName, mHostInfo);
			}
		});
		return "";
	}

	/**
	 * Runs on the caller's thread with no hide flag; the opened plugin's result arrives through
	 * the Portals callback.
	 */
	public String openPlugin(final Activity context, String spileId, String businessParams, final Portals.PAFPluginCallback callback) {
		mBridge.openPlugin(context, spileId, businessParams, mHostInfo, callback);
		return "";
	}

	/* 获取手机的机身信息 */
	public String getDeviceInfo(final Context context) {
        // Adds host merchant number, host app id and the plugin id (under both plugId and
        // plugComId) to the collected device data. If a put fails, the keys already added remain.
        final JSONObject data = PADeviceInfoUtil.getDataCollectionInfo(context);
		// 添加商户信息
		try {
			data.put("plugMerNo", mHostInfo.mMerchantNo);
			data.put("plugMerAppId", mHostInfo.mAppId);
			data.put("plugId", mSpileId);
			data.put("plugComId", mSpileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	/**
     * 显示toast
	 */
    public String toast(final Activity activity, final String content) {
		// Returns null at once; the toast is shown later on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PAUtils.showToast(activity, content);
			}
		});
		return null;
	}

	/**
     * html 页面弹出 pop选择框
     * 选择后调用回调，返回选择值，格式：function（index）
	 */
    public String openSelectView(final PafHybridframeActivity activity, final String json) {
		// Expects JSON such as
		// {"title":"T","selectString":"onPick","content":["A","B"],"defaultSelect":1}. If the text
		// is not JSON, the window still opens with an empty list, a null title and selection 0.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                String functionName = null;
				JSONObject data;
                final SelectorWindow pop = new SelectorWindow(activity);// 弹出框
				List<String> contentList = new ArrayList<String>();// 存放显示内容的集合
				int currentSelected = 0;
				String popTitle = null;
				try {
					data = new JSONObject(json);
					popTitle = data.optString("title", "选择银行卡类别");
					functionName = data.optString("selectString");
					JSONArray content = data.optJSONArray("content");
					currentSelected = data.optInt("defaultSelect");
                    if (content != null) {
						int size = content.length();
						for (int i = 0; i < size; i++) {
							contentList.add(content.optString(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				pop.setCurrentSelected(currentSelected);// 设置默认选中
				pop.setLayoutType(1, contentList);// 设置布局，参数(layoutType,
													// 显示内容)
				pop.showTitle(popTitle);// 设置提示标题
				final String finalCallbackFunction = functionName;
                pop.listenSelectedChanged(new SelectorWindow.OnSelectedChangedListener() {
					@Override
					public void onSelectedChanged(int currentValue) {
						// Selecting index 1 with selectString "onPick" sends
						// "javascript:onPick(1);". An empty selectString sends nothing.
						if (!TextUtils.isEmpty(finalCallbackFunction)) {
							String fu = "javascript:";
							String function = fu + finalCallbackFunction + "(" + currentValue + ");";
							activity.sendJsRealtime(function);
						}
					}
				});
				pop.showWindow();
			}
		});
		return null;
	}

	/**
     * html 页面弹出 pop选择框 协议签约
	 */
    public String openProtocolsView(final PafHybridframeActivity ctx, final JSONObject data) {
		// Unlike most UI methods here, it builds and shows the popup on the caller's thread
		// without runOnUiThread. Reads the rows from content, an optional bottom row from text,
		// and the callback name from selectString.
		JSONArray contentJSON = data.optJSONArray("content");
		String text = data.optString("text");
		String functionString = data.optString("selectString");
		final PopWindow pw = new PopWindow();

		LinearLayout popView = new LinearLayout(ctx);
		popView.setOrientation(LinearLayout.VERTICAL);
		popView.setBackgroundColor(Color.parseColor("#f6f6f6"));

		// Rows are full width and 45dp tall; dividers below use 1px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue
			.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, ctx.getResources().getDisplayMetrics()));

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue
			.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, ctx.getResources().getDisplayMetrics()));

		// Padding is one eighth of 45dp in pixels. For example, at density 3, 135px >> 3 gives
		// 16px.
		int a = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, ctx.getResources().getDisplayMetrics())) >> 3;
		final String finalFunction = functionString;
        if (contentJSON != null) {

			int size = contentJSON.length();
			for (int i = 0; i < size; i++) {
				TextView textView = new TextView(ctx);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setText(contentJSON.optString(i));
				textView.setSingleLine(true);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setPadding(a, a, a, a);
				textView.setBackgroundColor(Color.WHITE);
                // Each row captures its own position, so clicking the third row with selectString
                // "fn" hides the popup and sends "javascript:fn(2);".
                final int index = i;
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.hide();
                        if (!TextUtils.isEmpty(finalFunction)) {
							String fu = "javascript:";
							String function = fu + finalFunction + "(" + index + ");";
							ctx.sendJsRealtime(function);
						}
					}
				});
				// Every row is followed by a 1px grey divider view.
				popView.addView(textView, lp);
				TextView line = new TextView(ctx);
				line.setBackgroundColor(Color.parseColor("#dddddd"));
				popView.addView(line, llp);
			}
		}

        // Optional bottom row, spaced 10dp above. It only hides the popup and sends no callback.
        if (!TextUtils.isEmpty(text)) {
			TextView textView = new TextView(ctx);
			textView.setText(text);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setPadding(a, a, a, a);
			textView.setBackgroundColor(Color.WHITE);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.hide();
				}
			});
			LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, ctx.getResources().getDisplayMetrics()));
			lpTextView.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ctx.getResources().getDisplayMetrics());
			popView.addView(textView, lpTextView);
		}

		// 拦截点击，避免点击空白处触发外层事件
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		pw.show(ctx, popView);

		return null;
	}

	/**
	 * Creates the PALoading lazily and reuses it until dismissLoading or a hide drops it. The
	 * dismiss listener removes the pending runnable so the queue stops when the dialog closes. The
	 * zero-delay post starts the runnable, which works through the mLoadingList field, so callers
	 * set that field first.
	 */
	private void showLoading(Activity ctx, ArrayList<PALoadingInfo> messages) {
		if (mPaLoading == null) {
			mPaLoading = new PALoading(ctx);
		}
		mPaLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
                if (mHandler != null) {
					mHandler.removeCallbacks(mLoadingRunnable);
				}
			}
		});
		mHandler.postDelayed(mLoadingRunnable, 0);
	}

	/**
	 * Drops the reference only when the dialog was showing, so the next showLoading builds a new
	 * PALoading.
	 */
	private void dismissLoading() {
		if (mPaLoading != null && mPaLoading.isShowing()) {
			mPaLoading.dismiss();
			mPaLoading = null;
		}
	}

	/**
	 * Queue of pending loading messages, consumed from the front by mLoadingRunnable.
	 */
	private ArrayList<PALoadingInfo> mLoadingList;
	private PALoading mPaLoading;
	// 依次显示列表中的文案，每条显示指定的时间
	private Runnable mLoadingRunnable = new Runnable() {

		@Override
		public void run() {
            // Example: the queue [("A",2000),("B",4000)] shows A and reposts after 2000 ms, then
            // shows B and reposts after 4000 ms. The queue is then empty, so the runnable stops
            // and the dialog stays on B. Each entry's time is the delay before the next entry.
            if (mLoadingList != null && mLoadingList.size() > 0) {
				PALoadingInfo info = mLoadingList.get(0);
				mPaLoading.show(info.message, false, false);
				mHandler.postDelayed(mLoadingRunnable, info.time);
				mLoadingList.remove(0);
			}
		}
	};
	/**
	 * Separate dialog used only by loadingWithCustomDialog, independent of mPaLoading.
	 */
	private LaunchLoading mLoadingDialog;

	/**
	 * 显示或隐藏loading
	 * 
	 *         function: show:显示loading,content:显示loading时携带的文案(仅支持单 段); hide:隐藏loading,content:不需要；
	 *  batch_show:显示loading(分段展示),content:格式如:"{content:[\"文案1\",\"文案2\"],time:[2000,4000]}"
	 *  content是显示loading时携带的文案；time是每段文案的显示时间(毫秒)
	 */
	@JavascriptInterface
    public String loading(final Activity activity, final String function, final String content) {

		// On the UI thread, every call first cancels the pending queue step. A new request
		// therefore replaces any running sequence, and an empty function only cancels.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PAUtils.e("func:" + function + ", content:" + content);
                mHandler.removeCallbacks(mLoadingRunnable);
                if (TextUtils.isEmpty(function)) {
					return;
				}
				// A single entry with time 0; the runnable shows it and its immediate repost finds
				// the queue empty.
				if (function.equals(SHOW_LOADING)) {
					mLoadingList = new ArrayList<PALoadingInfo>();
					mLoadingList.add(new PALoadingInfo(content, 0));
                    showLoading(activity, mLoadingList);
				} else if (function.equals(SHOW_BATCH_LOADING)) {
					JSONArray array = new JSONArray();
					array.put("sting1").put("string2");
					JSONObject obj = new JSONObject();
					try {
						obj.put("content", array);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Log.e("test", obj.toString());
					mLoadingList = new ArrayList<PALoadingInfo>();
					try {
						// Pairs content[i] with time[i]; a missing time entry reads as 0. For
						// example {"content":["a","b"],"time":[2000,4000]} queues a for 2000 ms,
						// then b.
						JSONObject data = new JSONObject(content);
						JSONArray contentJSON = data.optJSONArray("content");
						JSONArray timeJSON = data.optJSONArray("time");
						int size = contentJSON.length();
						for (int i = 0; i < size; i++) {
							PALoadingInfo info = new PALoadingInfo(contentJSON.optString(i), timeJSON.optLong(i));
							mLoadingList.add(info);
						}
					} catch (Exception e2) {
						// When parsing fails, including a missing content array whose length call
						// throws, the queue becomes one entry showing the exception message.
						mLoadingList.clear();
						mLoadingList.add(new PALoadingInfo(e2.getMessage(), 0));
                        showLoading(activity, mLoadingList);
					}
                    showLoading(activity, mLoadingList);
				} else if (function.equals(HIDE_LOADING)) {
					// Only dismisses the dialog and drops the reference. The queue step was
					// already cancelled at the top of this runnable.
					if (mPaLoading != null && mPaLoading.isShowing()) {
						mPaLoading.dismiss();
						mPaLoading = null;
					}
				}
			}
		});
		return null;
	}

	/**
	 * 描述：不使用PALoading，显示一个自定义的dialog
	 * 
	 * @param context
	 * @param function
	 *            hide:关闭，show:显示
	 * @param content
	 */
	@JavascriptInterface
    public String loadingWithCustomDialog(final Activity context, final String function, String content) {

        // An empty function returns before anything is posted. Values other than show and hide do
        // nothing. The LaunchLoading is created once and reused for later shows.
        if (TextUtils.isEmpty(function)) {
			return null;
		}

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (function) {
				case SHOW_LOADING:// 显示loading
		            if (mLoadingDialog == null) {
						mLoadingDialog = new LaunchLoading(context);
					}
					mLoadingDialog.show();
					break;
				case HIDE_LOADING:// 隐藏loading
		            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					break;

				}
			}
		});
		return null;
	}

	/**
	 * Last dialog shown by notification. The positive and negative listeners dismiss whatever this
	 * field holds when clicked.
	 */
	PADialog paDialog;

	String paDialogFunction;

	/**
	 * 显示提示框
	 * success、fail：关闭loading，回调结果并结束插件Activity；其他类型：弹出对话框
	 */
    public String notification(final Activity context, final String content) {
        // Parses content into PADialogInfo. The success and fail functions are handled the same
        // way on the calling thread: close the loading, pass the content to the callback, and end
        // the activity if it is a LightCordovaActivity. Any other function shows a PADialog on the
        // UI thread, with this executor supplying the button listeners.
        PAUtils.e("notification:" + content);
        final PADialogInfo paDialogInfo = new PADialogInfo(content);
		// success类型的和fail类型的，都会直接回调并结束activity

        if (SHOW_SUCCESS.equals(paDialogInfo.function)) {
			dismissLoading();
			if (mCallback != null) {
				mCallback.onPluginCallback(paDialogInfo.content);
			}
            if (context instanceof LightCordovaActivity) {
				((LightCordovaActivity) context).endActivity(false);
			}
            return null;

		} else if (SHOW_FAIL.equals(paDialogInfo.function)) {

			dismissLoading();
			if (mCallback != null) {
				mCallback.onPluginCallback(paDialogInfo.content);
			}
            if (context instanceof LightCordovaActivity) {
				((LightCordovaActivity) context).endActivity(false);
			}
            return null;

		} else {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					paDialog = new PADialog(context, R.style.paf_dialog);
					paDialogFunction = paDialogInfo.function;
					paDialog.show(paDialogInfo, VehicleExecutor.this, context);
				}
			});
		}
		return null;
	}

    /**
     * Returns the empty string when any argument is empty. The literal text "null" in any argument
     * becomes the empty string before the sqlite3sec call, which receives the phone number first
     * and the device info second. Any Error or Exception also leaves the result as the empty
     * string.
     */
    public String encry(String deviceinfo, String phoneNum, String idNum, String accNum) {
		String result = "";

		try {
            if (TextUtils.isEmpty(deviceinfo) || TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(idNum) || TextUtils.isEmpty(accNum)) {
				return result;
			}

			if (deviceinfo.equals("null")) {
				deviceinfo = "";
			}
			if (phoneNum.equals("null")) {
				phoneNum = "";
			}
			if (idNum.equals("null")) {
				idNum = "";
			}
			if (accNum.equals("null")) {
				accNum = "";
			}
			result = sqlite3sec.Encry(phoneNum, deviceinfo, idNum, accNum);
        } catch (Error e1) {
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Options for openWebView. It starts with "error" URLs, the back button and the full-frame
	 * layout, and each key present in the JSON replaces its default. If the JSON is invalid, all
	 * defaults stay.
	 */
	class OpenWebviewInfo {

		String successUrl = "error";
		String failUrl = "error";
		String closeBtn = CLOSEBTN_BACK;
		String screenLayout = SCREENLAYOUT_FULLFRAME;

		OpenWebviewInfo(String info) {
			try {
                if (!TextUtils.isEmpty(info)) {
					JSONObject json = new JSONObject(info);
					String su = json.optString("successUrl", "error");
					successUrl = su;
					String fu = json.optString("failUrl", "error");
					failUrl = fu;
					String cb = json.optString("closeBtn", CLOSEBTN_BACK);
					closeBtn = cb;
					String sl = json.optString("screenLayout", SCREENLAYOUT_FULLFRAME);
					screenLayout = sl;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 下面是常量
		/**
		 * 返回按钮
		 */
		public static final String CLOSEBTN_BACK = "0";

		/**
		 * 关闭按钮
		 */
		public static final String CLOSEBTN_CLOSE = "1";

		/** 全屏的页面布局方式 */
		public static final String SCREENLAYOUT_FULLFRAME = "fullFrame";

		/** 使用Activity限定宽高的页面布局方式 */
		public static final String SCREENLAYOUT_AREAFRAME = "areaFrame";

	}

	/**
	 * 弹出webview界面
	 * 
	 * @param activity
	 * @param url
	 * @param header
	 * @param title
	 * @param infoJSON
	 * @param currentmax
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public String openWebView(final Activity activity, final String url, final String header, final String title, final String infoJSON, final boolean currentmax) {
		// Flow: parse the options, size the container, configure the WebView and its client, turn
		// header JSON into a map, show the page full screen, and tell a LightCordovaActivity that
		// a dialog is showing. The dismiss listener reverses that last step.
		PAUtils.e("load: " + "url:" + url + ", title:" + title);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// With empty infoJSON all defaults apply: full frame, back button, "error" success
				// and fail prefixes.
				OpenWebviewInfo info = new OpenWebviewInfo("");
                if (!TextUtils.isEmpty(infoJSON)) {
					info = new OpenWebviewInfo(infoJSON);
				}

				int mWidth = LinearLayout.LayoutParams.MATCH_PARENT;
				int mHeight = LinearLayout.LayoutParams.MATCH_PARENT;
				// areaFrame takes the activity's maxWidth and maxHeight, so the activity must be a
				// PafHybridframeActivity.
				if (info.screenLayout.equals(OpenWebviewInfo.SCREENLAYOUT_AREAFRAME)) {
					mWidth = ((PafHybridframeActivity) activity).maxWidth;
					mHeight = ((PafHybridframeActivity) activity).maxHeight;
				}
				final PAWebViewContainer webViewContainer = new PAWebViewContainer(activity, VehicleExecutor.this, info.closeBtn.equals("1"), mWidth, mHeight, currentmax);
				webViewContainer.setTitle(title);
				final WebView webView = webViewContainer.getWebView();
				webView.setVerticalScrollBarEnabled(true);
				webView.setHorizontalScrollBarEnabled(false);
				WebSettings webSettings = webView.getSettings();
				// JavaScript is on; form data is neither saved nor kept from earlier use.
				webSettings.setJavaScriptEnabled(true);
				// 不保存表单数据
				webSettings.setSaveFormData(false);
				webView.clearFormData();
				// One spinner shared by the client callbacks: shown on each page start and
				// dismissed when a load ends with no redirect pending.
				final PALoading loading = new PALoading(activity);
                final OpenWebviewInfo webviewInfo = info;
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, final String url) {
						PAUtils.e("shouldOverrideUrlLoading url:" + url);
						// 拦截掉.APK文件的链接
						int end = url.indexOf("?");
						// URLs are matched by prefix, so with the default the checks only match
						// URLs starting with "error". A match closes the container and fires
						// openWebview_success or openWebview_fail in the calling page instead of
						// loading.
						if (!TextUtils.isEmpty(webviewInfo.successUrl) && url.startsWith(webviewInfo.successUrl)) {
							webViewContainer.dismiss();
							openWebview_success((PafHybridframeActivity) activity);
							return true;
                        } else if (!TextUtils.isEmpty(webviewInfo.failUrl) && url.startsWith(webviewInfo.failUrl)) {
							webViewContainer.dismiss();
							openWebview_failUrl((PafHybridframeActivity) activity);
							return true;
                        } else if (!url.endsWith(".apk") && !(end != -1 && url.substring(end - 4, end).equals(".apk"))) {

						} else {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							view.getContext().startActivity(intent);
							return true;
						}
                        // 上一次加载未结束时又发生跳转，记为重定向
                        if (!loadingFinished) {
							redirect = true;
						}
						loadingFinished = false;
						PAUtils.e("reload: " + url);
						webView.loadUrl(url);
						return true;
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						// Any SSL error cancels the load rather than proceeding.
						handler.cancel();
					}

					// Flags shared by the three callbacks. Trace: A starts (loadingFinished false)
					// and jumps to B before finishing, so redirect is true. When A finishes,
					// loadingFinished stays false, redirect resets and the spinner remains. When B
					// finishes, loadingFinished is true and the spinner is dismissed.
					boolean loadingFinished = true;
					boolean redirect = false;

					@Override
					public void onPageStarted(WebView view, String url, Bitmap bigmap) {
						// 加载中
						PAUtils.e("onPageStarted");
						loadingFinished = false;
						loading.show("", false);
						PAUtils.e("onPageStarted url:" + url);
						// Repeats the prefix checks when a page starts, with the spinner already
						// shown. super is called only when neither prefix matches.
						if (!TextUtils.isEmpty(webviewInfo.successUrl) && url.startsWith(webviewInfo.successUrl)) {
							webViewContainer.dismiss();
							openWebview_success((PafHybridframeActivity) activity);
                        } else if (!TextUtils.isEmpty(webviewInfo.failUrl) && url.startsWith(webviewInfo.failUrl)) {
							webViewContainer.dismiss();
							openWebview_failUrl((PafHybridframeActivity) activity);
						} else {
							super.onPageStarted(view, url, bigmap);
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// 加载完成
						PAUtils.e("onPageEnded");
                        if (!redirect) {
							loadingFinished = true;
						}

                        if (loadingFinished && !redirect) {
							loading.dismiss();
						} else {
							redirect = false;
						}
						super.onPageFinished(view, url);
					}

				});
				// Header JSON such as {"X-A":"1"} becomes a string map. Invalid JSON gives a null
				// map, so no extra headers are sent.
				HashMap<String, String> header_map = null;
                if (!TextUtils.isEmpty(header)) {
					try {
						header_map = new HashMap<String, String>();
						JSONObject obj = new JSONObject(header);
						Iterator<?> it = obj.keys();
						while (it.hasNext()) {
							String key = it.next().toString();
                            String value = obj.optString(key);
                            PAUtils.e("key:" + key);
							header_map.put(key, value);
						}
					} catch (JSONException e) {
						header_map = null;
					}
				}
				// Paired with dialogShow below, so the LightCordovaActivity is told about both
				// showing and closing.
				webViewContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (activity instanceof LightCordovaActivity) {
							((LightCordovaActivity) activity).dialogCancel();
						}

					}
				});
				webViewContainer.showFullScreen(url, header_map);
				if (activity instanceof LightCordovaActivity) {
					((LightCordovaActivity) activity).dialogShow();
				}
			}
		});
		return null;
	}

	/**
     * 跳转到失败地址时调用
	 * 
	 * @param ctx
	 */
	private void openWebview_failUrl(PafHybridframeActivity ctx) {
		// 提交失败 failUrl
		String fu = "javascript:";
		// Fires the openWebview_fail document event through cordova in the calling page.
		String function = fu + "cordova.fireDocumentEvent('openWebview_fail');";
		ctx.sendJsRealtime(function);

	}

	/**
	 * 跳转到成功地址时调用
	 * 
	 */
	private void openWebview_success(PafHybridframeActivity ctx) {
		// 提交成功 successUrl
		String fu = "javascript:";
		// Fires the openWebview_success document event in the calling page.
		String function = fu + "cordova.fireDocumentEvent('openWebview_success');";
		ctx.sendJsRealtime(function);
		return;

	}

	/**
	 * 用户取消时调用
	 * 
	 */

	@Override
	public void webviewDismiss(PafHybridframeActivity ctx) {
		// 取消
		String fu = "javascript:";
		// Called by PAWebViewContainer, which received this executor as its dismiss listener;
		// fires openWebview_cancel in the page.
		String function = fu + "cordova.fireDocumentEvent('openWebview_cancel');";
		ctx.sendJsRealtime(function);
	}

	/**
	 * Every URL setCookie wrote to, in order with duplicates kept; cleanCookie walks this list.
	 */
	private ArrayList<String> cookieUrls = new ArrayList<String>();

	/**
	 * 获取包名
	 * 
	 * @return
	 */

	public String getPackageName(Activity context) {

		return context.getPackageName();
	}

	/**
	 * 设置cookies
	 * 
	 * @param cookieJson
	 * @return
	 */

	public String setCookie(String cookieJson, Activity activity) {
        // Expects {"cookieDomain","cookiePath","cookieName","cookieValue"}. For example domain
        // "a.com", path "/p", name "sid" and value "x" set sid="x" on "a.com/p". A missing key
        // throws JSONException, so nothing is recorded or set, but the sync still runs.
        CookieManager cookieManager = CookieManager.getInstance();
		try {
			JSONObject json = new JSONObject(cookieJson);
			String cookieUrl = json.getString("cookieDomain") + json.getString("cookiePath");
            String cookieValue = json.getString("cookieName") + "=\"" + json.getString("cookieValue") + "\"";

			cookieUrls.add(cookieUrl);

            // PASession keeps only the most recent cookie URL; cleanCookie sets it back to null.
            PASession.session = cookieUrl;

			cookieManager.setCookie(cookieUrl, cookieValue);

            LOG.i("cookie", "setCookie : " + cookieUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Flushes the CookieManager changes so they are kept.
        CookieSyncManager.getInstance().sync();
		return null;
	}

	/**
	 * Stores the token through VehicleManager under the host's account relation info.
	 */
	public String saveTooken(Activity activity, String spaceId, String tooken) {
		VehicleManager.getInstance().setToken(activity, spaceId, tooken, getAccRelationInfo());
		return null;
	}

	/**
	 * 清空setCookie写入的cookie
	 */

	public void cleanCookie() {
        // Clears the session marker, then for each recorded URL reads its current cookie string
        // and rewrites every part with a 1970 expiry, which expires it. The per-URL catch also
        // skips a URL with no cookies, where getCookie gives null.
        PASession.session = null;

		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		for (String url : cookieUrls) {
			String cookiestring = cookieManager.getCookie(url);
			try {// 为了防止某个cookies出问题，把后面的都丢了
                final String[] split = cookiestring.split(";");
                final int length = split.length;
                int n = 0;
                while (n < length) {
                    final String s = split[n];
                    Log.i("cookie", "clean cookie, key : " + url);
                    // Each "name=value" part from the split is rewritten as is; parts after the
                    // first keep their leading space.
                    cookieManager.setCookie(url, s + ";expires=Thu, 1 Jan 1970 0:0:0 UTC;");
                    ++n;
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CookieSyncManager.getInstance().sync();
	}

    /**
     * Expects [message, seconds, js]. For example ["Wait", 3, "done()"] shows "Wait" for 3000 ms,
     * then dismisses it and runs done(). Missing entries read as empty text or 0, and a null array
     * is only logged.
     */
    public void wait(final Activity activity, final JSONArray info) {

        if (info == null) {
            Log.e(VehicleExecutor.class.getSimpleName(), "jsonArray is null");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = info.optString(0);
                    long time = info.optLong(1) * 1000;
                    final String js = info.optString(2);
                    Log.e("TAG", "Wait : " + message + ", " + time + ", " + js);
                    final PALoading loading = new PALoading(activity);
                    loading.show(message, false, false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            executeJs(js, activity);
                        }
                    }, time);
                }
            });
        }
    }

	/**
	 * Runs the script only when it is non-empty and the activity is a LightCordovaActivity;
	 * otherwise it just logs.
	 */
	private void executeJs(final String js, final Activity activity) {
		Log.d(getClass().getName(), "executeJs");
		Log.d(getClass().getName(), "js is right" + !TextUtils.isEmpty(js));
		Log.d(getClass().getName(), "isLightCordovaActivity" + (activity instanceof LightCordovaActivity));
        if (!TextUtils.isEmpty(js) && activity instanceof LightCordovaActivity) {
            ((LightCordovaActivity) activity).execJSNow(js);
		}

	}

	/* 出错时重新安装插件 */
	public void onError(Context context, String appId, ManifestController.HybridAppInfo info) {
		// Reinstalls by the app id taken from info.
		VehicleManager.getInstance().installPlugin(context, info.getAppId());
	}

	public String getMerchantNo() {
		return mHostInfo.mMerchantNo;
	}

	public String getMerchantAppId() {
		return mHostInfo.mAppId;
	}

	/**
	 * Without an origin activity the callback runs on the calling thread; otherwise it is posted
	 * to the origin's UI thread. Either way it is nulled afterwards, and the plugin activity is
	 * finished without waiting for the posted delivery.
	 */
	public String onPluginCallback(Activity activity, Vehicle vehicle, final String msg) {
		// 将插件的返回值用回调的方式，回传给调用插件的宿主模块
        if (mOriginActivity == null) {
			mCallback.onPluginCallback(msg);
			mCallback = null;
		} else {
			mOriginActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mCallback.onPluginCallback(msg);
					mCallback = null;

				}
			});
		}

		activity.finish();
        return null;
	}

	public String getAppInfo(Context context, ManifestController.HybridAppInfo info) {
		// versionName stays "NULL" when the package lookup fails. isYQB is "1" only when the host
		// package equals the hard-coded name, compared without case.
		JSONObject result = new JSONObject();
		try {
			String versionName = "NULL";
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			result.put("merchantAppVer", versionName);
			result.put("packagePlatformPluginId", mSpileId);
			result.put("packagePlatformPluginVer", info.getVersionsNow());
            String uuid = PAUDIDUtil.uuid(context);
            result.put("deviceId", uuid);
			result.put("frameworkId", info.getAppId());
			result.put("frameworkVer", info.getRequiredFrameVersion());
			String sdkVersion = context.getResources().getString(R.string.paf_build_sdkverson);
			result.put("sdkVersion", sdkVersion);
			String packageName = context.getPackageName();
			String isYQB = "0";
			if (packageName.equalsIgnoreCase("com.paic.zhifu.wallet.activity")) {
				isYQB = "1";
			}
			result.put("isYQB", isYQB);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result.toString();
	}

	/**
	 * 获取HeadStyleId
	 */
	public String getHeadStyleId() {
		return mHostInfo.mHeadStyleId;
	}

	public String getSignature(String businessParam) {
		return mBridge.getSignature(businessParam);
	}

	/**
	 * 获取二维码URL串
	 * 
	 * @param context
	 * @param vehicle
	 * @param functionName
	 * 
	 * @return
	 */
	public String getQrcode(final Activity context, Vehicle vehicle, final String functionName) {
        // The task is registered before the scan starts, so when the activity resumes it sends the
        // stored QR string to the page. For example, functionName "onQr" becomes
        // javascript:onQr("<value>"); the prefix is added only when missing.
        vehicle.addOnResumeTask(new Runnable() { // 注册一个onresume时运行的任务

			@Override
			public void run() {
                String fu = functionName;
				if (!fu.startsWith("javascript:")) {
					fu = "javascript:" + fu;
				}
				String function = fu + "(" + "\"" + QrcodeVehicle.getQrString() + "\")";
				((PafHybridframeActivity) context).sendJsRealtime(function);
			}
		});
        QrcodeVehicle.getQrcode(context);
        return null;
	}

	public String get3DESbydevInfo(Activity acticity, String devInfo) {
        // Encrypts devInfo with TripleDES using this device's UUID as the key.
        String uuid = PAUDIDUtil.uuid(acticity);
        String encrypt = TripleDES.encrypt(devInfo, uuid);
        return encrypt;
	}

	public String getDeviceId(Activity activity) {
        String uuid = PAUDIDUtil.uuid(activity);
        return uuid;
	}

	public String getFaceDetect(Activity activity) {
		PafFaceDetectCompat.startFaceLiveDetect(activity);
		return "";
	}

	/**
	 * Dialog cancel and dismiss need no action here; button clicks are handled by the listeners
	 * below.
	 */
	@Override
	public void OnCancel(DialogInterface dialog) {

	}

	/**
	 * 对话框消失后的回调
	 */
	@Override
	public void onDismiss(PADialogInfo dialogInfo) {

	}

	/**
     * 点击确定的回调
	 */
	@Override
	public View.OnClickListener getPositiveListener(final String YesFunction, final Activity context) {
		// Runs the confirm script through executeJs, then dismisses the dialog stored in paDialog.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				executeJs(YesFunction, context);
				paDialog.dismiss();
			}
		};
	}

	/**
     * 点击取消的回调
	 */
	@Override
	public View.OnClickListener getNegativeListener(final String NoFunction, final Activity context) {
		// Runs the cancel script through executeJs, then dismisses the dialog stored in paDialog.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				executeJs(NoFunction, context);
				paDialog.dismiss();
			}
		};
	}

}
