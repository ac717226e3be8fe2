/*
 * A lighter base activity. It shares BaseActivity's portrait lock, BaseApplication registration,
 * initView-then-initData order and pageCode analytics. It has no UI handler, no SysApplication
 * registration and no long-press handling, and the back key finishes the activity immediately on
 * key-down with its own exit animation.
 */
package com.hk515.patient.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.hk515.patient.R;
import com.hk515.patient.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivityNew extends FragmentActivity {

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * 初始化视图
     */
    protected abstract void initView();

    protected String pageCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseApplication.addActivity(this);
        initView();
        initData();
    }

    public void initData(){}

    public void playExitAnimation() {
        // Meant to be called right after finish() so that this pair of animations applies to this
        // activity's exit.
        this.overridePendingTransition(R.anim.q, R.anim.n);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = true;
        // Any back key-down, including repeats, finishes the activity. super.onKeyDown is not
        // called for back, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                playExitAnimation();
                ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared foreground flag after super.onResume, so the application's resume
        // callback has already seen the previous value.
        BaseApplication.isForeground = true;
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
