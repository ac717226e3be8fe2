/*
 * Settings screen that opens each option row's page, wipes local caches and stored data on a
 * background thread, and asks the server whether a newer app version exists. initView binds every
 * row to onClick and runs a silent version check that only toggles the new-version dot. Tapping
 * the check row repeats the check with visible feedback, guarded by isUpgrading until one of the
 * callbacks answers. Upgrade dialogs and the end of cache clearing go through the handler as
 * MSG_UPGRADE or MSG_CLEAR_CACHE, so that UI work runs on the handler's looper. The change-mobile,
 * change-password and feedback pages open only after isLoggedIn passes.
 */
package com.hk515.patient.mine.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.config.AppConfig;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.UpgradeInfo;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.utils.ApkDownloader;
import com.hk515.patient.utils.CacheManager;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.ImageCacheUtil;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.PreferenceUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MineOptionBar;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.WebViewActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private MineOptionBar changePasswordBar;
    private MineOptionBar changeMobileBar;
    private MineOptionBar feedBackBar;
    private MineOptionBar clearCacheBar;
    private MineOptionBar helpCenterBar;
    private MineOptionBar aboutBar;
    private MineOptionBar upgradeBar;
    private RelativeLayout logoutLayout;
    private RelativeLayout checkUpgradeLayout;
    private ImageView newVersionDot;
    private LinearLayout thirdPartLayout;
    /**
     * Set just before a user-started check and cleared by every callback in checkUpgrade, so
     * repeated taps on the check row cannot start a second request while one is pending.
     */
    private boolean isUpgrading;

    private final int MSG_UPGRADE = 1002;
    private final int MSG_CLEAR_CACHE = 1003;
    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to that
     * thread's looper; the cache worker thread posts here to get back onto it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPGRADE:
                    // Only checkUpgrade posts MSG_UPGRADE, and only with an UpgradeInfo whose
                    // server reply said a new version exists and when feedback was requested.
                    if (msg.obj != null) {
                        final UpgradeInfo upgradeInfo = (UpgradeInfo) msg.obj;
                        try {
                            switch (upgradeInfo.getUpgradeMode()) {
                                // Mode 0 offers an upgrade-now and a later button; confirming
                                // starts the download with no completion callback, and the later
                                // button passes null so nothing runs.
                                case 0:
                                    DialogUtils2.setDialogMode(3);
                                    DialogUtils2.ConfirmListener cancelListener = new DialogUtils2.ConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                            ApkDownloader.getInstance().download(SettingActivity.this, upgradeInfo.getApkDownLoadUrl(), null, false);
                                        }
                                    };
                                    DialogUtils2.showConfirmDialog(SettingActivity.this, "检测到新版本", upgradeInfo.getUpgradeMessage(), "马上升级", "下次再说", cancelListener, null, false);
                                    break;
                                // Mode 1 shows a single upgrade button; once the download reports
                                // completion, BaseApplication.logout(false) is called. Any other
                                // mode value shows nothing.
                                case 1:
                                    DialogUtils2.setDialogMode(3);
                                    DialogUtils2.ConfirmListener confirmListener = new DialogUtils2.ConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                            ApkDownloader.DownloadCallback downloadCallback = new ApkDownloader.DownloadCallback() {

                                                @Override
                                                public void onComplete() {
                                                    BaseApplication.logout(false);
                                                }
                                            };
                                            ApkDownloader.getInstance().download(SettingActivity.this, upgradeInfo.getApkDownLoadUrl(), downloadCallback, true);
                                        }
                                    };
                                    DialogUtils2.showSingleButtonDialog(SettingActivity.this, "检测到新版本", upgradeInfo.getUpgradeMessage(), "马上升级", confirmListener, false);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            // A failure while building either dialog is only logged, so the
                            // handler keeps processing later messages.
                            LogUtils.printException(e);
                        }
                    }
                    break;

                // Sent by clearCache's worker after every store has been wiped; closes the loading
                // dialog that clearCache opened and reports completion.
                case MSG_CLEAR_CACHE:
                    DialogUtils.dismissLoading();
                    ToastUtils.show("清理完成");
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.bh);
        setPageCode("SZ1000");
        logoutLayout = (RelativeLayout) findViewById(R.id.s8);
        aboutBar = (MineOptionBar) findViewById(R.id.s2);
        helpCenterBar = (MineOptionBar) findViewById(R.id.s0);
        feedBackBar = (MineOptionBar) findViewById(R.id.rz);
        clearCacheBar = (MineOptionBar) findViewById(R.id.s1);
        changeMobileBar = (MineOptionBar) findViewById(R.id.ry);
        changePasswordBar = (MineOptionBar) findViewById(R.id.rx);
        upgradeBar = (MineOptionBar) findViewById(R.id.s3);
        checkUpgradeLayout = (RelativeLayout) findViewById(R.id.s4);
        newVersionDot = (ImageView) findViewById(R.id.s7);
        titleBar = (TitleBar) findViewById(R.id.ck);
        thirdPartLayout = (LinearLayout) findViewById(R.id.rv);

        // The block is hidden only when the "isThirdPartLog" flag is stored as true; with no
        // stored value the default false keeps it visible.
        if (PreferenceUtils.getBoolean(SettingActivity.this, PreferenceUtils.PREFERENCE_NAME, "isThirdPartLog", false)) {
            thirdPartLayout.setVisibility(View.GONE);
        }

        aboutBar.setOnClickListener(this);
        helpCenterBar.setOnClickListener(this);
        feedBackBar.setOnClickListener(this);
        clearCacheBar.setOnClickListener(this);
        changeMobileBar.setOnClickListener(this);
        changePasswordBar.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        upgradeBar.setOnClickListener(this);
        checkUpgradeLayout.setOnClickListener(this);

        // Silent check: isNeedToast is false, so only newVersionDot changes, and isUpgrading is
        // not set here.
        checkUpgrade(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These three pages need a signed-in user; isLoggedIn sends the user to login
            // otherwise and the page is not opened.
            case R.id.ry:
                if (isLoggedIn()) {
                    IntentUtils.startActivity(SettingActivity.this, ChangeMobilePhoneNumberActivity.class);
                }
                break;
            case R.id.rx:
                if (isLoggedIn()) {
                    IntentUtils.startActivity(SettingActivity.this, ChangePasswordActivity.class);
                }
                break;
            case R.id.rz:
                if (isLoggedIn()) {
                    IntentUtils.startActivity(SettingActivity.this, FeedBackActivity.class);
                }
                break;
            case R.id.s0:
                // Declared in this case but, under switch scoping, also visible uninitialised in
                // later cases, which is why the s2 and s3 branches assign a new Bundle before
                // using it.
                Bundle bundle = new Bundle();
                bundle.putString("title", "帮助中心");
                bundle.putString("pageCode", "BZZX1000");
                bundle.putString("webViewUrl", getString(R.string.kv));
                IntentUtils.startActivityWithBundle(SettingActivity.this, WebViewActivity.class, bundle);
                break;
            case R.id.s1:
                // Wiping starts only after the user confirms; the cancel listener is null, so
                // declining does nothing.
                DialogUtils2.showMessageDialog(this, "清理缓存之后所有的数据将丢失，是否执行清理操作？", "确定", "取消", new DialogUtils2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        clearCache();
                    }
                }, null);
                break;
            case R.id.s2:
                bundle = new Bundle();
                bundle.putString("title", "关于就医宝");
                bundle.putString("pageCode", "GYJYB1000");
                bundle.putString("webViewUrl", getString(R.string.ks));
                IntentUtils.startActivityWithBundle(SettingActivity.this, WebViewActivity.class, bundle);
                break;
            // Same WebViewActivity route as help and about, but no pageCode extra is passed.
            case R.id.s3:
                bundle = new Bundle();
                bundle.putString("title", getString(R.string.eu));
                bundle.putString("webViewUrl", getString(R.string.ku));
                IntentUtils.startActivityWithBundle(SettingActivity.this, WebViewActivity.class, bundle);
                break;
            case R.id.s4:
                // Taps are ignored while a check started here still waits for its response.
                if (!isUpgrading) {
                    isUpgrading = true;
                    checkUpgrade(true);
                }
                break;
            case R.id.s8:
                // The same b3 string is both the confirmation text and the message passed to
                // IntentUtils.logout.
                DialogUtils2.showMessageDialog(this, getString(R.string.b3), "确定", "取消", new DialogUtils2.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        IntentUtils.logout(SettingActivity.this, getString(R.string.b3));
                    }
                }, null);
                break;
        }
    }

    private void clearCache() {
        // The loading dialog stays up until MSG_CLEAR_CACHE reaches the handler; the disk and
        // database work runs on a new thread to keep it off the UI thread.
        DialogUtils.showLoading(this, "请稍后...");
        new Thread(new Runnable() {

            @Override
            public void run() {
                CacheManager cacheManager = CacheManager.getInstance(BaseApplication.getInstance());
                if (cacheManager != null) {
                    cacheManager.clear();
                }
                com.facebook.drawee.a.a.a_2.c().c();

                // 清理数据库
                DbUtils utils = DbUtils.create(SettingActivity.this);
                if (utils != null) {
                    try {
                        // Empties every table class listed in AppConfig.DB_TABLES; a DbException
                        // is only logged, and the image, preference and disk clearing below still
                        // runs.
                        for (Class clazz : AppConfig.DB_TABLES) {
                            utils.deleteAll(clazz);
                        }
                        utils.close();
                    } catch (DbException e) {
                        LogUtils.printException(e);
                    }
                }

                ImageCacheUtil.clearCache(DensityUtils.getAppContext());
                PreferenceUtils.clearAll(DensityUtils.getAppContext());
                ImageLoader.getInstance().clearDiskCache();
                // Posted last, so the completion toast appears only after every step above has
                // returned.
                handler.sendEmptyMessage(MSG_CLEAR_CACHE);
            }
        }).start();
    }

    /**
     * isNeedToast chooses the feedback: true shows a latest-version toast or posts MSG_UPGRADE to
     * open a dialog; false only updates newVersionDot.
     */
    private void checkUpgrade(final boolean isNeedToast) {
        ResponseCallback successCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject header, JSONObject response, String desc) {
                JSONObject data = response.optJSONObject("data");
                // A reply without a "data" object counts as a failure: onFailure is called with
                // the response in the header position and an empty message.
                if (data != null) {
                    UpgradeInfo upgradeInfo = new UpgradeInfo();
                    upgradeInfo.setVersionCode(data.optString("versionCode"));
                    upgradeInfo.setUpgradeMessage(data.optString("updateVersionMessage"));
                    // optInt gives 0 when "upgradeMode" is missing, which selects the two-button
                    // mode 0 path in the handler.
                    upgradeInfo.setUpgradeMode(data.optInt("upgradeMode"));
                    upgradeInfo.setApkDownLoadUrl(data.optString("downLoadUrl"));
                    // optBoolean gives false when "newVersion" is missing, so an incomplete reply
                    // hides the dot and, for a manual check, shows the latest-version toast.
                    upgradeInfo.setIsHasNewVersion(data.optBoolean("newVersion"));
                    if (upgradeInfo.isHasNewVersion()) {
                        newVersionDot.setVisibility(View.VISIBLE);
                        if (isNeedToast) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_UPGRADE;
                            msg.obj = upgradeInfo;
                            msg.sendToTarget();
                        }
                    } else {
                        newVersionDot.setVisibility(View.GONE);
                        if (isNeedToast) {
                            ToastUtils.show("当前已是最新版本");
                        }
                    }
                } else {
                    onFailure(response, "");
                }
                // Reached after both branches; in the no-data branch onFailure has already cleared
                // the flag.
                isUpgrading = false;
            }

            @Override
            public void onFailure(JSONObject header, String errMsg) {
                isUpgrading = false;
            }

            @Override
            public void onError(String errMsg) {
                isUpgrading = false;
            }
        };

        RequestBuilder builder = new RequestBuilder();
        builder.setContext(this)
                .setCallback(successCallback);
        // The request goes through RequestManager, and its outcome arrives through one of the
        // three successCallback methods, each of which releases isUpgrading.
        RequestManager.getInstance(this).checkVersion(builder, false);
    }

    /**
     * Returns true when a current user exists; otherwise it shows a sign-in toast, opens
     * LoginActivity and returns false so the caller skips navigation.
     */
    private boolean isLoggedIn() {
        if (UserManager.getInstance().getCurrentUser() == null) {
            ToastUtils.show("登录后才可继续操作");
            IntentUtils.openActivity(this, LoginActivity.class);
            return false;
        } else {
            return true;
        }
    }
}
