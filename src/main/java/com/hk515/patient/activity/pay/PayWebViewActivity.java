/*
 * Extends the H5 web page activity and, when a login, payment or certificate screen it started
 * returns RESULT_OK, writes code 0 into the inherited callBackJson. A login result first checks
 * real-name authentication and starts it if missing, so the code is set only after that step
 * returns. A payment result skips the code only when it carries a PayInfo of service type 3.
 */
package com.hk515.patient.activity.pay;

import android.content.Intent;
import android.os.Bundle;

import com.hk515.patient.common.baseModule.h5.H5ReqCodeConsts;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.entity.PayInfo;

import org.json.JSONException;

public class PayWebViewActivity extends H5WebViewAcitivty {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; the checks below only add to callBackJson.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == H5ReqCodeConsts.REQUEST_CODE_LOGIN) {
                // Without real-name authentication no code is set yet; the
                // REQUEST_CODE_CERTIFICATE result later sets it.
                if (!hadRealNameAuth()) {
                    startRealNameAuth();
                } else {
                    setCookie();
                    try {
                        callBackJson.put("code", 0);
                    } catch (JSONException e) {
                        LogUtils.AppLogger.e(e.getMessage());
                    }
                }
            }

            if (requestCode == H5ReqCodeConsts.REQUEST_CODE_PAY) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        PayInfo payInfo = (PayInfo) bundle.getSerializable("PAY_INFO");
                        // An Intent whose extras lack a PayInfo sets no code, while a null Intent
                        // below does set it.
                        if (payInfo != null && payInfo.getServiceType() != 3) {
                            try {
                                callBackJson.put("code", 0);
                            } catch (JSONException e) {
                                LogUtils.AppLogger.e(e.getMessage());
                            }
                        }
                    }
                } else {
                    try {
                        callBackJson.put("code", 0);
                    } catch (JSONException e) {
                        LogUtils.AppLogger.e(e.getMessage());
                    }
                }
            }

            if (requestCode == H5ReqCodeConsts.REQUEST_CODE_CERTIFICATE) {
                try {
                    callBackJson.put("code", 0);
                } catch (JSONException e) {
                    LogUtils.AppLogger.e(e.getMessage());
                }
            }

        }
    }
}
