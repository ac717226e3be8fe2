/*
 * Connects page JavaScript to native code through prompt(). injectScript defines a global object
 * on window whose methods each call prompt, with a function name as the message and the arguments
 * as a JSON array string. dispatch parses a JSON array whose first element names a function, and
 * forwards only the navigation-config name to the callback. Six of the seven name constants repeat
 * strings used in the injected script.
 */
package com.valvabex.zhifu.wallet.activity.js;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class JsBridge {

    // 获取应用版本号
    public static String versionFunction = "yiqianbao_getVersion";

    public static String userTrackerFunction = "yiqianbao_getUserTracker";

    public static String clientShareInstallConfigFunction = "YiQianBao_getClientShareInstallConfig";

    // 获取设备相关的通用信息
    public static String deviceInfoFunction = "yiqianbao_getDeviceInfo";

    // 提交订单后的回调
    public static String postCreateOrderFunction = "yiqianbao_onPostCreateOrder";

    // 通用的JS接口
    public static String universalJsFunction = "yiqianbao_UniversalJSFunction";

    public static String navigationConfigFunction = "getNavigationConfig";

    public static interface JsCallback {
        /**
         * Arguments beyond those the dispatched function supplies are passed as null.
         */
        void onCall(String jsFunction, String arg0, String arg1, String arg2, String arg3);

    }

    /**
     * 分发js函数
     *
     * @param callback
     * @param jsFunctions
     * @return 总是为空
     */
    public static String dispatch(JsCallback callback, String jsFunctions, Context context) {
        if (jsFunctions != null) {
            try {
                // Input must be a JSON array: element 0 is the function name and element 1 its
                // argument. Malformed JSON or a missing element raises JSONException, which is
                // printed and otherwise ignored, so nothing is dispatched.
                JSONArray params = new JSONArray(jsFunctions);
                String jsFunction = params.get(0).toString();
                // Only the navigation-config name is forwarded, with only arg0 filled; every other
                // name is dropped.
                if (!TextUtils.isEmpty(jsFunction) && navigationConfigFunction.equals(jsFunction)) {
                    // 传递给回调方法
                    callback.onCall(jsFunction, params.get(1).toString(), null, null, null);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static void injectScript(WebView webView) {
        StringBuilder sb = new StringBuilder();
        // The javascript: scheme makes loadUrl run the code in the current page instead of
        // navigating.
        sb.append("javascript:");
        StringBuilder getCodeSb = new StringBuilder();
        getCodeSb.append("var YiQianBao = function () {};\n");
        getCodeSb.append("YiQianBao.prototype.getAppVersion = function () {var args = [];return prompt('yiqianbao_getVersion', JSON.stringify(args));};\n");
        getCodeSb.append("YiQianBao.prototype.getUserTracker = function () {var args = [];return prompt('yiqianbao_getUserTracker', JSON.stringify(args));};\n");
        getCodeSb.append("YiQianBao.prototype.getClientShareInstallConfig = function () {var args = [];return prompt('YiQianBao_getClientShareInstallConfig', JSON.stringify(args));};\n");
        getCodeSb.append("YiQianBao.prototype.getDeviceInfo = function () {var args = [];return prompt('yiqianbao_getDeviceInfo', JSON.stringify(args));};\n");
        // Each method packs its parameters into an array and returns the value the prompt call
        // gives back.
        getCodeSb.append("YiQianBao.prototype.onPostCreateOrder = function (resultCode) {var args = []; args[0] = resultCode;return prompt('yiqianbao_onPostCreateOrder', JSON.stringify(args));};\n");
        getCodeSb.append("YiQianBao.prototype.UniversalJSFunction = function (arg0,arg1) {var args = []; args[0] = arg0; args[1] = arg1;return prompt('yiqianbao_UniversalJSFunction', JSON.stringify(args));};\n");
        // Assigning to window makes the object global for the page loaded at this moment; a newly
        // loaded page needs the injection again.
        getCodeSb.append("window.YiQianBao = new YiQianBao();");
        sb.append(getCodeSb.toString());
        webView.loadUrl(sb.toString());
    }
}
