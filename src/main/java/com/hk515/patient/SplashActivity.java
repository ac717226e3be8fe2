/*
 * BaseActivity subclass whose initView override sets up no views at all.
 */
package com.hk515.patient;

import com.hk515.patient.activity.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void initView() {
    }
}
