/*
 * Hosts the medicine-delivery web pages and adds two native behaviours on top of the H5 base
 * activity. When an address picker returns under request 106, the chosen address is written into
 * the inherited callBackJson as code 0 plus a data.address object. Back presses are handled in
 * order. The confirm-success page resets to the delivery start page with its history cleared.
 * Otherwise the web view goes back if it can. Otherwise, when a hospitalId extra was given,
 * activities in BaseApplication.activityStack are finished down to a target page before this one
 * finishes.
 */
package com.hk515.patient.activity.visit.smartHospital.medicineDelivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineDeliveryWebViewActivity extends H5WebViewAcitivty {

    /**
     * Read once in onCreate from the hospitalId extra; when it is null or empty, back presses skip
     * the stack unwinding and just finish this activity.
     */
    private String hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hospitalId = getIntent().getStringExtra("hospitalId");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 106 with RESULT_OK is handled here; every other result is left to the
        // base class call above.
        switch (requestCode) {
            case 106:
                if (resultCode == RESULT_OK) {
                    //地址选择
                    handleAddressResult(data);
                }
        }
    }

    /**
     * Does nothing unless the intent carries an Address under EXTRA_KEY_RESULT; it only fills
     * callBackJson and does not send it. A JSONException is logged and keeps any keys already put
     * before it.
     */
    private void handleAddressResult(Intent data) {
        if (data != null) {
            Address result = (Address) data.getSerializableExtra("EXTRA_KEY_RESULT");
            if (result != null) {
                try {
                    JSONObject dataObj = new JSONObject();
                    JSONObject addrObj = new JSONObject();
                    addrObj.put("addressId",result.getAddressId());
                    addrObj.put("name",result.getReceiverName());
                    addrObj.put("phone",result.getPhoneNum());
                    // Area and street detail are joined with no separator, so area "X" and detail
                    // "Y" give "XY".
                    addrObj.put("detail",result.getArea() + result.getDetailAddress());
                    dataObj.put("address", addrObj);
                    callBackJson.put("code", 0);
                    callBackJson.put("data", dataObj);
                } catch (JSONException e) {
                    LogUtils.AppLogger.e(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            String url = "";
            if (webView != null && webView.webView != null) {
                url = webView.webView.getUrl();
            }
            // url stays "" when the web view is absent, so this check fails and control falls
            // through to the later branches.
            if (url != null && url.contains("page/drag-delivery-confirm-success.html")) {
                // History is cleared before the start page loads so the next back press cannot
                // return to the success page.
                webView.webView.clearHistory();
                webView.loadPage("page/drag-delivery.html#/");
                return;
            } else if (webView.canGoBack()) {
                webView.goBack();
                webView.onBackNavigated();
                return;
            } else if (!StringUtils.isEmpty(hospitalId)) {
                // foregroundCount selects the page to unwind to: 2 stops at
                // RegistrationOrderActivity and 1 at HospitalHomeActivity; any other value unwinds
                // nothing.
                if (BaseApplication.foregroundCount == 2) {
                    finishActivitiesUntil(RegistrationOrderActivity.class);
                } else if (BaseApplication.foregroundCount == 1) {
                    finishActivitiesUntil(HospitalHomeActivity.class);
                }
            }
        } catch (Exception e) {
            // Any exception in the routing is only logged, and the activity still finishes below.
            LogUtils.AppLogger.e(e.getMessage());
        }
        // Reached on every path that did not return early, including after the stack has been
        // unwound.
        finish();
    }

    /**
     * 从栈顶开始关闭页面，直到遇到目标页面（MainActivity 保留）
     *
     * @param targetClass 目标页面
     */
    private void finishActivitiesUntil(Class targetClass) {
        // Walks from the top of the stack downward; removing index pos leaves lower indices
        // unchanged, so the loop keeps its place.
        for (int pos = BaseApplication.activityStack.size() - 1; pos >= 0; pos--) {
            Activity temp = BaseApplication.activityStack.get(pos);
            if (temp != null) {
                // Classes are compared by simple name, so the first matching activity from the top
                // ends the walk and stays open.
                if (temp.getClass().getSimpleName().toString().equals(targetClass.getSimpleName().toString())) {
                    return;
                }
                // Activities already finishing and MainActivity are skipped but left in the stack.
                if (temp.isFinishing()
                        || temp.getClass().getSimpleName().toString().equals(MainActivity.class.getSimpleName().toString()))
                    continue;
                temp.finish();
                BaseApplication.activityStack.remove(pos);
            } else {
                // A null entry stops the walk, leaving everything below it open.
                return;
            }
        }
    }
}
