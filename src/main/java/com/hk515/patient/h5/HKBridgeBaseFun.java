/*
 * Holds bridge handlers shared by the H5 pages. Each handler receives the calling WebView, the
 * page's JSON argument and, for calls that reply, a JSCallBack. The page's payload arrives as a
 * string under "msg", and getMsgJsonObject parses it into a JSONObject or null. A handler that
 * opens another screen parks its callback in H5WebViewAcitivty.jsbCallBack, to be answered when
 * that activity resumes, while the encrypt/decrypt handler replies at once.
 */
package com.hk515.patient.h5;

import android.webkit.WebView;

import com.hk515.jsbridge.callback.JSCallBack;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.event.EventTracker;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.LoginUtil;
import com.hk515.patient.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HKBridgeBaseFun {

    /**
     * Stores the callback for the hosting activity to answer on resume, then starts login with
     * REQUEST_CODE_PAY. The view's context must be a BaseActivity; any failure, such as a failed
     * cast, is only logged, and by then the callback is already stored.
     */
    public static void hkJSCallToGoToLogin(WebView view, JSONObject jsonObject, JSCallBack jsbCallBack) {
        try {
            H5WebViewAcitivty.jsbCallBack = jsbCallBack;
            LoginUtil.startLogin((BaseActivity) view.getContext(), H5ReqCodeConsts.REQUEST_CODE_PAY);
        }catch (Exception e) {
            LogUtils.error(e.getMessage());
        }
    }

    /**
     * Returns null for a null argument, a missing or JSON-null msg, an empty msg string, or text
     * that does not parse as an object; for example, a msg whose text is {"point":"a"} yields that
     * object.
     */
    protected static JSONObject getMsgJsonObject(JSONObject jsonObject) {
        JSONObject msgObject = null;
        if(jsonObject != null && !jsonObject.isNull("msg")) {
            try {
                String msg = jsonObject.optString("msg");
                if(!StringUtils.isEmpty(msg)) {
                    msgObject = new JSONObject(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msgObject;
    }

    /**
     * Replies on both paths. On success it sends code 0 with data {newValue}: encryptType 1
     * encrypts oldValue, and any other value decrypts it. A missing msg is raised as a
     * JSONException, so the same catch sends the code -1 default.
     */
    public static void hkJSCallToEncryptOrDecrpty(WebView view, JSONObject jsonObject, JSCallBack callBack) {
    JSONObject msgJson = getMsgJsonObject(jsonObject);
    JSONObject callbackJson;
    try {
        if (msgJson == null) throw new JSONException("msg is missing or not a JSON object");
        String bindID = msgJson.optString("oldValue");
        boolean doEncrypt = msgJson.optInt("encryptType") == 1;//是否加密
        String newValue;
        if (doEncrypt) {
            newValue = StringUtils.encrypt(bindID);
        } else {
            newValue = StringUtils.decrypt(bindID);
        }
        JSONObject data = new JSONObject();
        data.put("newValue", newValue);
        callbackJson = H5ModelUtils.wrapCallBackJson(data);
    } catch (JSONException e) {
        LogUtils.error(e.getMessage());
        callbackJson = H5ModelUtils.initJsonCallBack();
    }

        callBack.callBack(callbackJson);
}

    /**
     * Records the msg's point value with EventTracker and sends nothing back; a missing or
     * unparsable msg skips recording.
     */
    public static void hkJSCallToInsertAction(final WebView view, JSONObject jsonObject){
        //执行数据埋点的动作；
        JSONObject msgJson = getMsgJsonObject(jsonObject);
        if(msgJson != null) {
            String point = msgJson.optString("point");
            EventTracker.getInstance().recordPoint(point);
        }
    }
}
