/*
 * Checks for, downloads and installs an app update APK, using one lazily created shared instance.
 * showUpgradeDialog reads the server JSON and asks the user to confirm; confirming calls
 * startDownload. startDownload shows either an ongoing notification or a full-screen progress
 * popup, registers a cancel broadcast receiver, and posts a delayed message that runs downloadApk.
 * The download callback reports progress, and on completion, failure or error it clears the
 * notification, unregisters the receiver and sends the handler a message that installs the APK or
 * reports the failure. The handler, the display-mode flag, the progress views and the notification
 * objects are shared instance state, so each startDownload call replaces the previous download's
 * state.
 */
package com.hk515.patient.activity.common.update;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hk515.network.call.CallWrapper;
import com.hk515.response.Response;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.baseModule.request.DefaultHttpCallback;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.entity.UpgradeInfo;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class UpgradeManager {
    /**
     * The single shared instance, created on first use by getInstance.
     */
    private static UpgradeManager instance = null;

    // PopupWindow
    private PopupWindow progressPopup;
    /**
     * These popup views are set only by showProgressPopup, so they stay null until a dialog-mode
     * download has shown the popup; onProgress checks them before use.
     */
    private TextView progressText;
    private ProgressBar progressBar;
    private View dimView;

    /**
     * Message codes for the handler: start the download after the initial delay, install after
     * completion, and report failure.
     */
    private final int msgShow = 1;
    private final int msgInstall = 2;
    private final int msgFail = 3;

    private final String preferenceName = "SHARED_PRE_UPGRADE"; // 更新配置文件

    /**
     * apkFilePath must resolve to the same directory and file name that downloadApk passes to
     * DefaultHttpCallback, because installApk looks for the downloaded file there.
     */
    private final String rootDir = Environment.getExternalStorageDirectory() + "/_hk515Patient/"; // 文件根目录
    private final String upgradeDir = rootDir + "hk515Upgrade/"; // APK更新目录
    private final String apkFileName = "hkDoctorRelease.apk"; // APK更新文件名称
    private final String apkFilePath = upgradeDir + apkFileName;      // APK更新全路径
    private String versionMessage ="";
    private String upgradeTitle ="";
    private SharedPreferences preferences = null;
    private Handler handler;
    private String apkUrl = "";
    /**
     * The same id is used to post, update and cancel the download notification, so only one update
     * notification exists at a time.
     */
    private final int notificationId = 799;
    /**
     * When this is empty, the notification uses the default ticker text instead.
     */
    private String tickerText;

    // 下载失败监听器
    private DownloadFailListener failureListener = null;
    /**
     * Only onError invokes this listener, and it clears the listener afterwards, so it fires at
     * most once per startDownload.
     */
    public interface DownloadFailListener {
        void onFailed();
    }

    /**
     * Set on each startDownload call; it selects popup or notification progress and decides
     * whether the handler dismisses the popup and logs out.
     */
    private boolean inDialog = false;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Stops showUpgradeDialog from stacking dialogs while one is open; either dialog button resets
     * it.
     */
    private boolean busy  = false; // 忙状态

    /**
     * The Handler is created with no explicit looper, so it binds to the thread that first calls
     * getInstance, and every message below runs on that thread.
     */
    private UpgradeManager(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // obj is cleared after downloadApk so the handled message stops referencing
                    // the activity.
                    case msgShow: // 开始下载
                        Activity activity = (Activity) msg.obj;

                        downloadApk(activity);
                        msg.obj = null;

                        break;

                    // In dialog mode the popup is closed and logout(true) runs before the
                    // installer starts; in notification mode installApk runs directly.
                    case msgInstall: // 安装
                        if (inDialog) {
                            dismissProgressPopup();
                            BaseApplication.logout(true);
                        }
                        // 下载完成后自动开始安装
                        installApk();
                        break;

                    // The toast appears in both modes; only dialog mode also closes the popup and
                    // calls logout(false).
                    case msgFail: // 失败
                        ToastUtils.showToast("抱歉，下载失败，请前往应用商店下载");
                        if(inDialog) {
                            dismissProgressPopup();
                            BaseApplication.logout(false);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始下载。
     * @param activity 当前Activity。
     * @param apkDownLoadUrl apk下载链接。
     * @param listener 失败监听器。
     * @param isDialogMode 是否用对话框显示，若不是，则用通知显示。
     */
    public void startDownload(Activity activity, String apkDownLoadUrl, DownloadFailListener listener, boolean isDialogMode){
        // An empty URL does nothing: no UI is shown, no receiver is registered and the listener is
        // not stored.
        if(!StringUtils.isEmpty(apkDownLoadUrl)){
            // Cancels any request still running under the previously stored URL, which is the
            // empty string on the first call, before overwriting it.
            HttpManager.getInstance(BaseApplication.getInstance()).cancel(this.apkUrl);

            inDialog = isDialogMode;
            this.apkUrl = apkDownLoadUrl;
            // The target directory must exist before the download callback writes the APK into it.
            FileUtils.createDirectory(upgradeDir);// 创建目录
            failureListener = listener;

            // Notification mode: an ongoing notification that does not auto-cancel, with a
            // determinate bar from 0 to 100; tapping it opens UpgradeCancelActivity as single-top.
            if(!inDialog){ // 在通知显示的逻辑
                // 创建通知
                notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                notificationBuilder = new NotificationCompat.Builder(BaseApplication.getInstance());

                Intent intent = new Intent();
                intent.setClass(BaseApplication.getInstance(), UpgradeCancelActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                notificationBuilder
                        .setProgress(100, 0, false)
                        .setContentTitle("就医宝")
                        .setContentText("正在下载...")
                        .setTicker(StringUtils.isEmpty(tickerText) ? "开始下载就医宝..." : tickerText)
                        .setSmallIcon(R.drawable.j7)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(PendingIntent.getActivity(BaseApplication.getInstance(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT));
                notificationManager.notify(notificationId,notificationBuilder.build());

            } else{ // 在对话框显示
                // Dialog mode shows the progress popup over the given activity instead of a
                // notification.
                showProgressPopup(activity);
            }

            // 广播
            BaseApplication.getInstance().registerReceiver(cancelReceiver,new IntentFilter("ACTION_CANCEL_UPGRADE"));

            // The download begins 300 ms later through msgShow on the handler's thread, not inside
            // this call.
            Message msg = handler.obtainMessage();
            msg.what = msgShow;
            msg.obj = activity;
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * On ACTION_CANCEL_UPGRADE it removes the notification, cancels the request under the current
     * apkUrl and sends msgFail, so the user sees the failure toast.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            switch (intentAction){
                case "ACTION_CANCEL_UPGRADE":
                    notificationManager.cancel(notificationId);
                    HttpManager.getInstance(BaseApplication.getInstance()).cancel(apkUrl);
                    handler.sendEmptyMessage(msgFail);
                    break;
            }
        }
    };

    /**
     * Anchors a full-screen, non-focusable popup on the first child of the activity's content
     * view, then fades the dim view from 0 to 0.65 alpha over the system's short animation time.
     */
    private void showProgressPopup(Activity activity){
        // 父容器
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View parent = content.getChildAt(0);

        // 内容容器
        View conntentView = activity.getLayoutInflater().inflate(R.layout.gq, null);
        dimView = conntentView.findViewById(R.id.g8);
        progressBar = (ProgressBar) conntentView.findViewById(R.id.aet);
        progressText = (TextView) conntentView.findViewById(R.id.aeu);
        progressPopup = new PopupWindow(conntentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressPopup.setFocusable(false);
        progressPopup.setOutsideTouchable(false);

        AlphaAnimation animation = new AlphaAnimation(0.0f, 0.65f);
        animation.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));

        progressPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        dimView.setAnimation(animation);
        dimView.setAlpha(0.65f);
        dimView.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the dim view back to 0 and hides it. Exceptions thrown by dismiss are swallowed so
     * closing the popup cannot crash the handler.
     */
    private void dismissProgressPopup(){
        AlphaAnimation animation = new AlphaAnimation(0.65f, 0.0f);
        animation.setDuration(UiUtil.getResources().getInteger(android.R.integer.config_shortAnimTime));
        dimView.setAnimation(animation);
        dimView.setAlpha(0.0f);
        dimView.setVisibility(View.GONE);

        if(progressPopup != null && progressPopup.isShowing()) {
            try {
                progressPopup.dismiss();
            } catch (Exception ignore) {}
        }
    }


    /** 下载 */
    public void downloadApk(final Activity activity){

        // The callback saves into upgradeDir under apkFileName, which together make up
        // apkFilePath.
        DefaultHttpCallback callback = new DefaultHttpCallback(upgradeDir,apkFileName) {
            @Override
            protected void onProgress(long currentBytes, long totalBytes, float percent, long speed) {
                super.onProgress(currentBytes, totalBytes, percent,speed);
                // percent is scaled by 100 and truncated, so 0.427 becomes 42.
                final int progress = (int) (percent * 100);

                // The notification is updated directly from the callback, while popup views are
                // updated through runOnUiThread because views may only be touched on the UI
                // thread.
                if(!inDialog){
                    if(notificationBuilder != null && notificationManager != null) {
                        notificationBuilder.setProgress(100, progress, false)
                                .setContentText("正在下载... " + progress + "%");
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }
                } else {
                    if (progressText != null && progressBar != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                progressText.setText(String.format(UiUtil.getString(R.string.mq), progress));
                                progressBar.setProgress(progress);
                            }
                        };

                        activity.runOnUiThread(runnable);
                    }
                }
            }

            // On success it removes the notification, unregisters the cancel receiver registered
            // in startDownload, and asks the handler to install.
            @Override
            protected void onDownloadComplete(Response response) {
                super.onDownloadComplete(response);
                if(notificationManager != null){
                    notificationManager.cancel(notificationId);
                }
                BaseApplication.getInstance().unregisterReceiver(cancelReceiver);
                handler.sendEmptyMessage(msgInstall);
            }

            // Does the same cleanup as the error path but does not notify failureListener before
            // sending msgFail.
            @Override
            public void onFailure(CallWrapper call, Response response) {
                super.onFailure(call, response);

                if(notificationManager != null){
                    notificationManager.cancel(notificationId);
                }
                BaseApplication.getInstance().unregisterReceiver(cancelReceiver);
                handler.sendEmptyMessage(msgFail);
            }

            // Notifies failureListener once and clears it, then sends msgFail like the failure
            // path.
            @Override
            public void onError(CallWrapper call, Response response, Exception e) {
                super.onError(call, response, e);

                if(notificationManager != null){
                    notificationManager.cancel(notificationId);
                }
                BaseApplication.getInstance().unregisterReceiver(cancelReceiver);
                if(failureListener != null){
                    failureListener.onFailed();
                    failureListener = null;
                }
                handler.sendEmptyMessage(msgFail);
            }

        };

        // Caching is enabled, the activity is attached, and the request is sent through
        // postSilently using the URL stored by startDownload.
        RequestConfig request = new RequestConfig();
        request.setCacheEnabled(true);
        request.setUrl(apkUrl);
        request.setListener(callback);
        request.setActivity(activity);

        HttpManager.getInstance(BaseApplication.getInstance()).postSilently(request);
    }

    /** 安装 */
    private void installApk() {
        // If the file is missing or fails the package check, nothing is installed and the user
        // gets no message.
        File f = new File(apkFilePath);
        if (f.exists() && matchesInstalledPackage(f)) {
            Intent intent = new Intent();
            // NEW_TASK is needed because the installer is started from the application context
            // rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f),
                    "application/vnd.android.package-archive");
            BaseApplication.getInstance().startActivity(intent);
        }
    }

    /** 校验APK的包名与签名是否与当前应用一致 */
    private boolean matchesInstalledPackage(File apk) {
        // The check passes only when the archive has at least one signature, its package name
        // equals the running app's, and its signature array equals the installed one element by
        // element in order. If the running package cannot be found, it returns false.
        try {
            Context ctx = BaseApplication.getInstance();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && ctx.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * busy is checked and set on the calling thread, before the dialog work is posted to the UI
     * thread.
     */
    public void showUpgradeDialog(final Activity activity, final JSONObject jsonObject){
        if(!busy) {
            busy = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.setPendingGravity(3);

                    // Without a data object, UpgradeInfo stays empty. The dialog still appears,
                    // but confirming passes an empty URL, which startDownload ignores.
                    JSONObject json = jsonObject.has("data") ? jsonObject.optJSONObject("data") : null;
                    final UpgradeInfo upgradeInfo = new UpgradeInfo();
                    if(json != null){
                        upgradeInfo.setUpgradeMessage(json.optString("updateVersionMessage"));
                        upgradeInfo.setApkDownLoadUrl(json.optString("downLoadUrl"));
                    }

                    DialogUtils.ConfirmCallback confirmCallback = new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Confirming always downloads in notification mode with no failure
                            // listener, then clears busy.
                            UpgradeManager.getInstance().startDownload(activity, upgradeInfo.getApkDownLoadUrl(), null, false);
                            busy = false;
                        }
                    };

                    DialogUtils.ConfirmCallback cancelCallback = new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            busy = false;
                        }
                    };

                    DialogUtils.showDialogWithTitle(activity, "提示", upgradeInfo.getUpgradeMessage(), "马上升级", "取消", confirmCallback, cancelCallback, false);
                }
            });
        }
    }
}
