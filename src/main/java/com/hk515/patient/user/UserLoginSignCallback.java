/*
 * Hands each Volley JSON reply straight to the login page's onSignStringResponse on the callback
 * thread.
 */
package com.hk515.patient.user;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** The sign string's reply: the Alipay authorisation starts with it. */
class UserLoginSignCallback implements Response.Listener<JSONObject> {

    private final UserLoginActivity activity;

    UserLoginSignCallback(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            activity.onSignStringResponse(response);
        } catch (JSONException e) {
            // A JSONException from the page is only printed, so the login page gets no further
            // call for that reply.
            e.printStackTrace();
        }
    }
}
