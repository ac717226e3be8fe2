/*
 * Static handlers that H5 pages reach through JSBridge for sharing and paying, plus the reply path
 * back to the page. The share and pay handlers decode the "msg" field into JSON, copy it into a
 * ShareInfo or PayInfo, and send it as an intent action with the EXTRA_DATA extra. The callback
 * overloads record a JSBridgeCallback tagged with its kind; payCallBackToH5 or shareCallBackToH5
 * answers it only if the kind matches, then clears the shared state so each request is answered at
 * most once. Only one request is tracked at a time, so a newer call replaces an unanswered one.
 */
package com.hk515.patient.utils.jsbridge;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.ShareInfo;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.DynamicWebViewActivity;
import com.hk515.patient.visit.PayServiceActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HKBridgeFun {
    public static final String ACTION_JS_SHARE = "ACTION_JS_SHARE";
    public static final String ACTION_JS_PAY = "ACTION_JS_PAY";
	/**
	 * Parsed message of the latest share or pay request; shareCallBackToH5 reads link and
	 * share_code from it.
	 */
	private static JSONObject lastParam = null;
	private static JSBridgeCallback lastCallback = null;

    /**
     * 接收H5调用分享方法
     */
    public static void hkJSCallToShareWithData(WebView view, JSONObject json) {
        try {
            JSONObject content = getMsgObject(json);
            // Only reached when parsing succeeded, since getMsgObject throws otherwise and the
            // exception is only logged.
            lastParam = content;
            if (content != null) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setShareTitle(content.optString("title"));
                shareInfo.setShareDesc(content.optString("desc"));
                shareInfo.setShareLink(content.optString("link"));
                shareInfo.setImgUrl(content.optString("img_url"));
                String sw = content.optString("img_width");
                String sh = content.optString("img_height");
                // Width and height are set only as a pair, when both strings parse as floats.
                if (StringUtils.isFloat(sw) && StringUtils.isFloat(sh)) {
                    shareInfo.setImgWidth(Float.valueOf(sw));
                    shareInfo.setImgHeight(Float.valueOf(sh));
                }
                shareInfo.setShareSrc(content.optString("src"));
                JSONArray shareTo = content.optJSONArray("share_to");
                if (shareTo != null && shareTo.length() > 0) {
                    int[] to = new int[shareTo.length()];
                    for (int i = 0; i < shareTo.length(); i++) {
                        // Entries that are not numbers become 0.
                        to[i] = shareTo.optInt(i);
                    }
					shareInfo.setShareTo(to);
                }
                Intent intent = new Intent(ACTION_JS_SHARE);
				intent.putExtra("EXTRA_DATA", shareInfo);
                CacheKeyUtils.sendIntent(view.getContext().getApplicationContext(), intent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

	/**
	 * 接收H5调用分享方法，并记录分享回调
	 */
	public static void hkJSCallToShareWithData(WebView view, JSONObject json, JSBridgeCallback callback) {
		// The type is set before delegating so the later reply can tell a share request from a pay
		// request.
		lastCallback = callback;
		lastCallback.type = JSBridgeConst.JS_SHARE_CALLBACK;
		hkJSCallToShareWithData(view, json);

	}

    /**
     * 接收H5调用支付方法
     */
    public static void hkJSCallToPayWithData(WebView view, JSONObject json) {
        try {
            JSONObject content = getMsgObject(json);
            lastParam = content;
            if (content != null) {
                PayInfo payInfo = new PayInfo();
                payInfo.setAppointmentOrderId(content.optString("order_number"));
                payInfo.setProductName(content.optString("product_name"));
                // A missing or non-numeric product_price throws here, so no pay intent is sent and
                // the error is only logged.
                payInfo.setPrice(Double.valueOf(content.optString("product_price")));
                payInfo.setSupplierName(content.optString("supplier_name"));
                Intent intent = new Intent(ACTION_JS_PAY);
				intent.putExtra("EXTRA_DATA", payInfo);
                CacheKeyUtils.sendIntent(view.getContext().getApplicationContext(), intent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

	/**
	 * 接收H5调用支付方法，并记录支付回调
	 */
	public static void hkJSCallToPayWithData(WebView view, JSONObject json, JSBridgeCallback callback) {
		lastCallback = callback;
		lastCallback.type = JSBridgeConst.JS_PAY_CALLBACK;
		hkJSCallToPayWithData(view, json);

	}

    // h5支付回调
    public static boolean payCallBackToH5(String orderNumber, boolean isSuccess) {
        // Both fields must be set and the type must be pay; otherwise nothing is sent and false is
        // returned, e.g. when the last request was a share.
        if (lastCallback != null && lastParam != null && JSBridgeConst.JS_PAY_CALLBACK == lastCallback.type) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_success", isSuccess);
                jsonObject.put("order_number", orderNumber);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            lastCallback.callBack(jsonObject);
            lastCallback = null;
            lastParam = null;
            return true;
        }
        return false;
    }

	// h5分享回调传入分享渠道 ShareTo
	public static boolean shareCallBackToH5(int shareTo) {
		if (lastCallback != null && lastParam != null && JSBridgeConst.JS_SHARE_CALLBACK == lastCallback.type) {
			UserManager userManager = UserManager.getInstance();
			JSONObject jsonObject = new JSONObject();
			try {
				// Sends an empty user_id when nobody is logged in.
				jsonObject.put("user_id", userManager.isLogin() ? userManager
						.getUserInfo().getUserID() : "");
				// opt gives null for absent keys, and putting null removes the key, so a missing
				// link or share_code is simply left out.
				jsonObject.put("share_url", lastParam.opt("link"));
				jsonObject.put("share_code", lastParam.opt("share_code"));
				jsonObject.put("shared_to", shareTo);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			lastCallback.callBack(jsonObject);
			lastCallback = null;
			lastParam = null;
			return true;
		}
		return false;
	}
    // 将msg内容转为json对象
    private static JSONObject getMsgObject(JSONObject json) throws UnsupportedEncodingException, JSONException {
        // A missing msg gives an empty string, which fails to parse and throws JSONException. The
        // text is URL-decoded first, so a "+" turns into a space.
        String content = json.optString("msg");
        content = URLDecoder.decode(content, "UTF-8");
        JSONObject jsonObject = new JSONObject(content);
        return jsonObject;
    }

	// 将json字符串里的内容解析
	protected static JSONObject getMsgJsonObject(JSONObject json) {
		// Unlike getMsgObject this does not URL-decode, and it returns null instead of throwing
		// for a null object, a missing or empty msg, or invalid JSON.
		if (json == null || json.isNull("msg")) {
			return null;
		}
		try {
			String content = json.optString("msg");
			if (!StringUtils.isEmpty(content)) {
				return new JSONObject(content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 接收H5商城调用支付方法，未登录时先跳转登录
	 */
	public static void hkJSCallToPayWithDataForMarket(WebView webView,
			JSONObject json, JSBridgeCallback callback) {
		// Assumes the WebView was created with a BaseActivity as its context.
		BaseActivity mContext = (BaseActivity) webView.getContext();
		// When logged out the user is sent to login and this request is dropped without calling
		// the callback.
		if (!UserManager.getInstance().isLogin()) {
			mContext.startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		JSONObject jsonObject = getMsgJsonObject(json);
		if (jsonObject == null)
			return;
		// The callback is parked on DynamicWebViewActivity rather than in lastCallback, so
		// payCallBackToH5 does not answer market payments.
		DynamicWebViewActivity.pendingCallback = callback;
		PayInfo payInfo = H5MarketUtils.getPayInfoFromJson(jsonObject);
		Bundle bundle = new Bundle();
		bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
		IntentUtils.startActivity(mContext, PayServiceActivity.class, bundle,
				103);

	}
}
