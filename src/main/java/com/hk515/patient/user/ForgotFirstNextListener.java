/*
 * Asks the server whether the entered login name exists, once validateInput passes. The request
 * goes to PatientUser/CheckLoginName with code DL1100, and the reply is handed back to the
 * activity through access$4600.
 */
package com.hk515.patient.user;

import android.view.View;

import com.android.volley.Response;
import com.hk515.net.ApiClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Next: the server says whether the account exists (ReturnData, with ReturnMessage when not). */
class ForgotFirstNextListener implements View.OnClickListener {

    private final ForgotPasswordFirstActivity activity;

    ForgotFirstNextListener(ForgotPasswordFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When validateInput fails, nothing is sent; userName is read only after it passes.
        if (!activity.validateInput()) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LoginName", activity.userName);
        // The request is stored in pendingRequest, so the activity keeps a handle on the call in
        // flight.
        activity.pendingRequest = ApiClient.getInstance(activity).request("PatientUser/CheckLoginName", "DL1100", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString returns an empty string when ReturnMessage is absent, so the
                        // message passed on is never null.
                        ForgotPasswordFirstActivity.access$4600(activity, response, response.optString("ReturnMessage"));
                    }
                });
    }
}
