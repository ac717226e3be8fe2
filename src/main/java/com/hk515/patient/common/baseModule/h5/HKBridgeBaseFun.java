/*
 * Static handlers that JavaScript calls through the bridge. Each receives the WebView, a message
 * object and, for calls that expect a reply, a JsCallback. Arguments arrive as a JSON string under
 * "msg", which getMsgJsonObject decodes. Login stores the callback in
 * H5WebViewAcitivty.jsbCallBack so that the reply is sent on resume. Encryption replies at once in
 * the H5ModelUtils format. Action reporting forwards to DataReportManager and sends no reply.
 */
package com.hk515.patient.common.baseModule.h5;

import android.webkit.WebView;

import com.hk515.jsbridge.callback.JsCallback;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * javaScript 和原生页面交互接口
 */
public class HKBridgeBaseFun {



    /**
     * The WebView's context must be a BaseActivity. The callback is stored before the cast, so if
     * the cast or the start fails, the exception is only logged and the next onResume sends the
     * failure placeholder.
     */
    public static void hkJSCallToGoToLogin (WebView view, JSONObject msg
            , JsCallback callback){
        try{
            H5WebViewAcitivty.jsbCallBack = callback;
            BaseActivity activity = (BaseActivity) view.getContext();
            LoginHelper.startLoginForResult(activity, H5ReqCodeConsts.REQUEST_CODE_LOGIN);
        }catch(Exception e){
            AppLogger.e(e.getMessage());

        }
    }

    /**
     * Returns null when msg is null, or when "msg" is missing, JSON null, empty or not valid
     * object text. For example, {"msg":"{\"oldValue\":\"a\"}"} yields an object holding oldValue.
     */
    protected static JSONObject getMsgJsonObject(JSONObject msg) {
        if (msg != null && !msg.isNull("msg")) {
            try {
                String msgStr = msg.optString("msg");
                if (!StringUtils.isEmpty(msgStr)) {
                    return new JSONObject(msgStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * <p>encrypt or decrpty(同步)
     * </p>
     */
    public static void hkJSCallToEncryptOrDecrpty(WebView view, JSONObject msg, JsCallback
            callback) {
        JSONObject json = getMsgJsonObject(msg);
        JSONObject objectReturn;
        try {
            // Throwing here sends missing input down the same path as bad JSON, so the callback
            // receives the code -1 placeholder.
            if (json == null) throw new JSONException("msg is missing or not a JSON object");
            String oldValue = json.optString("oldValue");
            // An encryptType of 1 encrypts. Any other value, including a missing one (read as 0),
            // decrypts.
            boolean isEncrypt = json.optInt("encryptType") == 1;
            //encryptType 1 加密
            String newValue = isEncrypt ? StringUtils.encrypt(oldValue) : StringUtils.decrypt
                    (oldValue);
            JSONObject data = new JSONObject();
            data.put("newValue", newValue);
            objectReturn = H5ModelUtils.wrapCallBackJson(data);
        } catch (JSONException e) {
            AppLogger.e(e.getMessage());
            objectReturn = H5ModelUtils.initJsonCallBack();
        }
        // The success reply and the failure reply go through the same callback.
        callback.sendResult(objectReturn);
    }


    /**
     * <p>hkJSCallToInsertAction: report an action point sent from JS
     * </p>
     */
    public static void hkJSCallToInsertAction(WebView view, JSONObject msg) {

        JSONObject json = getMsgJsonObject(msg);
        try {
            if (json != null) {
                // Type 1 counts a pending action only when the point and other are present and
                // other holds a non-empty status. Every other type reports the point, adding only
                // the non-empty values from other. Exceptions are absorbed and no reply is sent.
                int type = json.optInt("type");
                JSONObject other = json.optJSONObject("other");
                String point = json.optString("point");
                if (type == 1) {
                    boolean notNull = !StringUtils.isEmpty(point)
                            && other != null;
                    if (notNull) {
                        String status = other.optString(
                                "");
                        if (!StringUtils.isEmpty(status)) {

                            DataReportManager.getInstance()
                                    .countPendingAction(point, status);
                        }
                    }

                } else {
                    if (other != null) {
                        String status = other.optString("");
                        String cityId = other.optString("cityId");
                        String hospitalId = other.optString("hospitalId");
                        ConcurrentHashMap<String, Object> args = new ConcurrentHashMap<String, Object>();
                        if (!StringUtils.isEmpty(status)) {
                            args.put("", status);
                        }
                        if (!StringUtils.isEmpty(cityId)) {
                            args.put("CITY_ID", cityId);
                        }
                        if (!StringUtils.isEmpty(hospitalId)) {
                            args.put("HOSPITAL_ID", hospitalId);
                        }
                        DataReportManager.getInstance().reportActionWithParams(
                                json.optString("point"), args);
                    } else {
                        // When other is absent, the point is reported alone. A missing point is
                        // reported as an empty string.
                        DataReportManager.getInstance().reportAction(
                                json.optString("point"));

                    }

                }
            }
        } catch (Exception e) {

        }

    }


}
