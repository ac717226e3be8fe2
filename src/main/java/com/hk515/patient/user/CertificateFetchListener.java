/*
 * Serves as both success and error listener for the Volley certificate-type request. A reply is
 * passed whole to the activity's handleFetchResponse; a failure hides the loading indicator and
 * shows the network error dialog.
 */
package com.hk515.patient.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.util.ActivityUtils;

import org.json.JSONObject;

/** The certificate types' reply; a failed request offers a retry. */
class CertificateFetchListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    private final ChoiceCertificateActivity activity;

    CertificateFetchListener(ChoiceCertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.handleFetchResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The loading indicator is hidden before the dialog opens, so it does not stay up behind
        // the retry prompt.
        ActivityUtils.hideLoading(activity);
        activity.showNetworkErrorDialog();
    }
}
