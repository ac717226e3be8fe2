/*
 * Serves as both success and error listener for the Volley province request. A reply goes whole to
 * handleProvinceResponse; a failure hides the loading indicator and opens the retry dialog.
 */
package com.hk515.patient.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.util.ActivityUtils;

import org.json.JSONObject;

/** The provinces' reply; a failed request offers a retry. */
class ProvinceRequestCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    private final ChoiceProvinceActivity activity;

    ProvinceRequestCallback(ChoiceProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.handleProvinceResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The indicator is hidden first so it does not remain under the retry dialog.
        ActivityUtils.hideLoading(activity);
        activity.showRetryDialog();
    }
}
