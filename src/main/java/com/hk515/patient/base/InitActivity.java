/*
 * Runs the app's startup screen. initView logs in any stored user, sizes the splash image, sets
 * the push notification style, reads any deep-link URI into fields and starts a worker thread for
 * cache setup. initData starts analytics, records startTime, requests a dialog advert that is
 * posted as a sticky event, records today's date and then checks for a database upgrade.
 * Navigation to MainActivity is held until the splash has shown for at least splashDelayMs from
 * startTime; during a migration it waits for the FINISHED broadcast. buildMainIntent carries the
 * parsed deep-link fields to MainActivity. The static checkAppUpgrade queries version info and
 * shows optional or forced upgrade dialogs, guarded by the shared upgradeDialogShown flag.
 */
package com.hk515.patient.base;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.hk515.patient.R;
import com.hk515.patient.config.AppConfig;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.AdvInfo;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.SwitchInfo;
import com.hk515.patient.entity.UpgradeInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.event.ShowDialogAdEvent;
import com.hk515.patient.im.Vcard;
import com.hk515.patient.im.VcardManager;
import com.hk515.patient.utils.ApkDownloader;
import com.hk515.patient.utils.AppCacheUtils;
import com.hk515.patient.utils.ActivityUtil;
import com.hk515.patient.utils.CacheManager;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DateUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.LoginUtil;
import com.hk515.patient.utils.PreferenceUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.TabManager;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.utils.database.DatabaseManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述: app初始化页面
 */
public class InitActivity extends BaseActivityNew {
    /**
     * 测试环境提示
     */
    public static String testEnvMessage = "当前是测试环境";
    /**
     * 正式环境提示
     */
    public static String prodEnvMessage = "当前是正式环境";
    /**
     * 存储app环境的key
     */
    public static String appModeKey = "app_mode";
    /**
     * 是否正在进行数据库数据迁移
     */
    public static boolean dataMigrating = false;

    /** 是否是从网页跳转过来的 */
    private boolean isWebJump = false;
    /** 跳转的类型 */
    private int schemeType;

    /** 医生id */
    private String doctorId;
    /** 医生类型 */
    private int doctorType;
    /** 医院id */
    private String hospitalId;

    /**
     * 延时启动展示的时间
     */
    private final int splashDelayMs = 3 * 1000;
    /**
     * 启动activity的开始时间
     */
    private long startTime = 0;

    /**
     * 缓存数据库是否已经升级的key
     */
    private String upgradeDbKey = "has_upgrade_db";

    public InitActivity() {
    }

    @Override
    protected void initView() {
        //登录用户
        loginUser();
        // Turns off the analytics library's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        //界面展示
        View view = View.inflate(this, R.layout.aw, null);
        // The image is resized before setContentView, using the current display metrics.
        adjustSplashImage(view);
        setContentView(view);

        // 极光推送初始化
        initJPush();
        // 解析网页跳转参数
        parseWebJumpUri();
        // Cache setup runs on a background looper instead of the UI thread.
        startWorkerThread();
    }

    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Each call creates a new named HandlerThread and posts initTask to its looper, so the task
     * runs once per call, in order on that thread.
     */
    private void startWorkerThread() {
        workerThread = new HandlerThread("activity worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        workerHandler.post(initTask);
    }

    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            AppCacheUtils.init(getApplication());

            //低版本系统上预先加载 AsyncTask 类
            if (Build.VERSION.SDK_INT <= 16) {
                try {
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                    LogUtils.error("Class android.os.AsyncTask not found!!!");
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * With no stored user nothing happens. If both accid and imToken are present, login runs only
     * when appFlag is 11 and userID is non-empty. If either is empty, login runs whenever userID
     * is non-empty.
     */
    private void loginUser() {
        //用户有登录信息时进行登录
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (!(StringUtils.isEmpty(currentUser.getAccid()) || StringUtils.isEmpty(currentUser.getImToken()))) {
                // 用户存在accid和imToken时，只在指定的应用标识下登录
                if (BaseApplication.appFlag == 11 && !StringUtils.isEmpty(currentUser.getUserID())) {
                    LoginUtil.login(this, currentUser.getUserID());
                }
            } else if (!StringUtils.isEmpty(currentUser.getUserID())) {
                // 用户不存在accid或imToken时直接登录
                LoginUtil.login(this, currentUser.getUserID());
            }
        }
    }

    /**
     * Keeps a set of "yyyy-MM-dd" strings under key "dates" in the "push" cache. The first run
     * creates the set with today, and later runs add today only if it is absent. The write happens
     * inside the callback given to TabManager.runTask, so its timing depends on that task.
     */
    private void recordPushDates() {
        CacheObject cache = CacheManager.forName(this, "push").getCache("dates");
        final String dateStr = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
        if (cache == null) {
            // 还没有记录过日期时，创建新的记录
            final HashSet<String> dates = new HashSet<>();
            TabManager.getInstance().runTask(4, new TabManager.TaskCallback() {
                @Override
                public void execute() {
                    dates.add(dateStr);
                    CacheManager.forName(InitActivity.this, "push").putCache("dates", dates);
                }
            });
        } else {
            // The cast assumes the cached object is a HashSet<String>; any other stored type
            // throws ClassCastException here.
            final HashSet<String> dates = (HashSet<String>) cache.getObject();
            if (!dates.contains(dateStr)) {
                // 今天还没有记录时，追加今天的日期
                TabManager.getInstance().runTask(3, new TabManager.TaskCallback() {
                    @Override
                    public void execute() {
                        dates.add(dateStr);
                        CacheManager.forName(InitActivity.this, "push").putCache("dates", dates);
                    }
                });
            }
        }
    }

    @Override
    public void initData() {
        //渠道号配置
        try {
            // If UMENG_APPKEY meta-data is missing or reading it fails, the exception is caught
            // and logged, so startup continues without analytics.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String appKey = info.metaData.getString("UMENG_APPKEY");
            LogUtils.info("appkey is " + appKey);
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, appKey, ActivityUtil.getChannel(this, "samplechannel")));
            MobclickAgent.enableEncrypt(true);
            LogUtils.info("umeng has started");
        } catch (Exception e) {
            LogUtils.error("e:" + e.toString());
            e.printStackTrace();
        }
        AppConfig.initFlag = false;

        // The splash-duration baseline used by navigateWithDelay; the migration START broadcast
        // overwrites it.
        startTime = System.currentTimeMillis();

        // 加载阴影弹窗广告
        loadShadeAd();
        recordPushDates();

        //注册数据库升级广播，没有在迁移数据时直接跳转主页面
        registerDbReceiver();
    }


    //极光推送上传消息策略设置
    public void initJPush() {
        // Registers notification builder id 1, which uses this status-bar icon, closes the
        // notification when tapped and plays the default sound.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.j7;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声提醒
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * The receiver is registered before DatabaseManager.checkUpgrade so the START, FAILED and
     * FINISHED broadcasts it triggers reach this activity. dataMigrating is read after the check;
     * when it is true, navigation is left to the FINISHED broadcast.
     */
    private void registerDbReceiver() {
        IntentFilter filter = new IntentFilter("INTENT_ACTION_DATABASE_UPDATE_START");
        filter.addAction("INTENT_ACTION_DATABASE_UPDATE_FAILED");
        filter.addAction("INTENT_ACTION_DATABASE_UPDATE_FINISHED");
        LocalBroadcastManager.getInstance(this).registerReceiver(dbUpdateReceiver, filter);
        DatabaseManager.checkUpgrade();

        if (!dataMigrating) {
            //判断启动逻辑
            scheduleNavigation();
        }
    }

    private void scheduleNavigation() {
        navigateWithDelay(startTime);
    }

    /**
     * START shows a loading dialog and restarts the splash timer. FAILED clears the migration
     * flag, shows a toast and closes the activity without navigating. FINISHED clears the flag,
     * makes sure the current user has a Vcard, logs in again and navigates.
     */
    private BroadcastReceiver dbUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("INTENT_ACTION_DATABASE_UPDATE_START".equals(action)) {
                DialogUtils.showLoading(InitActivity.this, "正在加载中...");
                // Resetting startTime makes the minimum splash time count from the start of the
                // migration.
                startTime = System.currentTimeMillis();
            } else if ("INTENT_ACTION_DATABASE_UPDATE_FAILED".equals(action)) {
                dataMigrating = false;
                ToastUtils.show("数据迁移失败");
                InitActivity.this.finish();
            } else if ("INTENT_ACTION_DATABASE_UPDATE_FINISHED".equals(action)) {
                dataMigrating = false;
                UserInfo currentUser = UserManager.getInstance().getCurrentUser();
                if (currentUser != null) {
                    ensureVcard(currentUser);
                    LoginUtil.relogin(InitActivity.this);
                }

                // After a finished migration the delay is measured from the START broadcast time,
                // so a migration longer than splashDelayMs navigates at once.
                navigateWithDelay(startTime);
            }
        }
    };

    /**
     * 是否已经弹出升级提示框
     */
    public static boolean upgradeDialogShown = false;

    /**
     * Sends a version query for the given activity. On success with "newVersion" true, upgradeMode
     * 0 shows an optional dialog and upgradeMode 1 shows a forced one; any other mode, a missing
     * "data" object, or a failure or error callback shows nothing. The static upgradeDialogShown
     * flag keeps repeated calls from stacking dialogs until a button resets it.
     */
    public static void checkAppUpgrade(final Activity activity) {
        //检查app是否要升级
        RequestManager requestManager = RequestManager.getInstance(BaseApplication.getInstance());
        requestManager.setUrl("home/queryAppVersionInfo");
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject urlParams, JSONObject result, String totalCount) {
                JSONObject info = result.optJSONObject("data");
                if (info != null) {
                    final UpgradeInfo upgrade = new UpgradeInfo();
                    upgrade.setVersionCode(info.optString("versionCode"));
                    upgrade.setUpgradeMessage(info.optString("updateVersionMessage"));
                    upgrade.setUpgradeMode(info.optInt("upgradeMode"));
                    upgrade.setApkDownLoadUrl(info.optString("downLoadUrl"));
                    upgrade.setIsHasNewVersion(info.optBoolean("newVersion"));
                    if (upgrade.isHasNewVersion()) {
                        switch (upgrade.getUpgradeMode()) {
                            case 0: {
                                // 可选升级
                                DialogUtils2.setWindowStyle(3);
                                DialogUtils2.ConfirmListener onConfirm = new DialogUtils2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Clearing the flag lets a later check show a dialog
                                        // again.
                                        upgradeDialogShown = false;
                                        ApkDownloader.getInstance().download(activity, upgrade.getApkDownLoadUrl(), null, false);
                                    }
                                };
                                DialogUtils2.ConfirmListener onCancel = new DialogUtils2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Stores this versionCode as the dismissed version, so
                                        // later checks for the same version skip the optional
                                        // dialog.
                                        upgradeDialogShown = false;
                                        PreferenceUtils.putString(activity, SAVE_VERSION_NAME, upgrade.getVersionCode());
                                    }
                                };
                                // Compares the dismissed version with the server versionCode,
                                // ignoring case. Before any dismissal the stored default "" makes
                                // this false unless versionCode is also "".
                                boolean isSameVersion = PreferenceUtils.getString(activity, SAVE_VERSION_NAME, "").equalsIgnoreCase(upgrade.getVersionCode());
                                // 已经选择过不再提醒的版本不弹窗
                                if (!upgradeDialogShown) {
                                    if (!isSameVersion) {
                                        DialogUtils2.showConfirmCancelDialog(activity, "检测到新版本", upgrade.getUpgradeMessage(), "马上升级", "不再提醒",
                                                onConfirm, onCancel, false);
                                    }
                                    // The flag is set even when the dialog was skipped for a
                                    // dismissed version. No button then clears it, so later
                                    // optional checks show nothing.
                                    upgradeDialogShown = true;
                                }
                                break;
                            }
                            case 1: {
                                // 强制升级
                                DialogUtils2.setWindowStyle(3);

                                DialogUtils2.ConfirmListener listener = new DialogUtils2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        upgradeDialogShown = false;
                                        ApkDownloader.DownloadCallback callback = new ApkDownloader.DownloadCallback() {
                                            @Override
                                            public void onComplete() {
                                                // Once the forced-upgrade download completes, the
                                                // user is logged out through
                                                // BaseApplication.logout(false).
                                                BaseApplication.logout(false);
                                            }
                                        };
                                        ApkDownloader.getInstance().download(activity, upgrade.getApkDownLoadUrl(), callback, true);
                                    }
                                };
                                if (!upgradeDialogShown) {
                                    DialogUtils2.showConfirmDialog(activity, "检测到新版本", upgrade.getUpgradeMessage(), "马上升级", listener, false);
                                    upgradeDialogShown = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(JSONObject response, String desc) {
            }

            @Override
            public void onError(String code) {
            }
        };

        RequestBuilder builder = new RequestBuilder();
        builder.setActivity(activity).setCallback(callback);
        RequestManager.getInstance(activity).queryAppVersion(builder, true);
    }

    /**
     * Preference key holding the versionCode the user chose not to be reminded about again.
     */
    private static final String SAVE_VERSION_NAME = "save_version_name";

    /**
     * 加载阴影弹窗广告
     */
    private void loadShadeAd() {

        Map<String, Object> urlParmas = new HashMap<>();
        urlParmas.put("cityId", CityUtils.getCityId(getApplicationContext()));
        urlParmas.put("advertType", 4);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject urlParams, JSONObject result, String totalCount) {

                JSONObject dataObject = result.optJSONObject("data");
                if (dataObject != null) {

                    // Ad fields are read from dataObject.
                    String advId = dataObject.optString("shadeAdvertisementId");

                    CacheObject cacheObject = CacheManager.getDefault(getApplicationContext()).getCache("SHOWED_DIALOG_AD_ID");
                    // On first use an empty id set is stored, and the advert is shown.
                    if (cacheObject == null) {
                        HashSet<String> shownIds = new HashSet<>();
                        CacheManager.getDefault(getApplicationContext()).putCache("SHOWED_DIALOG_AD_ID", shownIds);
                    } else {
                        // A cached value that is not a HashSet is ignored, and the advert is still
                        // shown.
                        if (cacheObject.getObject() instanceof HashSet<?>) {
                            if (((HashSet<String>) cacheObject.getObject()).contains(advId)) {
                                return;
                            }
                        }
                    }

                    AdvInfo imgInfo = new AdvInfo();
                    SwitchInfo info = new SwitchInfo();
                    imgInfo.setSwichInfo(info);
                    imgInfo.setAdvId(advId);
                    imgInfo.setImgUrl(dataObject.optString("shadeAdvertisementImageUrl"));
                    imgInfo.setBtnText(dataObject.optString("buttonText"));

                    // http 和 https 链接用网页打开；应用自身的 scheme 跳转到对应的页面
                    String linkAddress = dataObject.optString("linkAddress");
                    // A missing linkAddress gives "" and a null scheme, which falls through to the
                    // unsupported branch. The event is still posted, with no switch type set.
                    Uri uri = Uri.parse(linkAddress);
                    String scheme = uri.getScheme();
                    // path holds the URI path, for example "/doctorinfo"; paramsAuth holds the
                    // authority, "platformapi".
                    String path = uri.getPath();
                    String paramsAuth = uri.getAuthority();
                    // http and https links get switch type 200, with the advert title and the full
                    // URL.
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        info.setSwitchType(200);
                        info.setExtraData(dataObject.optString("shadeAdvertisementTitle"));
                        info.setSwitchUrl(uri.toString());
                    } else if (getString(R.string.ah).equals(scheme) && "platformapi".equals(paramsAuth)) {
                        if ("/doctorinfo".equals(path)) {
                            //医生主页
                            info.setSwitchType(211);
                            info.setSwitchExtraId(uri.getQueryParameter("doctorid"));
                            info.setExtraData(uri.getQueryParameter("doctortype"));

                        } else if ("/hospitalinfo".equals(path)) {
                            //医院主页
                            info.setSwitchType(212);
                            info.setSwitchExtraId(uri.getQueryParameter("hospitalid"));

                        } else if ("/jyb_mine_page".equals(path)) {
                            //跳转到个人页面
                            info.setSwitchType(217);
                        }

                    } else {
                        LogUtils.debug("不支持的 Scheme 类型: " + scheme);
                    }

                    ShowDialogAdEvent event = new ShowDialogAdEvent(imgInfo);
                    // A sticky post lets a subscriber registered later, such as the next screen,
                    // still receive the advert.
                    EventBus.getDefault().postSticky(event);
                }
            }

            @Override
            public void onFailure(JSONObject response, String desc) {
            }

            @Override
            public void onError(String code) {
            }
        };

        RequestBuilder builder = new RequestBuilder();
        builder.setParams(urlParmas).setCallback(callback);
        RequestManager requestManager = RequestManager.getInstance(this);
        requestManager.queryShadeAdvert(builder);
    }

    /**
     * 延时执行，为了至少展示一段时间的引导界面
     *
     * @param start 开始展示引导界面的时间
     */
    private void navigateWithDelay(long start) {
        //在启动过程中，延迟引导界面
        long now = System.currentTimeMillis();
        // Example: if 1200 ms have passed since start, MainActivity starts after 3000 − 1200 =
        // 1800 ms. At 3000 ms or more it starts at once.
        if (now - start < splashDelayMs) {
            long delayTimeMs = splashDelayMs - (now - start);
            IntentUtils.startActivityDelayed(this, buildMainIntent(), delayTimeMs);
        } else {
            IntentUtils.startActivity(this, buildMainIntent());
        }
    }

    private Intent buildMainIntent() {
        Intent intent;
        // A home-page deep link (schemeType 3) only selects tab index 0. Every other case passes
        // all deep-link fields, which default to false, 0 and null when no URI was parsed.
        if (schemeType == 3) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("EXTRA_INDEX", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isWebJump", isWebJump);
            bundle.putInt("SCHEME_TYPE", schemeType);
            bundle.putString("doctorId", doctorId);
            bundle.putInt("doctorType", doctorType);
            bundle.putString("hospitalId", hospitalId);
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * 根据屏幕宽高，修改Splash Image Size
     */
    private void adjustSplashImage(View view) {
        // Width is the screen width. Height is rebuilt from the height/width ratio and rounded.
        // Example: 1080×1920 gives f ≈ 1.7778, f×1080 = 1920, and (int)(1920 + 0.5) = 1920.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 屏幕宽向像素
        int screenHeight = dm.heightPixels;
        ImageView ivSplash = (ImageView) view.findViewById(R.id.n0);
        Float f = (float) screenHeight / screenWidth;
        screenHeight = (int) (f * screenWidth);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight + 0.5f));
        ivSplash.setLayoutParams(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without calling super, so the default back handling is not started
        // here and the splash stays up.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes parseWebJumpUri read the new URI instead of the one
        // that launched the activity.
        setIntent(intent);
        parseWebJumpUri();
    }

    /**
     * Acts only when the URI scheme equals the R.string.ah resource. It then matches the full
     * string by prefix: doctor page sets schemeType 2, hospital page sets 1 and home page sets 3.
     * A matching scheme with another path sets isWebJump but keeps schemeType. Fields are not
     * cleared first, so values from an earlier URI remain.
     */
    public void parseWebJumpUri() {
        Uri uri = this.getIntent().getData();
        LogUtils.error("webJump");
        if (uri != null) {
            String uriStr = uri.toString();
            LogUtils.error("uri:" + uri.toString());
            LogUtils.error("host:" + uri.getHost());
            if (this.getString(R.string.ah).equals(uri.getScheme())) {
                isWebJump = true;

                if (uriStr.startsWith("sampleapp://platformapi/doctorinfo?")) {
                    // 医生详情页
                    schemeType = 2;
                    doctorId = uri.getQueryParameter("doctorid");
                    try {
                        // A missing or non-numeric doctortype throws, is caught, and leaves
                        // doctorType at its previous value, 0 by default.
                        doctorType = Integer.parseInt(uri.getQueryParameter("doctortype"));
                    } catch (Exception e) {
                        LogUtils.error("doctorType is not a number");
                    }
                    LogUtils.error("doctorId:" + doctorId);
                } else if (uriStr.startsWith("sampleapp://platformapi/hospitalinfo?")) {
                    // 医院主页
                    schemeType = 1;
                    hospitalId = uri.getQueryParameter("hospitalid");
                    LogUtils.error("hospitalId:" + hospitalId);
                } else if (uriStr.startsWith("sampleapp://platformapi/redirectToHomePage")) {
                    // 跳转到首页
                    schemeType = 3;
                }
            }
        }
    }

    /**
     * 当前用户没有Vcard时，创建并保存
     *
     * @param currentUser 当前用户
     */
    private void ensureVcard(UserInfo currentUser) {

        // The user's own card is looked up with userID in both arguments. If none exists, a card
        // is built from the profile with the fixed values 2 and "" and then saved.
        Vcard myCard = VcardManager.getVcard(currentUser.getUserID(), currentUser.getUserID());

        if (myCard == null) {
            myCard = new Vcard(currentUser.getUserID(), currentUser.getUserID(), currentUser.getPatientChatId(), currentUser.getRealUserName(), currentUser.getAvatarUrl(), currentUser.getAge(), currentUser.getSex(), 2, "");
            VcardManager.saveVcard(myCard);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in registerDbReceiver, so broadcasts are not delivered to
        // a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dbUpdateReceiver);
    }
}
