/*
 * Runs the launch screen. It sets up push notifications, notes whether it was opened through the
 * app's own link scheme, loads a view-state cache on a worker thread, shows a previously cached
 * splash advert with a countdown, and fetches the next splash advert and a dialog advert. It also
 * starts analytics, rebinds the push alias once a day and listens for local database-update
 * broadcasts. Moving on after the splash goes through navigateToMain, which opens either the
 * web-jump intent or MainActivity after at least splashDelayMs. The static checkVersion shows an
 * optional or forced upgrade dialog for any activity passed in.
 */
package com.hk515.patient.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivityNew;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.common.StringArrayUtil;
import com.hk515.patient.activity.common.h5.DynamicH5WebViewActivity;
import com.hk515.patient.activity.common.update.UpgradeManager;
import com.hk515.patient.activity.im.Jpush.JpushAliasManager;
import com.hk515.patient.activity.im.base.Vcard;
import com.hk515.patient.activity.im.base.VcardDao;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.DefaultHttpCallback;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.h5.H5SchemeJumpToActivity;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.cache.ViewStateCache;
import com.hk515.patient.common.utils.userrecord.DbUtils;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.entity.AdvInfo;
import com.hk515.patient.entity.AdvertList;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.SwitchInfo;
import com.hk515.patient.entity.UpgradeInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.event.ShowDialogAdEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序初始化页面（程序启动后进入的第一个页面）
 */
public class InitActivity extends BaseActivityNew {

    public static String testEnvMessage = "当前是测试环境";
    public static String formalEnvMessage = "当前是正式环境";
    /**
     * App模式的key
     */
    public static String appModeKey = "app_mode";
    /**
     * 是否在更新数据库数据
     */
    public static boolean databaseUpdating = false;
    /**
     * Set when no update is running or when the finished broadcast arrives. adClickListener ends
     * the countdown early only once this is true, so a click during a database update does not
     * leave early. Being static, it keeps its value for later instances of this activity in the
     * same process.
     */
    private static boolean databaseUpdateFinished = false;

    /**
     * Guards both MainActivity branches of navigateToMain. The database path, the countdown's
     * onFinish and a skip click can each call it, but MainActivity starts only once; the web-jump
     * branch does not check this flag.
     */
    private boolean mainStarted; //是否已启动主页面
    /**
     * Background thread whose Looper backs workerHandler; here it only runs loadViewStateTask off
     * the calling thread.
     */
    private HandlerThread workerThread;
    /**
     * Created only when a cached splash image is actually shown and stays null otherwise, which is
     * why navigateToMain, onDestroy and the failure broadcast check it for null before cancelling.
     */
    private CountDownTimer splashCountDown; //启动页的计时器对象
    private Handler workerHandler;
    /**
     * 是否因为网页Intent跳转的InitActivity
     */
    private boolean webJumpPending = false;

    /**
     * 初始化页面的停留时间
     */
    private long splashDelayMs = 1000;
    /**
     * 启动页面开始时间
     */
    private long dbUpdateStartTime = 0;
    /**
     * 升级之后是否已经进行了db数据更新的标志
     */
    private String upgradeDbKey = "has_upgrade_db";

    /**初始化页的广告ID*/
    private String advertPid;
    /**
     * Sets both the timer length (5 × 1000 = 5000 ms, which also replaces splashDelayMs) and the
     * first label on the close button.
     */
    private final int splashCountdownSeconds = 5; //闪屏倒数5秒

    /**
     * 升级对话框是否显示状态
     */
    public static boolean upgradeDialogShowing = false;

    /**
     * 加载ViewState，耗时操作，开启worker线程
     */
    private Runnable loadViewStateTask = new Runnable() {
        @Override
        public void run() {
            // Runs on workerThread, posted once from startWorkerThread.
            ViewStateCache.load(getApplication());
        }
    };

    @Override
    protected void initView() {
        checkUserInfo();
        MobclickAgent.openActivityDurationTrack(false);
        // The layout has to be set before showSplashAd looks up its views with findViewById.
        setContentView(View.inflate(this, R.layout.aw, null));
        // The splash position id is item 0 of a string array; loadSplashAdvert sends it as
        // advertPid, so it must be read before that call.
        advertPid = StringArrayUtil.getStringArrayItem(getApplicationContext(), 0);

        configurePush();
        // Sets webJumpPending from the scheme of the launch intent's data; navigateToMain reads it
        // to choose its route.
        checkWebJump();
        startWorkerThread();
        // Displays the advert saved on an earlier launch. The advert fetched by the next call is
        // only downloaded into the cache, so it can appear on a later launch at the earliest.
        showSplashAd();
        loadSplashAdvert();
        checkAsyncTaskSupport();
    }

    /**
     * On API level 16 and below, loads AsyncTask by name so its static initialization happens on
     * the calling thread; a missing class is only logged.
     */
    private void checkAsyncTaskSupport() {
        //低版本系统上预先加载 AsyncTask 类
        if (Build.VERSION.SDK_INT <= 16) {
            try {
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                AppLogger.error("Class android.os.AsyncTask not found!!!");
                e.printStackTrace();
            }
        }
    }

    private void startWorkerThread() {
        // The thread name carries the class's simple name, e.g. "activity worker:InitActivity".
        workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        workerHandler.post(loadViewStateTask);
    }

    /**
     * Rebinds the stored user's id when accid or the IM token is missing. When both are present,
     * it rebinds only when BaseApplication.launchFlags equals 11. Nothing happens if no user is
     * stored or the user id is empty.
     */
    private void checkUserInfo() {
        UserInfo ui = LoginManager.getInstance().getUserInfo();
        if (ui != null) {
            if (StringUtils.isEmpty(ui.getAccid()) || StringUtils.isEmpty(ui.getImToken())) {
                if (!StringUtils.isEmpty(ui.getUserID())) {
                    LoginHelper.bindUserId(this, ui.getUserID());
                }
            } else {
                if (BaseApplication.launchFlags == 11 && !StringUtils.isEmpty(ui.getUserID())) {
                    LoginHelper.bindUserId(this, ui.getUserID());
                }
            }
        }
    }

    /**
     * 每天第一次打开应用，强制别名一次
     */
    private void bindPushAliasOncePerDay() {

        // Entry "dates" in the "push" cache holds the days, as yyyy-MM-dd strings, on which the
        // alias bind called back.
        CacheObject cacheObject = CacheManager.getCache(this, "push").getEntry("dates");
        // One key per calendar day, so the check below passes at most once a day after a bind
        // succeeds.
        final String today = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        // No cache yet: bind with argument 4 and start a new set. The set is saved only inside
        // onAliasSet, so if that callback never runs the cache stays empty and the next launch
        // tries again.
        if (cacheObject == null) {
            final HashSet<String> dates = new HashSet<>();
            JpushAliasManager.getInstance().bindAliasWithCallback(4, new JpushAliasManager.AliasCallback() {
                @Override
                public void onAliasSet() {
                    dates.add(today);
                    CacheManager.getCache(InitActivity.this, "push").putEntry("dates", dates);
                }
            });
            return;
        }
        // The cast relies on the entry having been written by this method as a HashSet.
        HashSet<String> dates = (HashSet<String>) cacheObject.getObject();
        // Today already recorded means nothing to do. Otherwise it binds with argument 3 and adds
        // today to the existing set, keeping earlier days.
        if (!dates.contains(today)) {
            JpushAliasManager.getInstance().bindAliasWithCallback(3, new JpushAliasManager.AliasCallback() {
                @Override
                public void onAliasSet() {
                    dates.add(today);
                    CacheManager.getCache(InitActivity.this, "push").putEntry("dates", dates);
                }
            });
        }
    }

    @Override
    public void initData() {
        //启动umeng统计
        try {
            // Reads the analytics key from manifest meta-data. Any failure, including missing
            // metaData, is caught and logged, so launch goes on without analytics.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String appkey =appInfo.metaData.getString("UMENG_APPKEY");
            AppLogger.info("appkey is " + appkey);
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, appkey, ChannelUtil.getUmengChannelValue(this, "acme")));
            MobclickAgent.enableEncrypt(true);
            AppLogger.info("umeng has started");
        } catch (Exception e) {
            AppLogger.error("e:" + e.toString());
            e.printStackTrace();
        }

        ValidationMessages.debug = false;
        // Start of the minimum splash stay. navigateToMain measures elapsed time from here, and
        // the update START broadcast resets it.
        dbUpdateStartTime = System.currentTimeMillis();
        loadDialogAd(); //加载对话框广告
        bindPushAliasOncePerDay();
        // Kept last because it may call navigateToMain right away, after the advert and alias
        // requests are already issued.
        registerDbReceiver();
    }

    /**
     * Registers this notification style with JPush under builder id 1, using a custom status-bar
     * icon, auto-cancel on tap and the default sound.
     */
    public void configurePush() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.j7; //用户自定义的notification状态栏图标
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; //设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND; //设置为铃声
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * Listens on the local broadcast manager for the three database-update actions, then gets the
     * DbUtils instance. If the static databaseUpdating flag is false, skipDbUpdate moves on at
     * once; otherwise navigation waits for the FINISHED broadcast handled in dbUpdateReceiver.
     */
    private void registerDbReceiver() {
        IntentFilter filter = new IntentFilter("INTENT_ACTION_DATABASE_UPDATE_START");
        filter.addAction("INTENT_ACTION_DATABASE_UPDATE_FAILED");
        filter.addAction("INTENT_ACTION_DATABASE_UPDATE_FINISHED");
        LocalBroadcastManager.getInstance(this).registerReceiver(dbUpdateReceiver, filter);
        DbUtils.getInstance(); //预先初始化数据库工具
        if (!databaseUpdating) {
            skipDbUpdate();
        }
    }

    /**
     * Marks the update as done so a skip click may end the countdown, then navigates using the
     * current start time.
     */
    private void skipDbUpdate() {
        databaseUpdateFinished = true;
        navigateToMain(dbUpdateStartTime);
    }

    /**
     * 版本检测
     */
    public static void checkVersion(final Activity activity) {
        HttpManager.getInstance(BaseApplication.getInstance()).prepareRequest("home/queryAppVersionInfo");
        JsonCallback callback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject result, JSONObject obj, String msg) {
                // A dialog appears only when data.newVersion is true. upgradeMode 0 gives an
                // optional prompt, 1 a forced one, and any other value is ignored.
                JSONObject itemObj = obj.optJSONObject("data");
                if (itemObj != null) {
                    final UpgradeInfo info = new UpgradeInfo();
                    String versionCode = itemObj.optString("versionCode");
                    info.setVersionCode(versionCode);
                    info.setUpgradeMessage(itemObj.optString("updateVersionMessage"));
                    info.setUpgradeMode(itemObj.optInt("upgradeMode"));
                    info.setApkDownLoadUrl(itemObj.optString("downLoadUrl"));
                    info.setIsHasNewVersion(itemObj.optBoolean("newVersion"));
                    if (info.isHasNewVersion()) {
                        switch (info.getUpgradeMode()) {
                            // Optional upgrade: confirm downloads the apk in non-forced mode. The
                            // other button saves this versionCode under save_version_name, so
                            // later checks that report the same version (compared
                            // case-insensitively) show nothing.
                            case 0:
                                //提示
                                DialogUtils.setPendingGravity(Gravity.LEFT);
                                DialogUtils.ConfirmCallback sureCallback = new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        upgradeDialogShowing = false;
                                        UpgradeManager.getInstance().startDownload(activity, info.getApkDownLoadUrl(), null, false);
                                    }
                                };
                                DialogUtils.ConfirmCallback cancelCallback = new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        upgradeDialogShowing = false;
                                        PreferenceUtils.putString(activity, "save_version_name", info.getVersionCode());
                                    }
                                };

                                //版本相同，不再提示更新
                                boolean versionSame = PreferenceUtils.getString(activity, "save_version_name", "").equalsIgnoreCase(info.getVersionCode());
                                // The flag becomes true even when versionSame suppresses the
                                // dialog. No callback then clears it, so later checks in the same
                                // process show neither dialog until something resets it.
                                if (!upgradeDialogShowing) {
                                    if (!versionSame) {
                                        DialogUtils.showDialogWithTitle(activity, "检测到新版本", info.getUpgradeMessage(),
                                                "马上升级", "不再提醒", sureCallback, cancelCallback, false);
                                    }
                                    upgradeDialogShowing = true;
                                }
                                break;
                            // Forced upgrade: a single-button dialog. The download runs in forced
                            // mode, and a failure calls BaseApplication.logout(false).
                            case 1:
                                //强制升级
                                DialogUtils.setPendingGravity(Gravity.LEFT);
                                DialogUtils.ConfirmCallback confirmCallback = new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        upgradeDialogShowing = false;
                                        UpgradeManager.DownloadFailListener listener = new UpgradeManager.DownloadFailListener() {
                                            @Override
                                            public void onFailed() {
                                                BaseApplication.logout(false);
                                            }
                                        };
                                        UpgradeManager.getInstance().startDownload(activity, info.getApkDownLoadUrl(), listener, true);
                                    }
                                };
                                if (!upgradeDialogShowing) {
                                    DialogUtils.showTwoButtonDialog(activity, "检测到新版本", info.getUpgradeMessage(),
                                            "马上升级", confirmCallback, false);
                                    upgradeDialogShowing = true;
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }
            }

            @Override
            public void onSuccess(JSONObject result, String msg) {

            }

            @Override
            public void onError(String msg) {

            }
        };
        // The callbacks use the passed activity for dialogs and preferences, so it has to be a
        // live activity when the response arrives.
        RequestConfig config = new RequestConfig();
        config.setActivity(activity).setCallback(callback);
        HttpManager.getInstance(activity).queryAppVersionInfo(config, true);
    }

    /**
     * 请求加载弹出广告
     */
    private void loadDialogAd() {
        // The dialog advert is requested for the located city id with advertType 4.
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", LocationUtil.getLocationCityId(getApplicationContext()));
        params.put("advertType", 4);

        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String msg) {

            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccessWithData(JSONObject result, JSONObject obj, String msg) {
                // Stops when the response lacks a data object. The advert fields below are read
                // from result, not from dataJson.
                JSONObject dataJson = obj.optJSONObject("data");
                if (dataJson == null) {
                    return;
                }

                String advId = result.optString("shadeAdvertisementId");
                // 检查缓存中是否含有已经弹出的广告ID
                CacheObject co = CacheManager.getDefaultCache(getApplicationContext()).getEntry("SHOWED_DIALOG_AD_ID");
                // Ids of dialog adverts already shown are kept in the default cache under
                // SHOWED_DIALOG_AD_ID. On first use an empty set is stored; an entry that is not a
                // HashSet is ignored. This method only reads the set and never adds advId to it.
                if (co == null) {
                    HashSet<String> showedDialogAdSet = new HashSet<>();
                    CacheManager.getDefaultCache(getApplicationContext()).putEntry("SHOWED_DIALOG_AD_ID", showedDialogAdSet);
                } else if (co.getObject() instanceof HashSet) {
                    HashSet<String> showedDialogAdSet = (HashSet<String>) co.getObject();
                    if (showedDialogAdSet.contains(advId)) {
                        // 当前广告已经弹出过
                        return;
                    }
                }

                AdvInfo advInfo = new AdvInfo();
                SwitchInfo switchInfo = new SwitchInfo();
                advInfo.setSwichInfo(switchInfo);
                advInfo.setAdvId(advId);
                advInfo.setImgUrl(result.optString("shadeAdvertisementImageUrl"));
                advInfo.setBtnText(result.optString("buttonText"));
                String linkAddress = result.optString("linkAddress");
                // The link sets the switch type. http or https gives 200 with the title and full
                // URL. The app's own scheme with host platformapi gives /doctorinfo → 211,
                // /hospitalinfo → 212 and /jyb_mine_page → 217; other paths leave the type unset.
                // Any other scheme is only logged. In every case the event is still posted.
                Uri uri = Uri.parse(linkAddress);
                String scheme = uri.getScheme();
                String path = uri.getPath();
                // Uses the authority, so a link carrying a port or user info would not equal
                // platformapi. E.g. a link with host platformapi, path /doctorinfo and query
                // doctorid=7&doctortype=1 gives type 211, extra id "7" and extra data "1".
                String host = uri.getAuthority();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    switchInfo.setSwitchType(200);
                    String advName = result.optString("shadeAdvertisementTitle");
                    switchInfo.setExtraData(advName);
                    switchInfo.setSwitchUrl(uri.toString());
                } else if (InitActivity.this.getString(R.string.ah).equals(scheme)
                        && "platformapi".equals(host)) {
                    if ("/doctorinfo".equals(path)) {
                        switchInfo.setSwitchType(211);
                        switchInfo.setSwitchExtraId(uri.getQueryParameter("doctorid"));
                        switchInfo.setExtraData(uri.getQueryParameter("doctortype"));
                    } else if ("/hospitalinfo".equals(path)) {
                        switchInfo.setSwitchType(212);
                        switchInfo.setSwitchExtraId(uri.getQueryParameter("hospitalid"));
                    } else if ("/jyb_mine_page".equals(path)) {
                        switchInfo.setSwitchType(217);
                    }
                } else {
                    // 不支持的Scheme
                    AppLogger.warn("不支持的 Scheme 类型: " + scheme);
                }
                ShowDialogAdEvent adEvent = new ShowDialogAdEvent(advInfo);
                // Posted sticky, so a subscriber that registers after this post still receives the
                // last event.
                EventBus.getDefault().postSticky(adEvent);
            }
        };

        RequestConfig config = new RequestConfig();
        config.setParams(params).setCallback(jsonCallback);
        HttpManager.getInstance(this).queryShadeAdvertisement(config);
    }

    /**
     * Without a pending web jump, starts MainActivity once the rest of splashDelayMs since
     * dbUpdateStartTime has passed. With the 1000 ms default and 300 ms elapsed, it posts with a
     * 700 ms delay; with 1200 ms elapsed it starts at once. With a web jump, it cancels the
     * countdown and starts the H5 jump intent immediately.
     */
    private void navigateToMain(long dbUpdateStartTime) {
        final Intent webJumpIntent = buildJumpIntent();
        long timeElapsed = System.currentTimeMillis() - dbUpdateStartTime;
        if (!webJumpPending) {   //如果不是因为网页跳转的INtent，则去加载MainActivity
            final Intent intent = new Intent();
            intent.setClass(getApplication(), MainActivity.class);
            if (timeElapsed < splashDelayMs) {
                // A fresh handler on the main looper, so the delayed start runs on the UI thread.
                // Clearing it with null afterwards only affects this handler's own queue.
                final Handler handler = new Handler(getMainLooper());
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (!mainStarted) {
                            mainStarted = true;
                            ActivityNavigator.startIntent(InitActivity.this, intent);
                            handler.removeCallbacksAndMessages(null);
                        }

                    }
                };
                handler.postDelayed(r, splashDelayMs - timeElapsed);
            } else {
                if (!mainStarted) {
                    mainStarted = true;
                    ActivityNavigator.startIntent(InitActivity.this, intent);
                }
            }
        } else {
            if (splashCountDown != null) {
                splashCountDown.cancel();
            }
            ActivityNavigator.startIntent(InitActivity.this, webJumpIntent);
        }


    }


    /**
     * 跳转外部网页
     */
    private Intent buildJumpIntent() {
        // Built from the current intent, which onNewIntent replaces.
        Intent intent = H5SchemeJumpToActivity.getWebJumpIntent(getIntent());
        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For key code 4 it returns false without calling super, so the activity's default
        // handling of that key is skipped; every other key goes to super.
        return 4 == keyCode ? false : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so checkWebJump reads the new link rather than the launch
        // intent.
        setIntent(intent);
        checkWebJump();
    }

    public void checkWebJump() {
        Intent intent = getIntent();
        Uri webLink = intent.getData();
        // Compares the link scheme with the app's own scheme string. The flag is only ever set to
        // true, so once such a link arrives, every later navigateToMain takes the web-jump route.
        if (webLink != null && getString(R.string.ah).equals(webLink.getScheme())) {
            //由本应用的Scheme唤起时，标记需要跳转网页
            webJumpPending = true;

        }
    }

    /**
     * 确保Vcard存在，若不存在，则新建
     *
     * @param userInfo
     */
    private void ensureVcard(UserInfo userInfo) {
        // Looks up the user's own card, keyed by the user id twice, and writes one from the login
        // profile only when none exists, so an existing card is left as is.
        if (VcardDao.queryVcard(userInfo.getUserID(), userInfo.getUserID()) == null) {
            VcardDao.updateVcard(new Vcard(userInfo.getUserID(), userInfo.getUserID(), userInfo.getPatientChatId(),
                    userInfo.getRealUserName(), userInfo.getAvatarUrl(), userInfo.getAge(), userInfo.getSex(),
                    2, ""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled timer never calls onFinish, so no navigation starts from a destroyed
        // activity; the unregister below pairs with registerDbReceiver.
        if (splashCountDown != null) {
            splashCountDown.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dbUpdateReceiver);
    }

    /**
     * 闪屏窗口
     */
    private void showSplashAd() {
        // The cached advert is shown only if every step holds: a JSON string is stored and parses,
        // it is not expired, the file named by the MD5 hex of its image URL exists in the cache
        // dir, and it decodes to a bitmap. Otherwise the default view stays and splashDelayMs
        // remains 1000.
        ImageView dialogLayout = (ImageView) findViewById(R.id.a6m);
        ImageView adLayout = (ImageView) findViewById(R.id.a6n);
        ImageView defaultLayout = (ImageView) findViewById(R.id.a6p);
        Button adClose = (Button) findViewById(R.id.a6o);

        String cacheAdBody = PreferenceUtils.getString(getApplicationContext(), "SPLASH_SCREEN_CACHE_KEY", "");
        if (StringUtils.isNotEmpty(cacheAdBody)) {
            AdvertList advert;
            try {
                advert = GetEntity.getAdvertListFromJson(new JSONObject(cacheAdBody));
            } catch (Exception e) {
                // Unparseable cached JSON is left in place and no advert is shown.
                return;
            }
            if (!DateUtils.isExpired(advert.getExpiredTime())) {
                String imgCacheDir = getCacheDir().getAbsolutePath();
                // Same MD5-of-URL file naming that loadSplashAdvert and clearSplashCache use, so
                // all three have to stay in step.
                String fileName = Hashing.md5().hashString(advert.getAdvertImgUrl(), Charset.defaultCharset()).toString();
                File file = new File(imgCacheDir, fileName);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory
                            .decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        defaultLayout.setVisibility(View.GONE);
                        adLayout.setVisibility(View.VISIBLE);
                        DataReportManager.getInstance().reportAction("QD100011");
                        dialogLayout.setImageBitmap(bitmap);

                        adClose.setOnClickListener(adClickListener);
                        dialogLayout.setOnClickListener(adClickListener);
                        // The tag carries the advert to adClickListener, which opens its link;
                        // only the image view gets a tag.
                        dialogLayout.setTag(advert);

                        // Raises the minimum stay from 1000 ms to 5000 ms, so a navigateToMain
                        // that reads the field later waits for the advert.
                        splashDelayMs = 1000*splashCountdownSeconds;//闪屏时间5s
                        adClose.setText(String.format(getString(R.string.p1),splashCountdownSeconds));
                        // Ticks once per second, and the label shows whole seconds left, e.g. 3999
                        // ms shows 3. onFinish navigates using dbUpdateStartTime, then sets the
                        // label to 0.
                        splashCountDown = new CountDownTimer(splashDelayMs, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                adClose.setText(String.format(getString(R.string.p1), (int) (millisUntilFinished/1000)));
                            }

                            @Override
                            public void onFinish() {
                                navigateToMain(dbUpdateStartTime);
                                adClose.setText(String.format(getString(R.string.p1), 0));
                            }
                        }.start();
                        adClose.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Expired advert: only its image file is deleted here, and the stored JSON stays
                // until a new advert replaces it.
                clearSplashCache();
            }
        }

    }

    /**
     * 加载广告
     */
    private void loadSplashAdvert() {
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccessWithData(JSONObject result, JSONObject obj, String msg) {
                // A new advert replaces the old one. The old image file is deleted, the JSON is
                // saved, and the image is downloaded silently into the cache dir under the MD5 hex
                // of its URL, ready for showSplashAd on a later launch.
                JSONObject advert = GetEntity.getSplashScreenJson(obj);
                if (advert != null) {
                    AdvertList ads = GetEntity.getAdvertListFromJson(advert);
                    // Has to run before putString, because it finds the old file through the JSON
                    // still stored in preferences. It runs even when ads is null, leaving the old
                    // JSON with no image file.
                    clearSplashCache();
                    if (ads != null) {
                        PreferenceUtils.putString(getApplicationContext(), "SPLASH_SCREEN_CACHE_KEY", advert.toString());
                        HashCode imgHashCode = Hashing.md5().hashString(ads.getAdvertImgUrl(), Charset.defaultCharset());
                        DefaultHttpCallback callback = new DefaultHttpCallback(getCacheDir().getAbsolutePath(), imgHashCode.toString());
                        RequestConfig config = new RequestConfig();
                        config.setUrl(ads.getAdvertImgUrl()).setActivity(InitActivity.this).setListener(callback);
                        config.setCacheEnabled(true);
                        HttpManager.getInstance(getApplicationContext()).postSilently(config);
                    }
                }
            }
        };

        // Request body is an array with one object holding position id, city id and channel. If a
        // put throws, the error is logged and the array stays empty.
        JSONObject json = new JSONObject();
        JSONArray adverts = new JSONArray();
        try {
            json.put("advertPid", advertPid);
            json.put("cityId", LocationUtil.getLocationCityId(getApplicationContext()));
            json.put("sourceType", ChannelUtil.getChannel(getApplicationContext()));
            adverts.put(json);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("advert", adverts);

        RequestConfig config = new RequestConfig();
        config.setActivity(this).setParams(params).setCallback(callback);
        HttpManager.getInstance(this).queryAdvertListByPosition(config);
    }

    /**
     * 清除闪屏页的缓存信息
     */
    private boolean clearSplashCache() {
        // Returns true when nothing is cached or the old image was deleted. Returns false when the
        // delete fails, including when the file is already gone, or when the cached JSON cannot be
        // parsed. The shown callers ignore the result.
        String imgCacheDir = getCacheDir().getAbsolutePath();
        String cacheAdvert = PreferenceUtils.getString(getApplicationContext(), "SPLASH_SCREEN_CACHE_KEY", "");
        if (StringUtils.isNotEmpty(cacheAdvert)) {
            try {
                AdvertList oldAdvert = GetEntity.getAdvertListFromJson(new JSONObject(cacheAdvert));

                HashCode oldHashCode = Hashing.md5().hashString(oldAdvert.getAdvertImgUrl(), Charset.defaultCharset());
                File oldFile = new File(imgCacheDir, oldHashCode.toString());
                if (!oldFile.delete()) {
                    AppLogger.warn("删除闪屏缓存失败");
                    return false;
                }
            } catch (Exception e) {
                AppLogger.warn("删除闪屏缓存出错");
                return false;
            }
        }
        return true;
    }


    private View.OnClickListener adClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports a different action for the image and for the close button.
            switch (v.getId()) {
                case R.id.a6m: {
                    DataReportManager.getInstance().reportAction("QD100013");
                }
                break;
                case R.id.a6o: {
                    DataReportManager.getInstance().reportAction("QD100012");
                }
                break;
            }
            // Only once the database is ready: the delay drops to 0 and onFinish is called
            // directly, which runs navigateToMain at once, and cancel then stops the timer. During
            // an update, a click only reports the action and, for the image, opens the link.
            if (databaseUpdateFinished) {
                splashDelayMs = 0;
                splashCountDown.onFinish();
                splashCountDown.cancel();
            }

            // Only the image view has a tag, so the close button never opens a link. The image
            // opens the advert URL in DynamicH5WebViewActivity with its share settings; an empty
            // URL opens nothing.
            if (v.getTag() != null) {
                AdvertList advInfo = (AdvertList) v.getTag();
                final Bundle args = new Bundle();
                String url = advInfo.getLinkUrl();
                if (!StringUtils.isEmpty(url)) {
                    args.putString("url", url);
                    args.putBoolean("showSharIcon", advInfo.isShare());
                    args.putString("sharTitle", advInfo.getShareTitle());
                    args.putString("shareImageUrl", advInfo.getShareImgUrl());
                    args.putString("shareSummary", advInfo.getShareContent());
                    ActivityNavigator.start(InitActivity.this, DynamicH5WebViewActivity.class, args);
                }
            }
        }
    };

    /**
     * 接受数据库升级的广播
     */
    private BroadcastReceiver dbUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Resets the start time so the minimum splash stay counts from the start of the
            // update, while a loading view is shown.
            if ("INTENT_ACTION_DATABASE_UPDATE_START".equals(action)) { //数据库升级开始
                StatusViewUtils.showLoading(InitActivity.this, "正在加载中...");
                dbUpdateStartTime = System.currentTimeMillis();
            } else if ("INTENT_ACTION_DATABASE_UPDATE_FAILED".equals(action)) {
                // Failure ends the launch: the countdown is cancelled and the activity finishes
                // without navigating.
                databaseUpdating = false;
                ToastUtils.show("数据迁移失败");
                if (splashCountDown != null) {
                    splashCountDown.cancel();
                }
                finish();
            } else if ("INTENT_ACTION_DATABASE_UPDATE_FINISHED".equals(action)) { //数据库升级结束
                // Success marks the update done, makes sure a logged-in user has a card and
                // refreshes login, then navigates.
                databaseUpdating = false;
                databaseUpdateFinished = true;
                UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    ensureVcard(userInfo);
                    LoginHelper.refreshLogin(InitActivity.this);
                }
                navigateToMain(dbUpdateStartTime);
            }
        }
    };
}
