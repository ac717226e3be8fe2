/*
 * Provides a common base for the app's activities: onCreate locks portrait orientation, registers
 * the activity with the application's lists and then calls initView followed by initData.
 * Lifecycle callbacks pair up work: onStart and onStop add and remove a receiver that flushes the
 * event tracker when the Home key closes system dialogs, and onResume and onPause report page time
 * to Umeng under pageCode. Back-key handling tells a short press, which goes back with a slide
 * animation, from a long press, which finishes every activity SysApplication holds. Subclasses
 * post work to the UI thread through the send*UiMessage helpers and receive it in handleUiMessage.
 */
package com.hk515.patient.base;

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
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.tracking.EventTracker;
import com.hk515.patient.utils.ActivityTracker;
import com.hk515.patient.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends FragmentActivity {
    public static boolean RefreshPage = false;
    public static boolean isRequestSuccess;
    /**
     * Static, so one value is shared by every activity; it starts at -1 until switchFragment
     * stores an index.
     */
    protected static int fragmentSwitchIndex = -1;
    protected boolean isRequest;

    /**
     * Built during field initialisation, so it is bound to the looper of the thread creating the
     * activity, normally the main thread.
     */
    protected Handler mUiHandler = new ActivityHandler(this);

    /**
     * Only a close-system-dialogs broadcast whose "reason" extra is "homekey" triggers a flush;
     * other reasons, or a missing extra, are ignored.
     */
    private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKey = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(homeKey)) {
                        EventTracker.getInstance().flush();
                    }
                }
            }
        }
    };
    /**
     * Read only inside onCreate, so a subclass must call setAddBackStack(false) before
     * super.onCreate runs to keep the activity out of SysApplication's list.
     */
    private boolean addBackStack = true;

    public void setAddBackStack(boolean addBackStack) {
        this.addBackStack = addBackStack;
    }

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
        if (addBackStack)
            SysApplication.getInstance().addActivity(this);
        // initView runs before initData, so data loading can rely on the views already being set
        // up.
        initView();
        initData();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    public void initData() {

    }

    @SuppressWarnings("rawtypes")
    protected void switchFragment(int fragmentSwitchIndex) {
        BaseActivity.fragmentSwitchIndex = fragmentSwitchIndex;
    }

    public void activityLeftIn() {
        this.overridePendingTransition(R.anim.m, R.anim.r);

    }

    public void activityRightOut() {
        this.overridePendingTransition(R.anim.s, R.anim.n);
    }

    public void activityUpIn() {
        this.overridePendingTransition(R.anim.a2, R.anim.q);
    }

    public void activityUpOut() {
        this.overridePendingTransition(R.anim.q, R.anim.a3);
    }

    // 短按返回键时为true，长按返回键时置为false
    private boolean shortPress = false;

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            shortPress = false;
            SysApplication.getInstance().finishAll();
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = true;
        // Consumes the back key-down by returning true. Only the first event (repeat count 0)
        // marks a short press, so key repeats do not set it again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            event.startTracking();
            if (event.getRepeatCount() == 0) {
                shortPress = true;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A short press goes back and applies the right-out transition, and ret stays false.
            // After a long press the key-up is swallowed by returning true.
            if (shortPress) {
                onBackPressed();
                activityRightOut();
            } else {
                shortPress = false;
                ret = true;

            }

        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    public void onActivityArrowBack() {

    }

    /**
     * Holds the activity weakly so that queued or delayed messages do not keep it alive. Once it
     * has been collected, incoming messages are dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<BaseActivity> activityRef;
        public ActivityHandler(BaseActivity t) {
            activityRef = new WeakReference<BaseActivity>(t);
        }

        public WeakReference<BaseActivity> getActivityRef() {
            return activityRef;
        }

        @Override
        public void handleMessage(Message msg) {//处理接收到的消息
            super.handleMessage(msg);
            BaseActivity activity = getActivityRef() == null ? null : getActivityRef().get();
            if (activity == null)
                return;
            activity.handleUiMessage(msg);//交给子类执行
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Applies a default Configuration on every call, so values such as font scale come from
        // the defaults rather than from system settings.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.removeActivity(this);
    }

    public void cancelRequest() {
        RequestManager.get(this).cancelAll();
    }

    protected void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.trackActivity(this);
        BaseApplication.isForeground = true;
        // Turns off Umeng's automatic activity timing so that pages are timed by hand with
        // onPageStart here and onPageEnd in onPause. An empty pageCode skips both calls.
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

    protected void handleUiMessage(Message msg) {
    }

    protected void sendUiMessage(Message msg) {
        mUiHandler.sendMessage(msg);
    }

    protected void sendUiMessageDelayed(Message msg, long delay) {
        mUiHandler.sendMessageDelayed(msg, delay);
    }

    protected void sendEmptyUiMessage(int what) {
        mUiHandler.sendEmptyMessage(what);
    }

    protected void sendEmptyUiMessageDelayed(int what, long delay) {
        mUiHandler.sendEmptyMessageDelayed(what, delay);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the receiver is only active while the
        // activity is visible. The pairing matters because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver(backgroundReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(backgroundReceiver);
    }
}
