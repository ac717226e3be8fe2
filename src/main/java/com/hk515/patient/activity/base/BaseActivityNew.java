/*
 * A lighter base for activities. onCreate locks the screen to portrait, registers with
 * BaseApplication and runs initView, then initData. onResume and onPause record Umeng page time
 * under pageCode, as BaseActivity does.
 */
package com.hk515.patient.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivityNew extends FragmentActivity {

    protected String pageCode = "";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseApplication.registerActivity(this);
        initView();
        initData();
    }

    public void initData() {
    }

    public void finishWithAnimation() {
        // Called right after finish(), so it sets the transition for the closing page.
        overridePendingTransition(R.anim.q, R.anim.n);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean superResult;
        // Every BACK down event, repeats included, finishes the activity at once. There is no
        // long-press handling here, and the method returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            finishWithAnimation();
            superResult = false;
        } else {
            superResult = super.onKeyDown(keyCode, event);
        }
        return superResult;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unregisters the activity; no HTTP requests are cancelled here.
        BaseApplication.unregisterActivity(this);
    }

    /**
     * 子类实现此方法进行View的初始化
     */
    protected abstract void initView();

    @Override
    protected void onResume() {
        super.onResume();
        // Set to true on every resume, as in BaseActivity.
        BaseApplication.isInForeground = true;
        MobclickAgent.openActivityDurationTrack(false);
        if (!StringUtils.isEmpty(pageCode)) {
            MobclickAgent.onPageStart(pageCode);
        }
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (!StringUtils.isEmpty(pageCode)) {
            MobclickAgent.onPageEnd(pageCode);
        }
        MobclickAgent.onPause(this);
    }
}
