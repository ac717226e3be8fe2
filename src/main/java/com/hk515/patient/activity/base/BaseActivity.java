package com.hk515.patient.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hk515.patient.R;
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * BaseActivity 所有Activity的父类
 *
 */
abstract public class BaseActivity extends FragmentActivity {


    public static boolean isRequestSuccess;
    public static boolean RefreshPage = false;
    // 当前子页面索引
    protected static int fragmentSwitchIndex = -1;
    protected boolean isRequest;
    /**
     * The handler holds the activity only weakly. Messages that arrive after the activity has been
     * collected are dropped rather than handled.
     */
    protected Handler mUiHandler = new ActivityHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivityRef() != null && getActivityRef().get() != null) {
                handleUiMessage(msg);
            }
        }
    };

    /**
     * The simple class name also serves as the HTTP request tag that onDestroy cancels, so
     * requests should be sent with mTag for that cancel to reach them.
     */
    protected String mTag = this.getClass().getSimpleName();
    private boolean addBackStack = true;
    /**
     * 页面代码
     */
    protected String pageCode = "";
    private boolean shortPress = false;
    private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared first. With reason "homekey" the pending tracking data is
            // submitted, and other reasons such as recent apps are ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (SYSTEM_HOME_KEY.equals(reason)) {
                        DataReportManager.getInstance().start3();//按下home键，提交埋点数据
                    }
                }
            }

        }
    };

    /**
     * 初始化是否添加到堆栈中,需要放在父类的onCreate方法前面
     *
     * @param isAdd
     */
    public void setAddBackStack(boolean isAdd) {
        // This takes effect only if it is called before super.onCreate in the subclass, because
        // that is where the flag is read.
        this.addBackStack = isAdd;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hook order is initHandlerThread, then initView, then findViewById, then initData. Views
        // therefore exist before data is loaded into them.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseApplication.registerActivity(this);
        if (addBackStack) {
            SysApplication.getInstance().addActivity(this);
        }
        initHandlerThread();
        initView();
        findViewById();
        initData();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化数据
     */
    public void initData() {

    }

    /**
     * 初始化BackStage HandlerThread和Handler
     */
    public void initHandlerThread() {

    }

    /**
     * 特例化(设置和BaseActivity中view同名的view控件)
     */
    protected void findViewById() {

    }

    /**
     * 切换fragment
     *
     * @param index
     */
    protected void switchFragment(int index) {
        // This is static, so the index is shared by all instances and survives the activity being
        // recreated.
        fragmentSwitchIndex = index;
    }

    public void activityLeftIn() {
        overridePendingTransition(R.anim.m, R.anim.r);
    }

    public void activityRightOut() {
        overridePendingTransition(R.anim.s, R.anim.n);
    }

    public void activityUpIn() {
        overridePendingTransition(R.anim.a2, R.anim.q);
    }

    public void activityUpOut() {
        overridePendingTransition(R.anim.q, R.anim.a3);
    }


    /**
     * 子类实现此方法进行View的初始化
     */
    protected abstract void initView();

    /**
     * 长按退出,如果有特殊需求，子类可以重载该方法
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back finishes every activity that was added to SysApplication. It also
        // clears shortPress so that the following key-up does not go back again.
        boolean enable = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            shortPress = false;
            SysApplication.getInstance().finishAll();
            enable = true;
        }
        return enable;

    }

    /**
     * 短按退出
     */
    public boolean onKeyDown(int keyCode, @SuppressWarnings("deprecation") KeyEvent event) {
        boolean enable = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // startTracking is needed for onKeyLongPress to be delivered. Only the first down
            // event (repeat count 0) marks a short press.
            event.startTracking();
            if (event.getRepeatCount() == 0)
                shortPress = true;
        } else {
            enable = super.onKeyDown(keyCode, event);
        }
        return enable;

    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean enable = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A short press goes back with the right-out animation and returns false. Once a long
            // press has happened, the key-up is swallowed instead.
            if (shortPress) {
                onBackPressed();
                activityRightOut();
            } else {
                shortPress = false;
                enable = true;
            }
        } else {
            enable = super.onKeyUp(keyCode, event);
        }
        return enable;
    }

    @Override
    public Resources getResources() {
        // Every resource lookup is reset to a default Configuration, which pins values such as
        // font scale to their defaults regardless of system settings. Any failure returns null to
        // the caller.
        Resources res = null;
        try {
            res = super.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.unregisterActivity(this);
        // Only requests tagged with this activity's simple class name are cancelled, which can
        // also include other live instances of the same class.
        HttpManager.getInstance(this).cancelByTag(mTag);
    }

    public void cancelRequest() {
        HttpManager.getInstance(this).cancelAll();
    }

    /**
     * 在调用setContentView或者initData()之前调用
     *
     * @param pageCode
     */
    protected void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    @Override
    protected void onResume() {
        super.onResume();

        UpdateBubbleManager.checkVersion(this);

        // This is the last foreground signal before the app-level tracking in BaseApplication
        // runs.
        BaseApplication.isInForeground = true;

        //统计埋点
        MobclickAgent.openActivityDurationTrack(false);
        if (!StringUtils.isEmpty(pageCode)) {
            MobclickAgent.onPageStart(pageCode);
        }
        MobclickAgent.onResume(this);
    }

    /**
     * 返回箭头，重载此方法
     */
    public void onActivityArrowBack() {
    }

    @Override
    protected void onPause() {
        super.onPause();

        //统计埋点
        if (!StringUtils.isEmpty(pageCode)) {
            MobclickAgent.onPageEnd(pageCode);
        }
        MobclickAgent.onPause(this);
    }

    protected void handleUiMessage(Message msg) {
    }

    protected void sendUiMessage(Message uiMsg) {
        mUiHandler.sendMessage(uiMsg);
    }

    protected void sendUiMessageDelayed(Message uiMsg, long delayMillis) {
        mUiHandler.sendMessageDelayed(uiMsg, delayMillis);
    }

    protected void sendEmptyUiMessage(int msgId) {
        mUiHandler.sendEmptyMessage(msgId);
    }

    protected void sendEmptyUiMessageDelayed(int msgId, long delayMillis) {
        mUiHandler.sendEmptyMessageDelayed(msgId, delayMillis);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The receiver is registered in onStart and unregistered in onStop, so Home key reports
        // are seen only while the activity is visible. The two calls must stay paired, or
        // unregister will throw.
        registerReceiver(backgroundReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(backgroundReceiver);
    }

    private static class ActivityHandler extends Handler {
        private final WeakReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        public WeakReference<BaseActivity> getActivityRef() {
            return activityRef;
        }
    }
}
