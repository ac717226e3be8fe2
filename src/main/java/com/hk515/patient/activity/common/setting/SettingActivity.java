/*
 * Settings screen that opens other screens from its option rows, clears local caches, logs the
 * user out and checks for app upgrades. initView binds the views, makes this the click listener
 * for each row and runs a silent upgrade check. onClick picks an action by view id, and several
 * rows pass through isLoggedIn first. Cache clearing and manual upgrade results both come back
 * through messageHandler, keyed by upgradeWhat and clearCacheWhat. The checkingUpdate flag stops
 * manual checks from overlapping until a request callback clears it.
 */
package com.hk515.patient.activity.common.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.activity.common.update.UpgradeManager;
import com.hk515.patient.activity.user.address.AddressListActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.pwd.ChangePasswordActivity;
import com.hk515.patient.activity.user.userInfo.ChangeMobilePhoneNumberActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.cache.PrefsCache;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.UpgradeInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 类描述： 设置页面
 */
public class SettingActivity extends BaseActivity
        implements View.OnClickListener {

    private MineOptionBar feedbackBar;
    private MineOptionBar changePhoneBar;
    private MineOptionBar changePasswordBar;
    private MineOptionBar clearCacheBar;
    private MineOptionBar aboutBar;
    private MineOptionBar helpBar;
    private MineOptionBar privacyBar;
    private RelativeLayout logoutLayout;
    private RelativeLayout checkUpdateLayout;
    private TitleBar titleBar;
    private ImageView newVersionDot;
    private LinearLayout thirdPartLayout;
    private MineOptionBar addressBar;

    /**
     * Set only by a tap on the check-update row; every callback of checkUpgrade clears it. The
     * silent check at startup never sets it, yet its callbacks still clear it.
     */
    private boolean checkingUpdate;
    /**
     * Final fields with constant values are compile-time constants, which lets the handler use
     * them as case labels.
     */
    private final int upgradeWhat = 1002;
    private final int clearCacheWhat = 1003;
    /**
     * Created during construction on the main thread, so handleMessage runs there; the cache
     * worker thread and the upgrade callback use it to reach the UI.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case upgradeWhat:
                    // A message without an UpgradeInfo is ignored.
                    if (msg.obj != null) {
                        final UpgradeInfo upgradeInfo = (UpgradeInfo) msg.obj;

                        try {
                            // Mode 0 shows an optional two-button dialog, mode 1 a forced one, and
                            // any other mode shows nothing. Because optInt returns 0 when
                            // "upgradeMode" is missing, a response without it is treated as
                            // optional.
                            switch (upgradeInfo.getUpgradeMode()) {
                                case 0: // 可选升级
                                    DialogUtils.setPendingGravity(Gravity.LEFT);
                                    DialogUtils.ConfirmCallback positiveCallback = new DialogUtils.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // The optional download has no failure listener and is
                                            // passed false.
                                            UpgradeManager.getInstance().startDownload(
                                                    SettingActivity.this,
                                                    upgradeInfo.getApkDownLoadUrl(), null, false);
                                        }
                                    };
                                    DialogUtils.showDialogWithTitle(SettingActivity.this,
                                            "检测到新版本",
                                            upgradeInfo.getUpgradeMessage(), "马上升级", "取消",
                                            positiveCallback, null, false);

                                    break;
                                case 1: // 强制升级
                                    DialogUtils.setPendingGravity(Gravity.LEFT);
                                    DialogUtils.ConfirmCallback callback = new DialogUtils.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // If the forced download fails, the user is logged out
                                            // through BaseApplication.logout(false).
                                            UpgradeManager.DownloadFailListener listener = new UpgradeManager.DownloadFailListener() {
                                                @Override
                                                public void onFailed() {
                                                    BaseApplication.logout(false);
                                                }
                                            };
                                            UpgradeManager.getInstance()
                                                    .startDownload(SettingActivity.this, upgradeInfo
                                                            .getApkDownLoadUrl(), listener, true);
                                        }
                                    };
                                    // Only a confirm callback is given here, unlike the optional
                                    // dialog's confirm and cancel pair.
                                    DialogUtils.showTwoButtonDialog(SettingActivity.this,
                                            "检测到新版本",
                                            upgradeInfo.getUpgradeMessage(),
                                            "",
                                            callback, false);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                    break;
                case clearCacheWhat:
                    // Closes the loading view that clearCache opened before starting its thread.
                    StatusViewUtils.dismissLoading();
                    ToastUtils.show("");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void initView() {
        setContentView(R.layout.bh);
        setPageCode("");

        logoutLayout = (RelativeLayout) findViewById(R.id.s8);
        helpBar = (MineOptionBar) findViewById(R.id.s2);
        aboutBar = (MineOptionBar) findViewById(R.id.s0);
        feedbackBar = (MineOptionBar) findViewById(R.id.rz);
        clearCacheBar = (MineOptionBar) findViewById(R.id.s1);
        changePhoneBar = (MineOptionBar) findViewById(R.id.ry);
        changePasswordBar = (MineOptionBar) findViewById(R.id.rx);
        privacyBar = (MineOptionBar) findViewById(R.id.s3);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.s4);
        newVersionDot = (ImageView) findViewById(R.id.s7);
        titleBar = (TitleBar) findViewById(R.id.ck);
        thirdPartLayout = (LinearLayout) findViewById(R.id.rv);
        addressBar = (MineOptionBar) findViewById(R.id.a7u);

        helpBar.setOnClickListener(this);
        aboutBar.setOnClickListener(this);
        feedbackBar.setOnClickListener(this);
        clearCacheBar.setOnClickListener(this);
        changePhoneBar.setOnClickListener(this);
        changePasswordBar.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        privacyBar.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        addressBar.setOnClickListener(this);
        // 检查更新
        checkUpgrade(false);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            // 收货地址
            case R.id.a7u:
                // Address, feedback, change password and change phone all need a login; isLoggedIn
                // opens the login screen and this returns early.
                if (!isLoggedIn()) return;
                bundle = new Bundle();
                bundle.putInt("TYPE_ADDRESS_LIST_KEY", 4386);
                ActivityNavigator.openActivity((Activity) this, AddressListActivity.class, bundle);
                break;
            case R.id.s4: // 检测升级
                // Ignores taps while a manual check is still running.
                if (checkingUpdate) return;
                checkingUpdate = true;
                checkUpgrade(true);
                break;
            case R.id.rz: // 意见反馈
                // The action is reported before the login check, so it is counted even when the
                // user is sent to log in.
                DataReportManager.getInstance().reportAction("");
                if (!isLoggedIn()) return;
                ActivityNavigator.openActivity(this, FeedBackActivity.class);
                break;
            case R.id.s1: // 清除缓存
                // The clearing starts only after the user confirms.
                DialogUtils.showConfirmDialog(this, "清理缓存之后所有的数据将丢失，是否执行清理操作？", "", "", new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        clearCache();
                    }
                }, null);
                break;
            case R.id.rx: // 修改密码
                if (!isLoggedIn()) return;
                ActivityNavigator.openActivity(this, ChangePasswordActivity.class);
                break;
            case R.id.ry: // 更换预留手机号
                if (!isLoggedIn()) return;
                ActivityNavigator.openActivity(this, ChangeMobilePhoneNumberActivity.class);
                break;
            case R.id.s8: // 退出登录
                DialogUtils.showConfirmDialog(this, getString(R.string.dialog_alert_logout), "", "",
                        new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                ActivityNavigator.logout(SettingActivity.this, getString(R.string.dialog_alert_logout));
                            }
                        }, null);
                break;
            // 常见问题
            case R.id.s2:
                // Help and about pass an empty page code, and privacy passes none. WebViewActivity
                // applies only non-empty codes, so none of the three sets one.
                bundle = new Bundle();
                bundle.putString("pageCode", "");
                bundle.putString("url", getString(R.string.url_mine_help));
                ActivityNavigator.openActivity(this, WebViewActivity.class, bundle);
                break;
            case R.id.s0:
                bundle = new Bundle();
                bundle.putString("pageCode", "");
                bundle.putString("url", getString(R.string.url_h5_about_us));
                ActivityNavigator.openActivity(this, WebViewActivity.class, bundle);
                break;
            case R.id.s3: // 隐私条款
                bundle = new Bundle();
                bundle.putString("url", getString(R.string.url_privacy));
                ActivityNavigator.openActivity(this, WebViewActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only hides the layout; nothing here makes it visible again. A missing preference
        // reads as false.
        if (PreferenceUtils.getBoolean("isThirdPartLog", false))
            thirdPartLayout.setVisibility(View.GONE);
    }

    /**
     * Shows loading on the main thread, does the clearing on a new thread, then posts
     * clearCacheWhat so the main thread can close the loading view.
     */
    private void clearCache() {
        StatusViewUtils.showLoading(this, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheManager cacheManager = CacheManager.getInstance(BaseApplication.getInstance());
                // A null manager skips only this step; the other caches are still cleared.
                if (cacheManager != null) {
                    cacheManager.clear();
                }

                // 清除图片缓存
                Fresco.getImagePipeline().clearCaches();
                // 清除数据库
                DbUtils db = DbUtils.create(SettingActivity.this);
                if (db != null) {
                    try {
                        // Deletes all rows for each class in ValidationMessages.cityClasses. A
                        // DbException on any class skips the remaining classes and db.close, and
                        // is logged.
                        for (Class classType : ValidationMessages.cityClasses) {
                            db.deleteAll(classType);
                        }
                        db.close();
                    } catch (DbException e) {
                        AppLogger.logException(e);
                    }
                }

                // This also removes the isThirdPartLog flag that onResume reads, so it reads false
                // afterwards.
                PrefsCache.clearPrefs(UiUtil.getContext());
                PreferenceUtils.clearAll(UiUtil.getContext());
                ImageLoader.getInstance().clearDiskCache();
                messageHandler.sendEmptyMessage(clearCacheWhat);
            }
        }).start();
    }

    /**
     * result is true for a user-started check, which opens the upgrade dialog or the up-to-date
     * toast; false only updates the dot.
     */
    private void checkUpgrade(final boolean result) {
        JsonCallback requestCallback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject jsonObject, JSONObject data,
                                          String msg) {
                // The version fields sit in a nested "data" object inside the callback's data.
                JSONObject versionData = data.optJSONObject("data");
                if (versionData != null) {
                    UpgradeInfo upgradeInfo = new UpgradeInfo();
                    upgradeInfo.setVersionCode(versionData.optString("versionCode")); // 版本号
                    upgradeInfo.setUpgradeMessage(versionData.optString("updateVersionMessage")); // 更新内容
                    upgradeInfo.setUpgradeMode(versionData.optInt("upgradeMode")); // 更新模式
                    upgradeInfo.setApkDownLoadUrl(versionData.optString("downLoadUrl")); // 下载地址
                    // optBoolean returns false for a missing key, so a response without
                    // "newVersion" is treated as up to date.
                    upgradeInfo.setIsHasNewVersion(versionData.optBoolean("newVersion")); // 是否有新版本

                    if (upgradeInfo.isHasNewVersion()) // 有新版本
                    {
                        // The dot is updated on every check, silent or manual.
                        newVersionDot.setVisibility(View.VISIBLE);
                        if (result) {
                            // The dialog is built by messageHandler from this message rather than
                            // here.
                            Message message = messageHandler.obtainMessage();
                            message.what = upgradeWhat;
                            message.obj = upgradeInfo;
                            message.sendToTarget();
                        }
                    } else {
                        newVersionDot.setVisibility(View.GONE);
                        if (result)
                            ToastUtils.show("当前已是最新版本");
                    }
                } else
                    onSuccess(data, "");
                checkingUpdate = false;
            }

            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                checkingUpdate = false;
            }

            @Override
            public void onError(String msg) {
                checkingUpdate = false;
            }
        };

        RequestConfig config = new RequestConfig();
        config.setActivity(this).setCallback(requestCallback);
        HttpManager.getInstance(this).queryAppVersionInfo(config, false);
    }

    /**
     * Logged in means LoginManager has a current user. Otherwise this shows a toast, opens the
     * login screen as a new task and returns false so the caller stops.
     */
    private boolean isLoggedIn() {
        boolean result = LoginManager.getInstance().getCurrentUser() != null;
        if (!result) {
            ToastUtils.show("登录后才可继续操作");
            ActivityNavigator.openActivityNewTask(SettingActivity.this, LoginActivity.class);
        }
        return result;
    }

}
