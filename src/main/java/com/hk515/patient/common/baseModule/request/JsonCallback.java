/*
 * Callback contract for JSON responses: two success forms and one error form.
 */
package com.hk515.patient.common.baseModule.request;

import org.json.JSONObject;

public interface JsonCallback {

    void onSuccess(JSONObject data, String msg);

    void onError(String msg);

    void onSuccessWithData(JSONObject result, JSONObject data, String msg);
}
