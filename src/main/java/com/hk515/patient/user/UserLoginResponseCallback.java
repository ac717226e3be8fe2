package com.hk515.patient.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A login's reply: the user (stored as the session), or, after an Alipay login of a user not bound
 * yet, ThirdPartUserId and FastLoginUserInfo for the bind page.
 */
class UserLoginResponseCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    private final UserLoginActivity activity;

    UserLoginResponseCallback(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Hidden first, whichever branch follows.
        activity.hideLoadingDialog();
        JSONObject user = response.optJSONObject("ReturnData");
        // Checked first, so ThirdPartUserId wins even when ReturnData is present too.
        if (response.has("ThirdPartUserId")) {
            // A missing FastLoginUserInfo is passed as the string "null".
            activity.goToBind(response.optString("ThirdPartUserId"), String.valueOf(response.optJSONObject("FastLoginUserInfo")));
        } else if (user != null) {
            activity.currentState = 0;
            activity.onLoginSuccess(user);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error only closes the dialog and shows no message.
        activity.hideLoadingDialog();
    }
}
