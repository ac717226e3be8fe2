/*
 * Handles only AUTH_RESULT messages on the main looper. The result text must contain
 * resultStatus={9000} and a non-empty auth_code, or a toast reports the failure. Otherwise a
 * DL1000 login request goes out, and UserLoginResponseCallback handles its reply.
 */
package com.hk515.patient.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay's authorisation result ("resultStatus={9000};result={...auth_code=...}"): a granted one
 * logs in with its auth code; the reply is a login or, for an Alipay user not bound yet, the
 * account to bind.
 */
class UserLoginHandler extends Handler {

    private final UserLoginActivity activity;

    UserLoginHandler(UserLoginActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != UserLoginSignRunnable.AUTH_RESULT) {
            return;
        }
        // String.valueOf turns a null obj into the text null, which has neither marker and so
        // fails the check.
        String result = String.valueOf(msg.obj);
        String authCode = value(result, "auth_code=");
        if (!result.contains("resultStatus={9000}") || authCode.isEmpty()) {
            activity.showToast("授权失败");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("AuthCode", authCode);
        activity.showLoadingDialog("正在登录...");
        activity.pendingRequestC = ApiClient.getInstance(activity).request("ThirdPartyUser/ThirdPartyUserLogin", "DL1000",
                params, new UserLoginResponseCallback(activity));
    }

    /**
     * Returns the text after the first occurrence of key, up to the next &, double quote or
     * closing brace, or up to the end. A missing key gives an empty string. For key auth_code= in
     * x&auth_code=ab12&scope=y, the result is ab12.
     */
    private static String value(String result, String key) {
        int i = result.indexOf(key);
        if (i < 0) {
            return "";
        }
        int end = i + key.length();
        // The closing brace is a stop character, so a value at the end of a braced result does not
        // take in the brace.
        while (end < result.length() && "&\"}".indexOf(result.charAt(end)) < 0) {
            end++;
        }
        return result.substring(i + key.length(), end);
    }
}
