/*
 * Asks the server for a new password for the account and the mobile number entered. After
 * validateInput passes, both go to PatientUser/RetrievePassword with code DL1110, and the reply
 * returns to the activity through access$4400.
 */
package com.hk515.patient.user;

import android.view.View;

import com.android.volley.Response;
import com.hk515.net.ApiClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Next: the account and its mobile number; the server sends a new password to that number
 * (ReturnData true) or says why not (ReturnMessage).
 */
class ForgotSecondNextListener implements View.OnClickListener {

    private final ForgotPasswordSecondActivity activity;

    ForgotSecondNextListener(ForgotPasswordSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When validation fails, no request is made; userName and inputPhone are read only
        // afterwards.
        if (!activity.validateInput()) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LoginName", activity.userName);
        params.put("MobileNumber", activity.inputPhone);
        // Storing the request in pendingRequest lets the activity reach the call while it is in
        // flight.
        activity.pendingRequest = ApiClient.getInstance(activity).request("PatientUser/RetrievePassword", "DL1110", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole reply and its ReturnMessage go back together. A missing
                        // ReturnMessage becomes an empty string through optString.
                        ForgotPasswordSecondActivity.access$4400(activity, response, response.optString("ReturnMessage"));
                    }
                });
    }
}
