/*
 * Routes calls from web pages in the hybrid container to the hosting PafHybridframeActivity.
 * Asynchronous actions arrive through execute, which passes them to execLightCordovaActivity only
 * when the activity is a LightCordovaActivity. Each handler reads positional values from the
 * JSONArray, fills a parameter object or plain values, calls the activity, and for some actions
 * answers through the PluginCallback. Synchronous actions arrive through executeForData and return
 * a string at once. initialize must run before any action, because it stores the activity and the
 * two storage helpers that every handler uses; the int constants are argument positions and flag
 * values within those arrays.
 */
package com.valvabex.hybridframe.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.valvabex.cordova.ActivityResultCallback;
import com.valvabex.cordova.CordovaInterface;
import com.valvabex.cordova.CordovaWebView;
import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.cordova.PageParams;
import com.valvabex.cordova.PluginCallback;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.support.EventRecorder;
import com.valvabex.support.FrameworkVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bridge extends ActivityResultCallback {
	/**
	 * 本地存储代理
	 */
	private RelayBridge localStorageDBHelper;
	/**
	 * Serves the localStoarge methods without the _db suffix; both helpers are fetched from the
	 * activity in initialize.
	 */
	private BridgeManager localStorageMemoryHelper;
	private CordovaWebView webView;
	/** Bridge */
	public static final String TAG = "Bridge";

	/**
	 * 隐藏H5业务容器
	 */
	public static final String ACTION_HIDE = "hide";

	/**
	 * Bridge事件通知
	 */
	public static final String ACTION_DEVICEREADY = "deviceReady";

	/**
	 * Action names are compared with the incoming action string in execLightCordovaActivity; an
	 * unknown name is accepted and ignored there.
	 */
	public static final String ACTION_PAGELOADFINISH = "pageLoadFinish";
	public static final String ACTION_OPEN = "open";
	public static final String ACTION_CLOSE = "close";
	public static final String ACTION_RELOAD = "reload";
	public static final String ACTION_REFRESH = "refresh";
	public static final String ACTION_REPLACEANDOPEN = "replaceAndOpen";
	public static final String ACTION_GETWEBVIEWINFOS = "getWebViewInfos";
	public static final String ACTION_GETWEBVIEWINFO = "getWebViewInfo";
	public static final String ACTION_GETWEBVIEWINFOLEN = "getWebViewInfoLen";
	
	/**
	 * Only written to the debug log; nothing is sent back to the page.
	 */
	public static final String ACTION_CONSOLELOG = "consoleLog";

	/** localStoarge */
	public static final String ACTION_LOCALSTOARGE = "localStoarge";

	/**
	 * Answered synchronously by executeForData rather than by execute.
	 */
	public static final String ACTION_GETFRAMEWORKINFO = "getFrameworkInfo";
	public static final String ACTION_SETNEWAUTORUNJS = "setNewAutoRunJs";
	/**
	 * through ,ext throughRealTime
	 */
	public static final String ACTION_THROUGH = "through";
	/**
	 * Synchronous counterpart of ACTION_THROUGH: executeForData returns the plugin's string
	 * result, whereas through passes the callback on.
	 */
	public static final String ACTION_THROUGH_REALTIME = "throughRealTime";
	/** 通用EVENT ID */
	public static final int EVENTID_SHOW = 0;
	public static final int EVENTID_OPEN = 1;
	public static final int EVENTID_MODIFY = 2;
	public static final int EVENTID_REALTIME = 3;

	public static final String ACTION_UPDATEHEADERTITLE = "updateHeaderTitle";
	public static final String ACTION_UPDATENAVIGATIONBARSTATUS = "updateNavigationBarStatus";

	/** open */
	public static final int OPEN_VIEWID_NUMBER = 0;
	/**
	 * Positions in the open argument array; for example args[5] holds the URL. Positions 10, 11
	 * and 12 (extra data, loading flag and extra flag) are read as literal numbers in open.
	 */
	public static final int OPEN_TRANSITIONTYPE_NUMBER = 1;
	public static final int OPEN_WIDTH_NUMBER = 2;
	public static final int OPEN_HEIGHT_NUMBER = 3;
	public static final int OPEN_PARENTORCHILD_NUMBER = 4;
	public static final int OPEN_URL_NUMBER = 5;
	public static final int OPEN_ISPRELOAD = 6;
	public static final int OPEN_ISREFRESH = 7;
	public static final int OPEN_ISCLOSEANIM = 8;
	public static final int OPEN_ISLOADING = 9;
	/**
	 * OPEN 过渡动画的相关参数
	 */
	public static final int TRANSITIONTYPE_RIGHT = 0;
	public static final int TRANSITIONTYPE_LEFT = 1; 
	public static final int TRANSITIONTYPE_UP = 2;
	public static final int TRANSITIONTYPE_DOWN = 3;
	/** 此H5 是否预加载 */
	public static final int FLAG_PRELOAD = 1;// 预加载
	public static final int FLAG_NOTPRELOAD = 0;// 不预加载

	/** replaceAndOpen */
	public static final int REPLACE_VIEWID_NUMBER = 0;
	/**
	 * replaceAndOpen has no refresh slot, so its close-animation flag sits at 7 rather than 8;
	 * positions 11 and 12 are read as literal numbers.
	 */
	public static final int REPLACE_TRANSITIONTYPE_NUMBER = 1;
	public static final int REPLACE_WIDTH_NUMBER = 2;
	public static final int REPLACE_HEIGHT_NUMBER = 3;
	public static final int REPLACE_PARENTORCHILD_NUMBER = 4;
	public static final int REPLACE_URL_NUMBER = 5;
	public static final int REPLACE_ISPRELOAD = 6;
	public static final int REPLACE_ISCLOSEANIM = 7;
	/** 父子窗口 */
	public static final int FLAG_PARENT = 1;// 父窗口
	/**
	 * A 0 or a missing value at the parent/child position makes open and replaceAndOpen set modal
	 * to true; 1 or any other number gives false.
	 */
	public static final int FLAG_CHILD = 0;// 子窗口
	/** 关闭时是否有动画效果 */
	public static final int FLAG_CLOSEANIM = 1;// 有关闭动画
	/**
	 * A 0 or a missing value at the close-animation position of replaceAndOpen sets autoCloseAnim
	 * to true.
	 */
	public static final int FLAG_AUTOCLOSEANIM = 0;// 没关闭动画

	/** refresh */
	public static final int FLAG_REFRES = 1;// 刷新
	public static final int FLAG_NOREFRES = 0;// 不刷新

	/** close */
	private static final int CLOSE_VIEWID_NUMBER = 0;
	/**
	 * Positions in the close argument array: view id first, transition type second.
	 */
	private static final int CLOSE_TRANSITIONTYPE_NUMBER = 1;

	/** singleData */
	public static final int SINGLEDATA_DEFALUT = 0;

	/** 安装相关参数 */
	public static final int  INSTALLAPP_MANIFESTNAME = 0;// 安装。配置文件唯一标识
	public static final int  INSTALLAPP_ZIPNAME = 1; // 安装文件的文件名
	
	/** startPage */
	public static final int  STARTPAGE_APPID = 0;
	public static final int  STARTPAGE_PAGEURL = 1;
	public static final int  STARTPAGE_JS = 2;
	
	/** 小应用启动 */
	public static final int STARTSMALLAPP_PAGEURL = 0;
	public static final int STARTSMALLAPP_JS = 1;
	public static final int STARTSMALLAPP_CONFIG = 2;
	
	/** 加载框是否显示 */
	public static final int FLAG_LOADING = 1;
	/**
	 * Only an explicit 0 at position 11 sets noLoading; the default of 1 leaves it false.
	 */
	public static final int FLAG_NOLOADING = 0;
	
	/** setNewAutoRunJs */
	public static final int SETNEWAUTORUNJS_JSSTRING = 0;
	/**
	 * Positions in the setNewAutoRunJs array: script text, event id, then an array of page URLs.
	 */
	public static final int SETNEWAUTORUNJS_EVENTID = 1;
	public static final int SETNEWAUTORUNJS_URLARR = 2;
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// The later casts to PafHybridframeActivity are unchecked, so a host activity of any other
		// type throws ClassCastException here.
		super.initialize(cordova, webView);
		this.context = this.cordova.getActivity();
		this.webView = webView;
		localStorageDBHelper = ((PafHybridframeActivity)this.cordova.getActivity()).getRelayBridge();
		localStorageMemoryHelper = ((PafHybridframeActivity)this.cordova.getActivity()).getBridgeManager();
	}

	private Activity context;

	@Override
	public boolean execute(String action, JSONArray array, PluginCallback callback) {
		// For any other activity type this returns true with no work done, and the callback is
		// never answered.
		if (context instanceof LightCordovaActivity) {
			return execLightCordovaActivity(action, array, callback);
		}

		return true;
	}

	@Override
	public String executeForData(String action, JSONArray array) {
	
		 // Unknown actions and setNewAutoRunJs return the empty string; getFrameworkInfo returns
		 // the fixed VERSION_JSON text.
		 String res = "";  
	        if(ACTION_THROUGH_REALTIME.equals(action)){  
	            res=throughRealTime(action,array);
	        }else if(ACTION_LOCALSTOARGE.equals(action)){  
	            res=localStoargeRealTime(array);  
	        }else if(ACTION_GETFRAMEWORKINFO.equals(action)) {
	        	res = FrameworkVersion.VERSION_JSON;
	        }else if(ACTION_SETNEWAUTORUNJS.equals(action)){
	        	setNewAutoRunJs(array);
	        }
		return res;
	}

	/**
	 * 通知框架修改需要注入的js
	 * @param param 拼接好的json串
	 */
	private void setNewAutoRunJs(JSONArray param) {
		// Nothing is queued unless both the script at position 0 and the URL array at position 2
		// are present. eventId defaults to 0, and missing entries in the URL array become empty
		// strings.
		String jsString = param.optString(SETNEWAUTORUNJS_JSSTRING,null);
		int eventId= param.optInt(SETNEWAUTORUNJS_EVENTID,0);
		ArrayList<String> pageList = new ArrayList<String>();
		JSONArray array = param.optJSONArray(SETNEWAUTORUNJS_URLARR);
		
		if(jsString != null && array != null) {
			for(int i=0;i < array.length() ; i++){
				String url = array.optString(i, "");
				pageList.add(url);
			}
			((PafHybridframeActivity)context).queueJsForPageList(jsString,eventId,pageList);
		}
	}

	/**
	 * 同步处理JS请求,立即返回执行结果
	 */
	private String throughRealTime(String action, JSONArray array) {
		// The action passed on is always throughRealTime, because executeForData calls this method
		// only for that action.
		return ((PafHybridframeActivity)context).execPluginForResult(action, array);
	}

	private boolean through(String action, JSONArray array, PluginCallback callback) {
		// The boolean result is dropped by execLightCordovaActivity, which returns true
		// regardless.
		return ((PafHybridframeActivity)context)
				.execPluginCallback(action, array, callback);

	}

	/**
	 * Signals the activity that the page has finished its setup and is ready.
	 */
	private void deviceReady() {
		((PafHybridframeActivity) context).onPageReady();
	}

	public boolean execLightCordovaActivity(String action, JSONArray args,
			PluginCallback callback) {
		// Logger drops debug output unless its level has been lowered to DEBUG or below.
		Logger.debug(TAG, "execLightCordovaActivity, action : " + action + ","
				+ args);
		// Actions are tested in turn; one that matches none falls through and still returns true,
		// leaving the callback unanswered.
		if (ACTION_OPEN.equals(action)) {
			open(args, callback);
		} else if (ACTION_CLOSE.equals(action)) {
			close(args, callback);
		} else if (ACTION_RELOAD.equals(action)) {
			reload(args, callback);
		} else if (ACTION_REPLACEANDOPEN.equals(action)) {
			replaceAndOpen(args, callback);
		} else if (ACTION_GETWEBVIEWINFOS.equals(action)) {
			getWebviewInfos(args, callback);
		} else if (ACTION_HIDE.equals(action)) {
			hide(args, callback);
		} else if (ACTION_GETWEBVIEWINFO.equals(action)) {
			getWebviewInfo(args, callback);
		} else if (ACTION_GETWEBVIEWINFOLEN.equals(action)) {
			getWebViewLen(args, callback);
		} else if (ACTION_REFRESH.equals(action)) {
			refresh(args, callback);
		} else if (ACTION_PAGELOADFINISH.equals(action)) {
			pageLoadFinish(args, callback);
		} else if (ACTION_LOCALSTOARGE.equals(action)) {
			// The result is discarded on this path; a page gets the stored value back only through
			// executeForData.
			localStoargeRealTime(args);
		} else if (ACTION_DEVICEREADY.equals(action)) {
			deviceReady();
		} else if (ACTION_THROUGH.equals(action)) {
			through(action, args, callback);
		} else if (ACTION_CONSOLELOG.equals(action)) {
			consoleLog(action, args, callback);
		} else if (ACTION_UPDATEHEADERTITLE.equals(action)) {
			updateHeaderTitle(args, callback);
		} else if (ACTION_UPDATENAVIGATIONBARSTATUS.equals(action)) {
			updateNavigationBarStatus(args, callback);
		}
		return true;
	}

	private void consoleLog(String action, JSONArray args, PluginCallback callback) {
		Logger.debug(TAG, "consoleLog " + action+ ", "+args);
	}


	/**
	 * 本地存储操作，*_db 方法使用数据库存储，其余使用内存存储
	 */
	private String localStoargeRealTime(final JSONArray args) {
		// args[0] selects the operation: names ending in _db go to the RelayBridge helper and the
		// rest go to the in-memory BridgeManager. For example ["setItem","k","v"] stores v under k
		// in memory and returns "true", and ["getItem","k"] returns that value. Writes always
		// report "true", an unknown method returns "", and missing positions reach the helpers as
		// empty strings because optString returns "" for them.
		String method = args.optString(0);
		String value = "";
		if ("getItem_db".equals(method)) {
			value = localStorageDBHelper.getItem(args.optString(1));
		} else if ("setItem_db".equals(method)) {
			localStorageDBHelper.setItem(args.optString(1), args.optString(2));
			value = "true";
		} else if ("removeItem_db".equals(method)) {
			localStorageDBHelper.removeItem(args.optString(1));
			value = "true";
		} else if ("clear_db".equals(method)) {
			localStorageDBHelper.clear();
			value = "true";
		} else if ("key_db".equals(method)) {
			value = localStorageDBHelper.getKey(args.optString(1));
		}else if ("getItem".equals(method)) {
			value = localStorageMemoryHelper.getItem(args.optString(1));
		} else if ("setItem".equals(method)) {
			localStorageMemoryHelper.setItem(args.optString(1), args.optString(2));
			value = "true";
		} else if ("removeItem".equals(method)) {
			localStorageMemoryHelper.removeItem(args.optString(1));
			value = "true";
		} else if ("clear".equals(method)) {
			localStorageMemoryHelper.clear();
			value = "true";
		} else if ("key".equals(method)) {
			value = localStorageMemoryHelper.getKey(args.optString(1));
		} 
		return value;
	}

	/**
	 * 适用于客户端 fake onLoad
	 */
	private void pageLoadFinish(final JSONArray args, PluginCallback callback) {
	    // The view id at position 5 is required; without it nothing is recorded and the activity
	    // is not told. The URL at position 8 may be null.
	    String viewId = args.optString(5, null);
	    if (viewId != null) {
	        String url = args.optString(8, null);
	        Log.d("", "pageLoadFinish >> " + url + viewId);
	
	        // The whole argument array is recorded as one JSON string under the key params.
	        String params = args.toString();
	        Map map = new HashMap();
	        map.put("params", params);
	        EventRecorder.record(EventRecorder.EventType.PAGE_LOAD_FINISH,
	                map);
	
	        ((PafHybridframeActivity) context).onPageFinished(viewId, url);
	    }
	}

	/**
	 * 通知刷新页面
	 */
	private void refresh(JSONArray args, PluginCallback callback) {
		
		ArrayList<String> refreshurls = new ArrayList<String>();
		// Reads from the last index down, so the list holds the URLs in reverse order: ["a","b"]
		// becomes ["b","a"]. Missing entries become empty strings.
		for(int i = args.length()-1; i>=0; i--) {
			refreshurls.add(args.optString(i,""));
		}
		
		((PafHybridframeActivity) context).reloadPages(refreshurls);
		
		// success is sent only after reloadPages has returned.
		callback.success();
	}

	/**
	 * 获取单个webview信息
	 * @param args viewid
	 */
	private void getWebviewInfo(final JSONArray args, PluginCallback callback) {
		// The error carries an empty message both when the id is missing and when the activity has
		// no view with that id.
		String viewid = args.optString(0, null);
		if (viewid == null) {
			callback.error("");
			return;
		}

		// 获取单个webview信息
		JSONObject jsonObj = ((PafHybridframeActivity) context)
					.getViewInfo(viewid);
		if (jsonObj == null) {
			callback.error("");
			return;
		}

		// 委托给callback处理
		callback.success(jsonObj);
	}
	
	/**
	 * 获取容器Webview的个数
	 */
	private void getWebViewLen(final JSONArray args, PluginCallback callback) {
		// The activity's view count is returned to the page unchanged.
		callback.success(((PafHybridframeActivity) context).getViewCount());
	}
	
	/**
	 * 获取所有容器Webview的信息
	 */
	private void getWebviewInfos(final JSONArray args, PluginCallback callback) {
		// 直接委托给callback
		callback.success(((PafHybridframeActivity) context).getViewListJson());
	}

	/**
	 * 替换树中结点
	 */
	private void replaceAndOpen(final JSONArray args, PluginCallback callback) {
		PageParams.PageSwitchParams switchParams = new PageParams.PageSwitchParams();
		// Same mapping as open but at the REPLACE_* positions; reload, background and extraData
		// are left unset. Each flag is true for exactly one value: display only for 0 or a missing
		// entry at position 6, so 1 or any other number gives false.
		switchParams.height = args
				.optInt(REPLACE_HEIGHT_NUMBER, 0);
		switchParams.modal = args.optInt(REPLACE_PARENTORCHILD_NUMBER, FLAG_CHILD) == FLAG_CHILD;
		switchParams.position = args.optInt(REPLACE_TRANSITIONTYPE_NUMBER, TRANSITIONTYPE_RIGHT);
		switchParams.url = args.optString(REPLACE_URL_NUMBER, null);
		switchParams.width = args.optInt(REPLACE_WIDTH_NUMBER, 0);
		switchParams.viewId = args.optString(REPLACE_VIEWID_NUMBER, null);
		switchParams.display = args.optInt(REPLACE_ISPRELOAD,FLAG_NOTPRELOAD) == FLAG_NOTPRELOAD;
		switchParams.autoCloseAnim = args.optInt(REPLACE_ISCLOSEANIM, FLAG_AUTOCLOSEANIM) == FLAG_AUTOCLOSEANIM;
		switchParams.noLoading = args.optInt(11,FLAG_LOADING)==FLAG_NOLOADING;
		// extraFlag is true when position 12 holds 1 or is missing.
		switchParams.extraFlag = args.optInt(12,1)==1;
			((PafHybridframeActivity) context)
					.switchPageWithCallback(switchParams,
							callback);
	}

	/**
	 * A missing URL makes this a no-op, and the callback is never answered in either case.
	 */
	private void reload(JSONArray args, PluginCallback callback) {

		String url = args.optString(0, null);

		if (url != null) {
			((PafHybridframeActivity) context).loadUrl(url);
		}
	}

	/**
	 * No callback answer is sent for hide.
	 */
	private void hide(JSONArray args, PluginCallback callback) {
		int transitiontype = args.optInt(CLOSE_VIEWID_NUMBER, 0);
		((PafHybridframeActivity) context).showPreviousPage(transitiontype);
	}

	private void close(JSONArray args, PluginCallback callback) {
		// viewId is null when position 0 is absent, and position defaults to TRANSITIONTYPE_RIGHT.
		// success is sent as soon as closePage returns.
		PageParams.PageCloseParams closeParams = new PageParams.PageCloseParams();
		closeParams.viewId = args.optString(CLOSE_VIEWID_NUMBER, null);
		closeParams.position = args.optInt(CLOSE_TRANSITIONTYPE_NUMBER, TRANSITIONTYPE_RIGHT);

		((PafHybridframeActivity) context).closePage(closeParams);

			callback.success();
	}

	private void open(JSONArray args, PluginCallback callback) {
		PageParams.PageOpenParams openParams = new PageParams.PageOpenParams();
		// Unlike replaceAndOpen, open also sets reload, extraData and background. The callback is
		// handed to runPluginOnUi rather than answered here.
		openParams.position = args.optInt(OPEN_TRANSITIONTYPE_NUMBER,TRANSITIONTYPE_RIGHT);// 动画
		openParams.modal = args.optInt(OPEN_PARENTORCHILD_NUMBER, FLAG_CHILD) == FLAG_CHILD;// 父子式窗口
		openParams.height = args.optInt(OPEN_HEIGHT_NUMBER, 0);// 高度
		openParams.url = args.optString(OPEN_URL_NUMBER, null);// 并用url（相对url）
		openParams.viewId = args.optString(OPEN_VIEWID_NUMBER, null);//ViewID
		openParams.width = args.optInt(OPEN_WIDTH_NUMBER,0);
		openParams.display = args.optInt(OPEN_ISPRELOAD,FLAG_NOTPRELOAD) == FLAG_NOTPRELOAD;
		openParams.autoCloseAnim = args.optInt(OPEN_ISCLOSEANIM,FLAG_NOREFRES) == FLAG_AUTOCLOSEANIM;
		// reload is true only when position 7 holds 1; a missing entry leaves it false.
		openParams.reload = args.optInt(OPEN_ISREFRESH,FLAG_NOREFRES) == FLAG_REFRES;// WebView是否要刷新
		openParams.background = false;// 后台打开
		openParams.extraData = args.optString(10, "");
		openParams.noLoading = args.optInt(11,FLAG_LOADING)==FLAG_NOLOADING;
		openParams.extraFlag = args.optInt(12,1)==1;
		((PafHybridframeActivity) context).runPluginOnUi(openParams, callback);
	}

	/**
	 * update title and button
	 */
	private void updateHeaderTitle(JSONArray args, PluginCallback callback) {
		// success is sent before the header is updated, so the page sees success even if
		// updateViewParams later fails. Missing positions become empty strings.
		callback.success();

		String visible = args.optString(0);
		String title = args.optString(1);
		String isTransparent = args.optString(2);
		String leftBtnType = args.optString(3);
		String rightBtnType = args.optString(4);
		String leftBtnText = args.optString(5);
		String rightBtnText = args.optString(6);
		String version = args.optString(7);

		((PafHybridframeActivity) context).updateViewParams(title, visible, isTransparent,
				leftBtnType, rightBtnType, leftBtnText, rightBtnText, version);
	}

	/**
	 * update navigation bar status
	 */
	private void updateNavigationBarStatus(JSONArray args, PluginCallback callback) {
		callback.success();

		String visible = args.optString(0);
		String isTransparent = args.optString(1);
		String version = args.optString(2);

		// An empty or missing version becomes "0". A non-numeric one such as "v2" prints a stack
		// trace and leaves versionNum at 0. isTransparent counts as true only for "1".
		if(TextUtils.isEmpty(version)) {
			version="0";
		}
		int versionNum = 0;
		try {
			versionNum = Integer.parseInt(version);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		((PafHybridframeActivity)context).setViewVisible(visible, "1".equalsIgnoreCase(isTransparent), versionNum);
	}

}
