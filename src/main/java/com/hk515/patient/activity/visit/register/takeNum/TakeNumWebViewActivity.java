/*
 * Web screen for taking a queue number, built on the payment web view. When an add-card or
 * add-patient screen returns success, it puts code 0 into the shared callback JSON. The back key
 * steps back through page history, except on the queue-info page, where it closes the screen.
 */
package com.hk515.patient.activity.visit.register.takeNum;

import android.content.Intent;

import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.common.baseModule.h5.H5ReqCodeConsts;
import com.hk515.patient.common.utils.LogUtils;

import org.json.JSONException;

public class TakeNumWebViewActivity extends PayWebViewActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK &&
                (requestCode == H5ReqCodeConsts.REQUEST_CODE_ADD_CARD
                        || requestCode == H5ReqCodeConsts.REQUEST_CODE_ADD_PATIENT)) {
            try {
                // This runs after the parent's result handling. A cancelled result or any other
                // request code leaves callBackJson untouched here.
                callBackJson.put("code", 0);
            } catch (JSONException e) {
                LogUtils.AppLogger.e(e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            String webViewUrl = "";
            if (webView != null && webView.webView != null) {
                webViewUrl = webView.webView.getUrl();
            }

            // The queue info page closes directly instead of navigating back
            if ((webViewUrl == null || !webViewUrl.contains("page/wd-queue-info.html")) && webView.canGoBack()) {
                webView.goBack();
                webView.afterGoBack();
                return;
            }
        } catch (Exception e) {
            LogUtils.AppLogger.e(e.getMessage());
        }
        // Reached when there is no history, when the queue-info page is showing, or after an
        // exception.
        finish();
    }
}
