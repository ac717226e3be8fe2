/*
 * Sends the third-party bind request with the ids and password held on BindActivity, once
 * validateInput passes. The loading dialog is hidden as soon as the response listener runs. A
 * reply whose ReturnData is a JSON object is saved as the session through UserManager, the login
 * hook runs, and the screen closes. Any other reply shows a toast.
 */
package com.hk515.patient.user;

import android.view.View;

import com.android.volley.Response;
import com.hk515.net.ApiClient;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.util.UserManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Bind: the account's password binds the third-party user to it; the reply is the login, stored as
 * the session.
 */
class LoginClickListener implements View.OnClickListener {

    private final BindActivity activity;

    LoginClickListener(BindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.validateInput()) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", activity.loginUserId);
        params.put("LoginName", activity.realUserName);
        params.put("PassWord", activity.password);
        params.put("ThirdPartUserId", activity.thirdPartUserId);
        activity.showLoadingDialog("正在绑定...");
        activity.pendingRequest = ApiClient.getInstance(activity).request("ThirdPartyUser/BindThirdPartyUser", "DL1200", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        activity.hideLoadingDialog();
                        // Success is judged only by ReturnData being an object; no other field of
                        // the reply is checked.
                        JSONObject user = response.optJSONObject("ReturnData");
                        if (user != null) {
                            UserManager session = UserManager.getInstance(activity);
                            session.saveUserInfo(user);
                            // The user id is read back from the session after saving, not from the
                            // reply, so it is whatever saveUserInfo stored.
                            StringUtils.onUserLogin(activity, session.getUserInfo().getUserID());
                            activity.finish();
                            activity.applyExitAnimation();
                        } else {
                            // Falls back to the fixed text when the reply has no ReturnMessage.
                            activity.showToast(response.optString("ReturnMessage", "绑定失败"));
                        }
                    }
                });
    }
}
