/*
 * Shows a web page and changes what the back key does. While the embedded web view has history,
 * back steps through it. Once history runs out, the page only closes itself if the launching
 * intent carried no "hospitalId". Otherwise it unwinds the shared activity stack down to a screen
 * chosen by BaseApplication.foregroundCount.
 */
package com.hk515.patient.activity.visit.register.takeNum;

import android.app.Activity;
import android.os.Bundle;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.utils.tools.StringUtils;

/**
 * 挂号--打开查询页面，处理onBackPressed
 */
public class PaySuccessCheckServiceWebViewActivity extends H5WebViewAcitivty {
    private String hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hospitalId = this.getIntent().getStringExtra("hospitalId");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            webView.afterGoBack();
        } else {
            if (StringUtils.isEmpty(hospitalId)) {
                finish();
            } else {
                // A count of 2 unwinds to RegistrationOrderActivity, and 1 unwinds to
                // HospitalHomeActivity; any other value just finishes this page.
                if (BaseApplication.foregroundCount == 2) {
                    finishActivitiesUntil(RegistrationOrderActivity.class);
                } else if (BaseApplication.foregroundCount == 1) {
                    finishActivitiesUntil(HospitalHomeActivity.class);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Walks the stack from the top and finishes and removes entries until it meets a null entry or
     * one whose simple name matches cls. MainActivity and activities already finishing stay in the
     * stack. Counting down keeps lower indices valid after each removal.
     */
    private void finishActivitiesUntil(Class<?> cls) {
        for (int i = BaseApplication.activityStack.size() - 1; i >= 0; i--) {
            Activity activity = BaseApplication.activityStack.get(i);
            if (activity == null || activity.getClass().getSimpleName().toString().equals(cls.getSimpleName().toString()))
                break;
            if (!activity.isFinishing() && !activity.getClass().getSimpleName().toString().equals(MainActivity.class.getSimpleName().toString())) {
                activity.finish();
                BaseApplication.activityStack.remove(i);
            }
        }
    }
}
