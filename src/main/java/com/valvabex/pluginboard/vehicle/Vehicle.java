/*
 * Connects a plugin's web pages to native features. `execute` handles callback-style actions by
 * name, passes them to a `VehicleExecutor`, and reports the result through the Cordova
 * `CallbackContext`. `executeRealTime` handles synchronous actions and returns the string
 * directly. The class also forwards pause, resume, key and touch events to an optional
 * `RuntimeInfo`, runs queued tasks on resume, sets or expires session cookies for `sdkServerUrl`,
 * and intercepts two custom URL schemes in a `WebView`.
 */
package com.valvabex.pluginboard.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.valvabex.cordova.CallbackContext;
import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.hybridframe.base.LOG;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.hybridframe_support.ManifestController;
import com.valvabex.pluginboard.define.Plugin;
import com.valvabex.pluginboard.portals.Portals;
import com.valvabex.pluginboard.vehicle.brower.UrlProcessor;
import com.jallelia.sdk.common.utils.PASession;
import com.jallelia.sdk.common.utils.PAUDIDUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vehicle implements LightCordovaActivity.HybirdFramePlugin,UrlProcessor{

	private static final String TAG = Vehicle.class.getSimpleName();
	public static final int FUNCTIONFLAG = 0;
	public static final int FUNCTIONDATA = 1;
	/**
	 * Matched by prefix in shouldOverrideUrlLoading; the `result` query parameter of a matching
	 * URL is handed to a JavaScript callback.
	 */
	private static final String SCHEME_PAF_RESULT_CALLBACK="pafuplugin://resultcallback";
	/**
	 * Matched by prefix; a matching URL opens another plugin and afterwards reopens a browser
	 * page.
	 */
	private static final String SCHEME_PAF_LOCAL_PLUGIN="pafuplugin://calllocalplugin";//支持拉起子插件
	/**
	 * Appended to each cookie in exit so the cookie manager stores it with a past expiry time,
	 * which removes it.
	 */
	private static final String COOKIE_EXPIRE_TAIL = ";expires=Thu, 1 Jan 1970 0:0:0 UTC;";
	
	protected VehicleExecutor mExecutor;
	private String sdkServerUrl;
	private ManifestController.HybridAppInfo mHybridAppInfo;
	/**
	 * Can be null; every forwarding method checks it before calling.
	 */
	private RuntimeInfo mRuntimeInfo;
	private Plugin plugin;
	/**
	 * Tasks are inserted at the front and drained from the back in onResume, so they are posted in
	 * the order they were added.
	 */
	ArrayList<Runnable> onResumeTaskList = new ArrayList<Runnable>();
	
	 public interface RuntimeInfo{
		public void onResume();
		public void onPause();
		public void onKeyEvent(KeyEvent e);
		public void onTouchEvent(MotionEvent e);
	}
	 
	/**
	 * The app info comes from the plugin here; changeAppInfo can replace it later.
	 */
	public Vehicle(VehicleExecutor mExecutor, Plugin plugin){
		this.mExecutor = mExecutor;
		mHybridAppInfo = plugin.getAppInfo();
		this.plugin = plugin;
	}
	
	/**
	 * changeAppInfo set applicationInfo into Plugin
	 * @param appInfo
	 */
	public void changeAppInfo(Object appInfo){
		// An argument that is not a HybridAppInfo throws ClassCastException.
		mHybridAppInfo = (ManifestController.HybridAppInfo)appInfo;
	}
	
	public void dealFaceDetectResult(Activity ctx,Intent data){
		PafFaceDetectCompat.getCheckFaceResult(ctx, data);
	}
	
	public void cancleFaceDetect(Activity activity){
		PafFaceDetectCompat.cancleFaceDetect(activity);
	}
	
	public void onPause(Activity activity) {
		if (mRuntimeInfo != null) {
			mRuntimeInfo.onPause();
		}
	}

	public void onResume(Activity activity) {

		if (onResumeTaskList != null) {
			// The loop counts down, so removing index i never shifts the entries still to be
			// visited. With [B, A], A is posted first, then B, and the list ends empty.
			for (int i = onResumeTaskList.size() - 1; i >= 0; i--) {
				// Only posts the task to the UI thread; it may run after onResume has returned.
				activity.runOnUiThread(onResumeTaskList.get(i));
				onResumeTaskList.remove(i);
			}

		}

		if (mRuntimeInfo != null) {
			mRuntimeInfo.onResume();
		}
	}

	/**
	 * Expects jsonArray as [actionName, paramsArray] and ignores the `action` argument. Any branch
	 * that reads params needs index 1 to be an array.
	 */
	@Override
	public boolean execute(Activity activity, String action, JSONArray jsonArray,CallbackContext callBackContext) {
		String action_name = jsonArray.optString(0, "");
		JSONArray params = jsonArray.optJSONArray(1);
		LOG.d(TAG, "execute, action:" + action_name + ", data: "+ params);
		
		String callbackString = null;
		if (action_name.equals("pb_toast")) {
			callbackString =mExecutor.toast(activity, params.optString(0));
		} else if (action_name.equals("pb_loading")) {
			callbackString =mExecutor.loading(activity, params.optString(0),params.optString(1));
		} else if (action_name.equals("pb_openSelectView")) {
			// The activity must be a PafHybridframeActivity, or the cast throws.
			callbackString =mExecutor.openSelectView((PafHybridframeActivity) activity,params.optString(0));
		} else if (action_name.equals("pb_openProtocolsView")) {
			callbackString =mExecutor.openProtocolsView((PafHybridframeActivity) activity,params.optJSONObject(0));
		} else if (action_name.equals("pb_gifloading")) {
			callbackString =mExecutor.loadingWithCustomDialog(activity, params.optString(0),params.optString(1));
		} else if (action_name.equals("pb_notification")) {
			callbackString =mExecutor.notification(activity, params.toString());
		} else if (action_name.equals("pb_openWebView")) {
			// The last flag defaults to true when index 4 is missing, because optInt falls back to
			// 1; a value of 0 gives false.
			callbackString =mExecutor.openWebView(activity, params.optString(0),params.optString(1),params.optString(2),params.optString(3),
					(params.optInt(4, 1)==1));
		}  else if (action_name.equals("pb_wait")) {
			// The result is not captured, so the callback receives null for this action.
			mExecutor.wait(activity, params);
		} else if (action_name.equals("pb_onPluginCallback")) {
			callbackString  = mExecutor.onPluginCallback(activity, this, params.optString(0));
		} else if (action_name.equals("pb_openPlugin")) {
			callbackString = mExecutor.openPlugin(activity, params.optString(0),params.optString(1),params.optString(2),params.optString(3),(params.optInt(4, 1)));
		} else if (action_name.equals("pb_getQRCode")) {
			callbackString = mExecutor.getQrcode(activity, this, params.optString(0));
		}else if (action_name.equals("pb_openBrowser")) {
			// Reads params at indices 0, 3 and 4 only; indices 1 and 2 are not used here.
			callbackString = mExecutor.openBrowser(activity, params.optString(0),this,params.optString(3),params.optString(4));
		} else if(action_name.equals("pb_openBrowserWindow")){
				// Reads the string at index 2 and the ints at indices 0 and 1.
				callbackString = mExecutor.openBrowserWindow(activity, params.optString(2), params.optInt(0), params.optInt(1));
		} else if( action_name.equals("pb_writeTestLog") ){
				TestLogger.getInstance().postLog(params.optString(0));
		}

		else if(action_name.equals("pb_faceDetect")){
			// The face-detect data must be set up before getFaceDetect is called. It mixes params
			// 0, 1, 3 and 2 with the activity's app id and the device UUID.
			PafFaceDetectCompat.newFaceDetectBean(params.optString(0), params.optString(1), params.optString(3), ((PafHybridframeActivity) activity).getAppId(), PAUDIDUtil.uuid(activity), params.optString(2));
			callbackString = mExecutor.getFaceDetect(activity);
		}
		LOG.d(TAG, action_name+" execute result: "+ callbackString);
		// Reached for every action, including unknown names, which report null. The method
		// therefore returns true for any input.
		callBackContext.success(callbackString);
		return true;
	}

	/**
	 * Same [actionName, paramsArray] layout as execute, but the result is returned to the caller
	 * instead of going through a callback. An unmatched name returns null.
	 */
	public String executeRealTime(LightCordovaActivity activity,String action, JSONArray jsonArray) {
		String action_name = jsonArray.optString(0, "");
		JSONArray params = jsonArray.optJSONArray(1);
		LOG.d(TAG, "execute, action:" + action_name + ", data: "+ params);
		
		String callbackString = null;
		if (action_name.equals("pb_getDeviceInfo")) {
			callbackString = mExecutor.getDeviceInfo(activity);
		} else if (action_name.equals("pb_encry")) {
			callbackString = mExecutor.encry(params.optString(0),params.optString(1),params.optString(2),params.optString(3));
		} else if (action_name.equals("pb_getPackageName")) {
			callbackString = mExecutor.getPackageName(activity);
		} else if (action_name.equals("pb_setCookie")) {
			callbackString = mExecutor.setCookie(params.optString(0),activity);
		} else if (action_name.equals("pb_getAppInfo")) {
			callbackString = mExecutor.getAppInfo(activity, mHybridAppInfo);
		} else if (action_name.equals("pb_getAccessToken")) {
			// The boolean at index 1 defaults to false when missing or not a boolean.
			callbackString = mExecutor.getAccessToken(activity,params.optString(0),params.optBoolean(1,false), params.optString(2));
		} else if (action_name.equals("pb_getAccessTokenByAccRelation")) {
			callbackString = mExecutor.getAccessTokenByAccRelation(activity, params.optBoolean(0, false));
		} else if (action_name.equals("pb_getMerchantNo")) {
			callbackString = mExecutor.getMerchantNo();
		} else if (action_name.equals("pb_getMerchantAppId")) {
			callbackString = mExecutor.getMerchantAppId();
		} else if (action_name.equals("pb_getHeadStyleId")) {
			callbackString = mExecutor.getHeadStyleId();
		} else if (action_name.equals("pb_getSignature")) {
			callbackString = mExecutor.getSignature(params.optString(0));
		} else if (action_name.equals("pb_hasYiQianBao")) {
			callbackString = mExecutor.hasYiQianBao(activity);
		} else if (action_name.equals("pb_openYiQianBaoApp")) {
			callbackString = mExecutor.openYiQianBaoApp(activity);
		} else if (action_name.equals("pb_getAccRelationInfo")) {
			callbackString = mExecutor.getAccRelationInfo();
		} else if (action_name.equals("pb_getPluginPath")) {
			callbackString = mExecutor.getPluginPath();
		} else if (action_name.equals("pb_getBusinessParams")) {
			callbackString = mExecutor.getBusinessParams();
		} else if (action_name.equals("pb_getExtraData")) {
			callbackString =mExecutor.getExtraData();
		} else if (action_name.equals("pb_getPluginCache")) {
			callbackString = mExecutor.getPluginCache(params.optString(0));
		} else if (action_name.equals("pb_setPluginCache")) {
			callbackString = mExecutor.setPluginCache(params.optString(0), params.optString(1));
		} else if (action_name.equals("pb_getCurrentLocation")) {
			callbackString = mExecutor.getCurrentLocation(activity);
		} else if(action_name.equals("pb_get3DESbydevInfo")){
			callbackString = mExecutor.get3DESbydevInfo(activity,params.optString(0));
		} else  if(action_name.equals("pb_getDeviceId")){
			callbackString = mExecutor.getDeviceId(activity);
		}

		LOG.d(TAG, action_name+" execute result: "+ callbackString);
		return callbackString;
	}

	@Override
	public void exit(boolean saveToken) {
		// With saveToken true nothing is cleared. Otherwise the executor's cookies are cleaned and
		// every cookie for sdkServerUrl is expired.
		if(!saveToken){
			mExecutor.cleanCookie();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			// getCookie gives back a single "a=1; b=2" style string, or null when no cookie
			// exists.
			String cookieString = cookieManager.getCookie(sdkServerUrl);
			try {
				// "a=1; b=2" becomes "a=1" and " b=2", and each is written back with the expiry
				// tail. A null string throws here and is caught, so the sync below still runs.
				String[] cookies = cookieString.split(";");
				for(String c : cookies){
					cookieManager.setCookie(sdkServerUrl, c + COOKIE_EXPIRE_TAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Flushes the in-memory cookie changes to persistent storage.
			CookieSyncManager.getInstance().sync();
		}
	}
	@Override
	public String getPluginJs() {
		// Contributes no extra script.
		return "";
	}

	@Override
	public void initCookie() {

		CookieManager cookieManager = CookieManager.getInstance();
		String sessionId = null;
		try {
			// The session is parsed only when it is non-empty. Malformed JSON is caught and leaves
			// sessionId null.
			if(!TextUtils.isEmpty(PASession.session))
				sessionId = new JSONObject(PASession.session).optString("sessionId", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (sessionId != null) {
			cookieManager.setCookie(sdkServerUrl, sessionId);
			CookieSyncManager.getInstance().sync();
		}
	}

	@Override
	public void onError(Context context,String pay_code) {
		// Passes along the app info currently held, which may have been replaced by changeAppInfo.
		mExecutor.onError(context,pay_code,mHybridAppInfo);
	}
	
	@Override
	public void onKeyEvent(KeyEvent event) {
		if (mRuntimeInfo != null) {
			mRuntimeInfo.onKeyEvent(event);
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (mRuntimeInfo != null) {
			mRuntimeInfo.onTouchEvent(event);
		}
	}

	@Override
	public void enterApp(Object appInfo) {
		// Lifecycle tracking is delegated to the VehicleManager singleton.
		VehicleManager.getInstance().pluginStarted(appInfo);
	}

	@Override
	public void exitApp(Object appInfo, boolean saveToken) {
		VehicleManager.getInstance().pluginFinished(appInfo, saveToken);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final Activity activity, WebView view, final String url, final String callbackFunc,final String style) {
		if (TextUtils.isEmpty(url)) {
			LOG.c(TAG, "shouldOverrideUrlLoading, url is null");
			return false;
		}
		if (url.startsWith(SCHEME_PAF_LOCAL_PLUGIN)) {
			String resultStr=getUrlParams(url, "reserveData");
			// With restartUrl=page and reserveData=abc this yields "page&reserveData=abc". Without
			// reserveData it yields just "page". getQueryParameter returns decoded values, so they
			// are concatenated unencoded.
			final String restartUrl = getUrlParams(url, "restartUrl") +(TextUtils.isEmpty(resultStr) ? "" : "&reserveData="+getUrlParams(url, "reserveData"));
			mExecutor
			.openPlugin(activity, getUrlParams(url, "pluginId"), getUrlParams(url, "businessParams"),
					new Portals.PAFPluginCallback() {
						@Override
						public void onPluginCallback(String result) {
							// The plugin's result is ignored; the browser is reopened at
							// restartUrl with the same style and no extra parameter.
							mExecutor.openBrowser(activity,restartUrl,Vehicle.this,null,style);
							return;
						}
					});//openPlugin
			return true;
		}
		if(url.startsWith(SCHEME_PAF_RESULT_CALLBACK)){
			final PafHybridframeActivity ctx = (PafHybridframeActivity)activity;
			// The top view is removed on the calling thread before the JavaScript call is posted
			// to the UI thread.
			ctx.removeTopView();
			ctx.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(!TextUtils.isEmpty(callbackFunc)){
						ctx.sendJsRealtime("javascript:"+callbackFunc+"('"+escapeJsString(getUrlParams(url,"result"))+"')");
					}

				}});
			return true;
			
		}
		return false;
	}

	private String getUrlParams(String url,String paramName){
		 // getQueryParameter decodes the value and returns null when the parameter is absent.
		 Uri uri=Uri.parse(url);
		return  uri.getQueryParameter(paramName);
	}

	// escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String value){
		// Callers wrap the return value in quotes, so a null value arrives as the string 'null'.
		if(value == null){
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for(char c : value.toCharArray()){
			if(Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.'){
				sb.append(c);
			}else{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * getPluginId
	 * @return the pluginId of Object
	 */
	public String getPluginId(){
		// Read from the plugin given to the constructor.
		return plugin.id;
	}

	public void addOnResumeTask(Runnable runnable) {
		// Inserting at index 0 is what lets onResume's backward loop post the tasks in first-added
		// order.
		this.onResumeTaskList.add(0, runnable);
	}
}
