/*
 * Base class for the app's activities. onCreate locks the screen to portrait and records the
 * activity in BaseApplication's static list. It also records it in SysApplication's list unless
 * setAddBackStack(false) ran first, then calls initHandlerThread, initView, findViewById and
 * initData in that order. Each resume checks for updates, reports page timing to MobclickAgent and
 * copies the login state from UserManager into public fields; each pause closes the page timing.
 * Between onStart and onStop a receiver flushes DataReportManager when Home is pressed. Messages
 * sent through the sendUiMessage helpers come back to handleUiMessage on the main thread, and the
 * rest are shared helpers for toasts, dialogs, transitions and opening a doctor chat.
 */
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.entity.UserInfo;
import com.hk515.net.NetworkRequest;
import com.hk515.patient.R;
import com.hk515.patient.mine.ChatActivity;
import com.hk515.patient.set.PerfectDossierActivity;
import com.hk515.patient.set.SetDossierActivity;
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.util.UserManager;
import com.hk515.view.LoadingDialog;
import com.hk515.view.MessageDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * BaseActivity 所有Activity的父类
 *
 */
abstract public class BaseActivity extends FragmentActivity {


    /**
     * Both flags are static, so one value is shared by every activity instance in the process.
     */
    public static boolean isRequestSuccess;
    public static boolean RefreshPage = false;
    // 当前子页面索引
    protected static int fragmentSwitchIndex = -1;
    protected boolean isRequest;
    /**
     * Built during field initialisation, which happens on the main thread for an activity, so the
     * no-argument Handler binds to the main looper and handleUiMessage runs there.
     */
    protected Handler mUiHandler = new ActivityHandler(this);

    /**
     * Used in onDestroy to cancel HttpManager requests tagged with this name. Two live instances
     * of one class share the same tag.
     */
    protected String mTag = this.getClass().getSimpleName();
    /**
     * Read only once, inside onCreate, so changing it later has no effect on SysApplication's
     * list.
     */
    private boolean addBackStack = true;
    /**
     * 页面代码
     */
    protected String pageCode = "";
    /**
     * Set on the first Back key-down and cleared by a long press; onKeyUp reads it to choose
     * between a normal back and swallowing the key.
     */
    private boolean shortPress = false;
    /**
     * While the activity is started, this receiver watches for system dialogs closing. When the
     * "reason" extra is "homekey", the Home key was pressed and queued analytics are submitted.
     */
    private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (SYSTEM_HOME_KEY.equals(reason)) {
                        DataReportManager.getInstance().start();//按下home键，提交埋点数据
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
        this.addBackStack = isAdd;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass is forced to portrait; a subclass wanting rotation must set its
        // orientation again after this call.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // BaseApplication.logout finishes everything in this list, and onDestroy removes the entry
        // again.
        BaseApplication.registerActivity(this);
        if (addBackStack) {
            // This is the list that SysApplication.finishAll works on when Back is long-pressed.
            SysApplication.getInstance().addActivity(this);
        }
        // The hooks run only after registration. Because initView is abstract and runs before
        // findViewById and initData, a subclass sets its content view there so the later hooks can
        // find views.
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
        // Only stores the index, in a static field shared by all activities, so the last call from
        // any activity wins.
        fragmentSwitchIndex = index;
    }

    /**
     * overridePendingTransition only affects the startActivity or finish call made just before it,
     * so these helpers must follow such a call.
     */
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
        boolean enable = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clearing the flag makes the following key-up take the else branch in onKeyUp, so a
            // long press closes everything without also running onBackPressed.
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
            // The framework only delivers onKeyLongPress for a key whose down event was tracked. A
            // repeat count of 0 marks the first down event, not the auto-repeats.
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
            // Short press: down sets shortPress, up runs onBackPressed plus the right-out
            // transition and returns false. Long press: the flag was cleared, so up returns true
            // and nothing else happens.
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
        // A default Configuration has fontScale 1, so applying it on every call keeps text sizes
        // independent of the system font-size setting. If anything throws, null is returned
        // instead.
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
        // Removing the entry stops a later logout from finishing an activity that is already gone;
        // then only requests tagged with this class's mTag are cancelled.
        BaseApplication.unregisterActivity(this);
        HttpManager.getInstance(this).cancelByTag(mTag);
    }

    public void cancelRequest() {
        // Unlike onDestroy, this is not limited to mTag, so it cancels other screens' requests
        // too.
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

        // The super call has already run BaseApplication.onActivityResumed with the previous value
        // of this flag, so its foreground check sees the old state.
        BaseApplication.isInForeground = true;

        //统计埋点
        MobclickAgent.openActivityDurationTrack(false);
        if (!StringUtils.isEmpty(pageCode)) {
            MobclickAgent.onPageStart(pageCode);
        }
        MobclickAgent.onResume(this);
        loadUserSession();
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
            // Pairs with onPageStart in onResume. If pageCode changes between resume and pause,
            // the two events carry different names.
            MobclickAgent.onPageEnd(pageCode);
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Default ignores every message; subclasses override it. It is called on the main thread only
     * while ActivityHandler can still reach this activity.
     */
    protected void handleUiMessage(Message msg) {
    }

    protected void sendUiMessage(Message uiMsg) {
        mUiHandler.sendMessage(uiMsg);
    }

    /**
     * Queued messages are not removed in onDestroy, so a delayed message can still reach
     * handleUiMessage after finish until the activity is garbage-collected.
     */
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
        // Registered in onStart and unregistered in onStop, so Home presses are reported only
        // while this activity is visible.
        registerReceiver(backgroundReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(backgroundReceiver);
    }

    // The oldest version's screens read the login state from these fields, refreshed on every
    // resume; when logged out only isLogin changes.
    public boolean isLogin = false;
    public String password = "";
    public long userId = 0;
    public String realUserName = "";
    public int sex = 0;
    public boolean isMedicalRecords = true;
    public UserInfo userInfo;
    public UserManager userSession;

    /** Slots for in-flight requests; releasePendingRequests cancels the live ones. */
    public NetworkRequest pendingRequest = null;
    public NetworkRequest pendingRequestB = null;
    public NetworkRequest pendingRequestC = null;

    private Toast toast;
    private LoadingDialog loadingDialog;

    /**
     * Assumes getUserInfo() is non-null whenever isLoggedIn() is true. When logged out, every
     * field except isLogin keeps the values from the last logged-in resume.
     */
    private void loadUserSession() {
        userSession = UserManager.getInstance(this);
        isLogin = userSession.isLoggedIn();
        if (isLogin) {
            userInfo = userSession.getUserInfo();
            userId = userInfo.getUserID();
            realUserName = userInfo.getRealUserName();
            password = userInfo.getPasswordDecrypt();
            isMedicalRecords = userInfo.isMedicalRecords();
            sex = userInfo.getSex();
        }
    }

    public void setPageName(String pageName) {
        setPageCode(pageName);
    }

    public void releasePendingRequests() {
        // A slot is cleared only when it is cancelled here; a slot already holding a cancelled
        // request keeps its reference.
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel(true);
            pendingRequest = null;
        }
        if (pendingRequestB != null && !pendingRequestB.isCancelled()) {
            pendingRequestB.cancel(true);
            pendingRequestB = null;
        }
        if (pendingRequestC != null && !pendingRequestC.isCancelled()) {
            pendingRequestC.cancel(true);
            pendingRequestC = null;
        }
    }

    /** One Toast is reused, so rapid calls replace the text. */
    public void showToast(String msg) {
        // The Toast is made with the first message, and later calls only swap its text. Rapid
        // calls therefore update one toast instead of queueing several.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void showLoadingDialog(String msg) {
        // Created lazily on the first show. hideLoadingDialog before any show does nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show(msg);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** The title bar's back button: closes the page. */
    public void setClickListener(int viewId) {
        // viewId must exist in the current layout, otherwise findViewById returns null and this
        // throws. The same holds for hideView, showView and setTextById. finish comes before the
        // transition so the transition applies to that finish.
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                applyExitAnimation();
            }
        });
    }

    public void hideView(int viewId) {
        findViewById(viewId).setVisibility(View.GONE);
    }

    public void showView(int viewId) {
        findViewById(viewId).setVisibility(View.VISIBLE);
    }

    /**
     * The view must be a TextView or a subclass such as Button or EditText, or the cast fails.
     */
    public void setTextById(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /**
     * Each call builds a new options object. The avatar placeholder shows while loading and for an
     * empty URI, images are cached in memory and on disk, and EXIF orientation is applied.
     */
    public DisplayImageOptions createDoctorAvatarOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor_avatar_l)
                .showImageForEmptyUri(R.drawable.doctor_avatar_l)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    public DisplayImageOptions createAddPicOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.addpic)
                .showImageForEmptyUri(R.drawable.addpic).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    public void applyEnterAnimation() {
        overridePendingTransition(R.anim.anim_enter, R.anim.enter);
    }

    public void applyExitAnimation() {
        overridePendingTransition(R.anim.enter, R.anim.anim_exit);
    }

    /** Shown only when result is true; an empty message falls back to the request-failed text. */
    public void showRequestMessage(Context context, String message, boolean result) {
        if (result) {
            if (StringUtils.isNotEmpty(message)) {
                MessageDialog.show(context, message, "确定", null);
            } else {
                MessageDialog.show(context, getResources().getString(R.string.request_faild), "确定", null);
            }
        }
    }

    public void hideKeyboard() {
        // Only a focused view supplies a window token, so nothing happens without focus.
        // HIDE_NOT_ALWAYS leaves a keyboard open that was shown with the forced flag.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Static, so it holds no hidden reference to the activity. The weak reference lets a finished
     * activity be collected while messages are still queued, and messages arriving after that are
     * dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        public WeakReference<BaseActivity> getActivityRef() {
            return activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity activity = getActivityRef() == null ? null : getActivityRef().get();
            if (activity != null) {
                activity.handleUiMessage(msg);
            }
        }
    }

    public void setViewText(int viewId, String text) {
        setTextById(viewId, text);
    }

    public android.view.LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    /** The closing page's transition back to the page under it; called right after finish(). */
    public void applyToParent() {
        applyExitAnimation();
    }

    /** The title bar's back button (the oldest version's other name for setClickListener). */
    public void setBackButton(int viewId) {
        setClickListener(viewId);
    }

    public void playOpenAnimation() {
        applyEnterAnimation();
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
     * cost of transparency. No placeholder images are set.
     */
    public static DisplayImageOptions createRgb565Options() {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
    }

    public static int getScreenWidth(android.app.Activity activity) {
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Returns 344/1000 of the screen width, not the full width, rounded down by integer
        // division. Example: 1080 * 344 = 371520, and 371520 / 1000 = 371 px. Multiplying first
        // keeps the fraction from truncating to 0.
        return dm.widthPixels * 344 / 1000;
    }

    /**
     * The oldest version's way into a doctor chat: with checkPatientDossierInfo false and no
     * "firstDossier" flag saved, the patient's dossier is asked for first (PerfectDossierActivity);
     * otherwise a question opens the chat (mine.ChatActivity; serviceType 1 or 2 is its enterType)
     * and anything else the dossier (SetDossierActivity).
     */
    public void openDoctorChat(Context context, boolean checkPatientDossierInfo, long doctorID, String doctorName,
                               String doctorIconUrl, int serviceType, boolean isQuestion, boolean isFinish) {
        // The flag is read from the "hk_yy_main.txt" preferences and defaults to false, so a fresh
        // install goes to the dossier form whenever checkPatientDossierInfo is false.
        boolean isSettingDossier = !checkPatientDossierInfo
                && !getSharedPreferences("hk_yy_main.txt", Context.MODE_PRIVATE).getBoolean("firstDossier", false);
        Intent intent = new Intent();
        intent.putExtra("doctorID", doctorID);
        intent.putExtra("doctorName", doctorName);
        intent.putExtra("doctorIconUrl", doctorIconUrl);
        if (isSettingDossier) {
            intent.setClass(context, PerfectDossierActivity.class);
            intent.putExtra("isQuestion", isQuestion);
            intent.putExtra("serviceType", serviceType);
        } else if (isQuestion) {
            intent.setClass(context, ChatActivity.class);
            // Example: serviceType 3 with isQuestion true opens the chat with enterType 0.
            intent.putExtra("enterType", serviceType == 1 || serviceType == 2 ? serviceType : 0);
        } else {
            // This branch sends none of the doctor extras and ignores isFinish, so the current
            // page always stays open.
            startActivity(new Intent(context, SetDossierActivity.class));
            applyEnterAnimation();
            return;
        }
        startActivity(intent);
        // finish runs after startActivity and before the transition, so the enter animation
        // applies to both.
        if (isFinish) {
            finish();
        }
        applyEnterAnimation();
    }
}
