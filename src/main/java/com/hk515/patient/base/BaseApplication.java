/*
 * The Application entry point. In release builds it first checks the app's signature and kills its
 * own process on a mismatch; otherwise it sets up shared utilities and the IM SDK with any saved
 * login, and records main-thread handles. Push, image loading, activity lifecycle callbacks, IM
 * connection and the encryption-key request run only in the process whose name equals the package
 * name. A static list of live activities, fed both by BaseActivity and by the lifecycle callbacks,
 * is what logout finishes. isForeground and lifecycleState together track foreground and
 * background transitions.
 */
package com.hk515.patient.base;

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
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.hk515.patient.R;
import com.hk515.patient.config.AppConfig;
import com.hk515.patient.fragment.MessageFragment;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.im.MessageBroker;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.pay.PayGateway;
import com.hk515.patient.tracking.EventTracker;
import com.hk515.patient.utils.ActivityTracker;
import com.hk515.patient.utils.AppCacheUtils;
import com.hk515.patient.utils.AppInitializer;
import com.hk515.patient.utils.CacheManager;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.SignatureUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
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
    private static BaseApplication instance;
    public static int appFlag;
    private static Thread mainThread;
    private static int mainTid = -1;
    private static Handler mainHandler;
    private static Looper mainLooper;
    /**
     * Filled by addActivity and onActivityCreated and emptied by removeActivity and
     * onActivityDestroyed. A BaseActivity passes through both paths, so it appears twice and is
     * removed once by each path.
     */
    public static ArrayList<Activity> activityStack = new ArrayList<>();
    public static boolean isForeground = false;
    public static boolean isAppReady = false;
    public static boolean isLaunching = false;
    private final int STATE_NONE = 0;
    private final int STATE_FIRST = 1;
    private final int STATE_SECOND = 2;
    /**
     * The value compared with SignatureUtils.getSignatureHash in release builds.
     */
    private final int expectedSignature = -2137514578;
    /**
     * STATE_FIRST means an activity resumed while the app was already in the foreground. The next
     * stop is then treated as the activity being replaced, not as leaving the app.
     */
    private int lifecycleState;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex must be installed before super.attachBaseContext so that classes in secondary
        // dex files can be loaded by everything that runs after it.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        instance = this;
        // In debug builds shouldKillProcess always returns false. When it returns true, the
        // process is being killed and nothing else, including super.onCreate, runs.
        if (!shouldKillProcess()) {
            AppInitializer.getInstance().init(getApplicationContext());
            LogUtils.setEnabled(false);
            // createLoginInfo returns null unless a saved account id and IM token both exist.
            NIMClient.init(this, createLoginInfo(), createSdkOptions());
            mainTid = android.os.Process.myTid();
            mainThread = Thread.currentThread();
            mainHandler = new Handler();
            mainLooper = getMainLooper();
            MobclickAgent.setDebugMode(AppConfig.isDebug);
            super.onCreate();
            // Secondary processes of the app skip everything below.
            if (getProcessName(this).equals(getPackageName())) {
                JPushInterface.setDebugMode(AppConfig.isDebug);
                JPushInterface.init(this);
                initImageLoader();
                ImManager.setup(true);
                ImManager.connect();
            }
        }
    }

    /**
     * 初始化图片加载器
     */
    private void initImageLoader() {
        // Uses 3 worker threads in FIFO order, a 2 MB (2,097,152-byte) LRU memory cache that keeps
        // one size per image, and a 50 MB (52,428,800-byte) disk cache in internal storage with
        // hash-code file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(getFilesDir())).diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(instance)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        ImageLoader.getInstance().init(config);
        Fresco.initialize(this);
        AppCacheUtils.init(getInstance());
        // Registered only here, so foreground tracking through the lifecycle callbacks works only
        // in the main process and only after image-loader setup.
        registerActivityLifecycleCallbacks(this);
        initEncryptionKey();
    }

    /**
     * Returns true right after asking the system to kill this process, so the caller does no
     * further setup.
     */
    private boolean shouldKillProcess() {
        if (!AppConfig.isDebug) {
            if (SignatureUtils.isRepackaged(this)) {
                android.os.Process.killProcess(android.os.Process.myPid());
                return true;
            }
            if (expectedSignature != SignatureUtils.getSignatureHash(this)) {
                android.os.Process.killProcess(android.os.Process.myPid());
                return true;
            }
        }
        return false;
    }

    private void initEncryptionKey() {
        PayGateway.getInstance(this).init(this);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData, JSONObject originalData, String dataVersion) {
                // Stores the response's "signature" field under ENCRYPTED_KEY. optString yields ""
                // if the field is missing. Failure and error are ignored, so any value already in
                // the cache stays in place.
                if (responseData != null) {
                    String key = responseData.optString("signature");
                    CacheManager.getInstance(getBaseContext()).put("ENCRYPTED_KEY", key);
                }
            }

            @Override
            public void onFailure(JSONObject errorData, String status) {

            }

            @Override
            public void onError(String msg) {

            }
        };

        RequestBuilder requestBuilder = new RequestBuilder().setCallback(callback);
        RequestManager.get(this).send(requestBuilder, true);
    }

    /**
     * @param activity 添加到容器中
     */
    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从容器中移除Activity
     */
    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Clears cached user data, then (if asked) cancels notification 998 and any toast. It resets
     * the message prompt flag, broadcasts "user_logoff", clears tracked activities and
     * conversations, and resets then flushes EventTracker. Finally it finishes every non-null
     * activity in activityStack, swallowing exceptions so that one failure does not stop the rest.
     */
    public static void logout(boolean clearNotification) {
        AppCacheUtils.clear(getInstance());
        if (clearNotification) {
            NotificationManager manager = (NotificationManager) getInstance().getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(998);
            ToastUtils.cancel();
        }
        DensityUtils.post((Runnable) null);
        //重置标志
        MessageFragment.showLoginPrompt = false;
        getInstance().sendBroadcast(new Intent("user_logoff"));
        ActivityTracker.clear();
        //清空对话记录
        MessageBroker.getInstance().conversations.clear();
        EventTracker.getInstance().reset();
        EventTracker.getInstance().flush();
        for (Activity activity : activityStack) {
            if (activity != null) {
                try {
                    activity.finish();
                } catch (Exception e) {
                }
            }
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static int getMainTid() {
        return mainTid;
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
        activityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.d(activity.getComponentName() + " :onActivityResumed...");
        // If the app was not already in the foreground, this is a return from the background and
        // the state restarts at STATE_NONE. If it was, another activity took over inside the app,
        // so the state becomes STATE_FIRST.
        if (!isForeground) {
            onEnterForeground();
            lifecycleState = STATE_NONE;
        } else {
            lifecycleState = STATE_FIRST;
        }
        isForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtils.d(activity.getComponentName() + " :onActivityStopped...");
        // Example: A is shown and B is started. B resumes with the app in the foreground
        // (STATE_FIRST), then A stops and the state moves to STATE_SECOND, so the app stays in the
        // foreground. Pressing Home then stops B with the state at STATE_SECOND, which takes the
        // else branch and clears isForeground.
        if (lifecycleState == STATE_FIRST) {
            lifecycleState = STATE_SECOND;
        } else {
            LogUtils.d(activity.getComponentName() + " :onActivityStopped2...");
            if (isForeground) {
                LogUtils.d("进入后台了");
                isForeground = false;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    private void onEnterForeground() {
        LogUtils.d("进入前台了");
    }

    private SDKOptions createSdkOptions() {
        SDKOptions options = new SDKOptions();
        // The path is the external storage root, then the package name, then "nim".
        options.sdkStorageRootPath = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/nim";
        options.preloadAttach = true;
        options.appKey = ImManager.getAppKey();
        options.thumbnailSize = 500;
        // Returns null for user info, team icons, notifier avatars and display names; the only
        // thing it supplies is the default icon resource.
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                return null;
            }

            @Override
            public int getDefaultIconResId() {
                return R.drawable.m4;
            }

            @Override
            public Bitmap getTeamIcon(String s) {
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(String s) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String s, String s1, SessionTypeEnum sessionTypeEnum) {
                return null;
            }
        };
        return options;
    }


    private LoginInfo createLoginInfo() {
        com.hk515.patient.entity.UserInfo info = UserManager.getInstance().getUserInfo();
        if (info != null && !StringUtils.isEmpty(info.getAccid()) && !StringUtils.isEmpty(info.getImToken())) {
            return new LoginInfo(info.getAccid(), info.getImToken());
        }
        return null;
    }

    private String getProcessName(Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for this pid, and repeats the scan until a non-empty name is
        // found, which it then returns.
        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
        }
    }
}
