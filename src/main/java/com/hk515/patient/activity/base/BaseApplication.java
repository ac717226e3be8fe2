/*
 * Application class that, in each process that passes the integrity check, installs the crash
 * handler, initialises the IM client with any saved login and records the main thread. In the main
 * process only, it also starts push, the image loaders, the cached view state, activity lifecycle
 * tracking and a request that stores a signing key. The static activity list is filled and emptied
 * by BaseActivity.onCreate/onDestroy, and logout finishes every entry in it. isInForeground is
 * shared with BaseActivity.onResume, and resumeState carries the state between the resumed and
 * stopped callbacks to tell a switch between screens from the app leaving the screen.
 */
package com.hk515.patient.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.hk515.patient.R;
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.im.base.ChatSender;
import com.hk515.patient.activity.main.fragment.MessageFragment;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.payment.PayManager;
import com.hk515.patient.common.baseModule.report.CrashHandler;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.cache.ViewStateCache;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Application上下文instance
     */
    private static BaseApplication instance;
    /**
     * Filled in onCreate on the main thread, so they hold the initial values (-1 or null) until
     * then.
     */
    private static int mainThreadId = -1;//主线程id
    private static Handler mainHandler;
    private static Thread mainThread;
    private static Looper mainLooper;
    public static int launchFlags;
    /**
     * A plain ArrayList with no locking, so it should only be touched on the main thread, where
     * activity lifecycle methods run. Entries are compared by identity on removal.
     */
    public static ArrayList<Activity> activityStack = new ArrayList<Activity>();
    /**
     * Set true by both BaseActivity.onResume and onActivityResumed, and set false only in
     * onActivityStopped.
     */
    public static boolean isInForeground = false;
    public static boolean isInitialized = false;
    public static int foregroundCount = 0;
    public static boolean isAppStarted = false;

    private final int stateIdle = 0;
    private final int stateResumed = 1;
    private final int stateStopped = 2;
    private final int signatureHash = -2137514578;
    /**
     * Holds stateIdle, stateResumed or stateStopped; onActivityResumed writes it and
     * onActivityStopped reads it.
     */
    private int resumeState;

    @Override
    protected void attachBaseContext(Context base) {
        // Must run before super.attachBaseContext so classes in secondary dex files can load
        // during the rest of startup.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        instance = this;
        // Everything below runs only when the check returns false. When it returns true, the
        // process has already asked to be killed and even super.onCreate is skipped.
        if (!checkAppIntegrity()) {

            CrashHandler.getInstance().init(this.getApplicationContext());
            AppLogger.setEnabled(false);
            // buildLoginInfo yields null when no IM account and token are stored; the client is
            // then initialised without a login.
            NIMClient.init(this, buildLoginInfo(), buildSdkOptions());

            // Application.onCreate runs on the main thread, so these values describe it and the
            // no-argument Handler binds to the main looper.
            mainThreadId = Process.myTid();
            mainThread = Thread.currentThread();
            mainHandler = new Handler();
            mainLooper = getMainLooper();
            MobclickAgent.setDebugMode(ValidationMessages.debug);

            super.onCreate();
            // 仅在主进程中执行
            if (getProcessName(this).equals(getPackageName())) {

                //极光推送
                JPushInterface.setDebugMode(ValidationMessages.debug);
                JPushInterface.init(this); // 初始化 JPush

                initImageLoader();

                // Observers are registered before the recent-message sync so that any changes it
                // triggers are delivered to them.
                ChatImManager.registerObservers(true);
                ChatImManager.syncRecentMessages();
            }

        }

    }

    private void initImageLoader() {
        //图片缓存，第三方--universalimageloader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(getFilesDir()))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(instance))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        ImageLoader.getInstance().init(config);

        //facebook的图片加载库
        Fresco.initialize(this);

        // Restores state that logout saved with ViewStateCache.persist.
        ViewStateCache.load(instance);

        //注册全局的activity状态监听
        registerActivityLifecycleCallbacks(this);

        //加载key
        loadEncryptionKey();
    }

    // 非调试版本在模拟器上或签名不符时结束进程
    private boolean checkAppIntegrity() {
        // Debug builds skip the check entirely. Otherwise it ends the process on an emulator or
        // when the signature hash differs from the expected constant, and returns true so onCreate
        // does nothing more.
        boolean result = false;

        if (!ValidationMessages.debug) {
            if (AppUtil.isEmulator(this)) {
                Process.killProcess(Process.myPid());

                result = true;

            } else if (-2137514578 != AppUtil.getSignatureHash(this)) {
                Process.killProcess(Process.myPid());

                result = true;
            }
        }

        return result;
    }

    /**
     * 获取密钥，用于签名使用
     */
    private void loadEncryptionKey() {
        // Payment setup runs first, then the signature request is sent.
        PayManager.getInstance(this).initPay(this);//各种支付
        JsonCallback jsonCallback = new JsonCallback() {

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccessWithData(JSONObject data, JSONObject header, String msg) {
                if (data != null) {
                    // optString returns "" when the field is absent, so a response without
                    // "signature" overwrites the stored key with an empty string. Errors and null
                    // data leave the old value in place.
                    String signature = data.optString("signature");
                    PreferenceUtils.putString(getBaseContext(), "ENCRYPTED_KEY", signature);
                }

            }

            @Override
            public void onSuccess(JSONObject result, String msg) {
            }
        };
        RequestConfig requestConfig = new RequestConfig().setCallback(jsonCallback);
        HttpManager.getInstance(this).querySignature(requestConfig, true);
    }

    /***
     * Activity注册
     *
     * @param activity
     */
    public static void registerActivity(Activity activity) {
        // ArrayList.add accepts duplicates, and remove drops only the first match, so an activity
        // registered twice stays listed once after its onDestroy.
        activityStack.add(activity);
    }

    /**
     * Activity注销
     *
     * @param activity
     */
    public static void unregisterActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 注销登录
     */
    public static void logout(boolean refreshPage) {
        // View state is saved first. When refreshPage is set, notification 998 and any toast are
        // also cleared before the rest of the session state.
        ViewStateCache.persist(instance);

        if (refreshPage) {
            ((NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(998);
            ToastUtils.cancel();
        }
        //去掉所有延迟执行及线程
        UiUtil.removeCallbacks(null);

        //清空是否需要刷新的标志
        MessageFragment.needRefresh = false;

        instance.sendBroadcast(new Intent("user_logoff"));
        UpdateBubbleManager.reset();
        ChatSender.getInstance().pendingMessageIds.clear();

        //清空埋点
        DataReportManager.getInstance().shutdown();
        DataReportManager.getInstance().start();

        // finish() does not destroy synchronously, so onDestroy's unregisterActivity runs after
        // this loop and the list is not changed while it is iterated. An exception from one
        // activity is swallowed so the rest are still finished.
        for (Activity activity : activityStack) {
            if (activity != null) {
                try {
                    activity.finish();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Null until onCreate assigns it.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //DoNothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //DoNothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        //DoNothing
    }

    /**
     * Trace: with one screen, its resume sees isInForeground false, calls onForeground and sets
     * idle. Opening a second screen resumes it while the flag is true, giving resumed, and the
     * first screen's stop turns that into stopped. Pressing Home then stops the second screen with
     * the state not resumed, so the else branch in onActivityStopped marks the app as in the
     * background.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        AppLogger.e(activity.getComponentName() + " :onActivityResumed...");
        if (!isInForeground) {
            onForeground();
            resumeState = stateIdle;
        } else {
            resumeState = stateResumed;
        }
        isInForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //DoNothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLogger.e(activity.getComponentName() + " :onActivityStopped...");
        // A stop that follows another screen's resume is a switch between screens, not leaving the
        // app, so it only records stopped. Any other stop means no screen of the app is in front
        // any more.
        if (resumeState == stateResumed) {
            resumeState = stateStopped;
        } else {
            AppLogger.e(activity.getComponentName() + " :onActivityStopped2...");
            if (isInForeground) {
                AppLogger.e("进入后台了");
                isInForeground = false;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //DoNothing
    }


    private void onForeground() {
        AppLogger.e("进入前台了");
    }


    private SDKOptions buildSdkOptions() {
        SDKOptions options = new SDKOptions();

        String packageName = "com.hk515.patient";
        // Falls back to the fixed package name if getPackageName throws. IM images, files and logs
        // go to <external storage>/<package>/nim.
        try {
            packageName = getPackageName();
        } catch (Exception e) {
        }
        // 配置保存图片，文件，log等数据的目录
        String sdkPath = Environment.getExternalStorageDirectory() + "/" + packageName + "/nim";
        options.sdkStorageRootPath = sdkPath;

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;

        options.appKey = ChatImManager.getImAppKey();
        options.thumbnailSize = 500;
        // 用户信息提供者
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfoProvider.UserInfo getUserInfo(String account) {
                return null;
            }

            @Override
            public int getDefaultIconResId() {
                return R.drawable.m4;
            }

            @Override
            public Bitmap getTeamIcon(String tid) {
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(String account) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                           SessionTypeEnum sessionType) {
                return null;
            }
        };

        return options;
    }

    // 如果已经存在用户登录信息，返回LoginInfo，否则返回null即可
    private LoginInfo buildLoginInfo() {
        // Returns null when there is no stored user or when either the IM account or the IM token
        // is empty.
        com.hk515.patient.entity.UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo == null ||
                StringUtils.isEmpty(userInfo.getAccid()) ||
                StringUtils.isEmpty(userInfo.getImToken())) {
            return null;
        }
        return new LoginInfo(userInfo.getAccid(), userInfo.getImToken());
    }

    private String getProcessName(Context context) {
        String processName = null;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // Repeats the whole query until an entry with this process's pid gives a non-empty name,
        // so the method never returns null.
        do {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
        } while (TextUtils.isEmpty(processName));
        return processName;
    }
}
