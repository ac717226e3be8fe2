/*
 * Routes clicks on the phone-unbind screen by view id, reading and changing state on the
 * SetPhoneRemoveActivity it was given. For the captcha button, the button is disabled before the
 * request is sent. The success-without-data and error callbacks enable it again, and a reply with
 * data goes to activity.onCaptchaSent. The unbind button moves on only when activity.checkCaptcha
 * passes. Any other id falls through and does nothing.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Back returns to the personal data; the captcha button sends a code to the bound number; 解绑,
 * once the code typed matches, goes on to binding a new number.
 */
class PhoneRemoveClickListener implements View.OnClickListener {

    private final SetPhoneRemoveActivity activity;

    PhoneRemoveClickListener(SetPhoneRemoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                activity.backToIndividualData();
                break;
            case R.id.btn_captcha:
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("MobilePhone", activity.phone);
                params.put("OperationType", 2);
                // Disabled before the request goes out, so repeated taps can't start a second
                // request while one is pending.
                activity.disableCaptchaButton();
                HttpClient.getInstance(activity).request("PatientUser/GetMobileCaptcha", "SZ1220", params, true, activity,
                        new HttpCallback() {
                            @Override
                            public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                                // This callback does not enable the button again; what happens to
                                // it after a code is sent is left to onCaptchaSent.
                                activity.onCaptchaSent(data, msg);
                            }

                            @Override
                            public void onSuccess(JSONObject data, String msg) {
                                activity.enableCaptchaButton();
                            }

                            @Override
                            public void onError(String msg) {
                                activity.enableCaptchaButton();
                            }
                        });
                break;
            case R.id.btnTopMore:
                if (activity.checkCaptcha()) {
                    // The flag is set on this activity before the bind screen starts and this
                    // screen finishes.
                    activity.unbindRequested = true;
                    activity.startActivity(new Intent(activity, SetPhoneBindActivity.class));
                    activity.finish();
                    activity.applyEnterAnimation();
                }
                break;
        }
    }
}
