/*
 * Launch screen. It sizes the welcome image to the display, registers a custom JPush notification
 * style, and compares the stored versionCode with the installed one. When the stored code is lower
 * (0 if none was saved) it wipes local data and cache but keeps a logged-in user's saved profile,
 * then sends requests whose results are posted to InitHandler. navigateNext sets the push alias
 * for a logged-in user and schedules a delayed handler message chosen by isFirstIn. Pending
 * requests are cancelled in onStop, and the update popups drive UpdateDownloader.
 */
package com.hk515.patient;

import android.app.Notification;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.hk515.a.StringUtils;
import com.hk515.a.UserManager;
import com.hk515.patient.b.ChangePwdRequest;
import com.hk515.patient.set.UpdateDownloader;
import com.hk515.view.UpdateDialog;
import com.umeng.analytics.MobclickAgent;

public class InitActivity extends BaseActivity {

    /**
     * Read from preferences in onCreate and forced to true after an upgrade; decides which message
     * navigateNext schedules.
     */
    private boolean isFirstIn = true;
    /**
     * While false, onCreate sends request 1014; an upgrade forces it to false.
     */
    private boolean isDownload = false;
    int currentVersionCode;
    private int savedVersionCode;

    SharedPreferences preferences;
    UpdateDownloader updateDownloader;
    UpdateDialog updateDialog;
    boolean hasUpdateChecked = false;
    /**
     * Requests and scheduleNavigation post their messages here, handled by InitHandler, which
     * holds this activity.
     */
    private Handler handler = new InitHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.init, null);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        ImageView mImgAvatar = (ImageView) view.findViewById(R.id.img_welcome);
        // The image gets the full screen width and a height of width times height/width, about the
        // screen height: on a 720x1280 display the scale is 1.7777778 and the height 1280.
        float nScale = Float.valueOf((float) screenHeight / screenWidth);
        int imgWidth = screenWidth;
        int imgHeight = (int) (imgWidth * nScale);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, (int) (imgHeight + 0.5f));
        mImgAvatar.setLayoutParams(layoutParams);
        setContentView(view);

        // Turns off Umeng's automatic activity timing; this screen is reported by the page name
        // that BaseActivity.onResume sends.
        MobclickAgent.openActivityDurationTrack(false);
        setPageName("QDY1000");

        // 极光推送
        initPushNotification();

        preferences = getSharedPreferences("hk_yy_main.txt", MODE_PRIVATE);
        savedVersionCode = preferences.getInt("versionCode", 0);
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        isDownload = preferences.getBoolean("isDownload", false);

        currentVersionCode = StringUtils.getVersionCode(this);

        // Upgrade branch: runs when the stored versionCode is below the installed one.
        if (savedVersionCode < currentVersionCode) {
            UserManager userManager = UserManager.getInstance(InitActivity.this);
            SharedPreferences userSha = null;
            String userLast = "";
            // The profile string is read before the wipe only when logged in, and written back
            // after it only if non-empty, so a logged-out user keeps nothing.
            if (userManager.isLoggedIn()) {
                userSha = getSharedPreferences("hk_yy_userInfo.txt",
                        MODE_PRIVATE);
                userLast = userSha.getString("hk_yy_userInfo.txt", "");
            }
            StringUtils.clearLocalData(this);
            StringUtils.clearLocalCache(this);
            if (StringUtils.isNotEmpty(userLast)) {
                userSha.edit().putString("hk_yy_userInfo.txt", userLast).commit();
            }
            // The locals are reset directly, so the values read from preferences above no longer
            // count after an upgrade.
            isFirstIn = true;
            isDownload = false;
        }

        if (!isDownload) {
            pendingRequest = ChangePwdRequest.request(this, 1014, handler);
        }

        // Written after the wipe, so the new code survives it and the upgrade branch runs once per
        // version.
        preferences.edit().putInt("versionCode", currentVersionCode).commit();

        startDataLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the 1014 and 1013 requests held in the pending slots whenever this screen stops.
        releasePendingRequests();
    }

    private void startDataLoading() {
        // 启动更新下载类
        updateDownloader = new UpdateDownloader(this);
        // Creates the downloader that showUpdateProgress later uses, then sends request 1013
        // tagged with the page name.
        pendingRequestB = ChangePwdRequest.request(this, "QDY1000", 1013, handler);
    }

    private void scheduleNavigation(boolean time) {
        if (time) {
            // After 3000 ms, sends message 2 when the argument is true and message 1 otherwise.
            handler.sendEmptyMessageDelayed(2, 3000);
        } else {
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * 设置标题和提示类型
     */
    public void initPushNotification() {

        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(this, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
        // 指定定制的 Notification Layout
        // 指定最顶层状态栏小图标
        cBuilder.statusBarDrawable = R.drawable.logo_s;
        // 指定下拉状态栏时显示的通知图标
        cBuilder.layoutIconDrawable = R.drawable.logo_s;
        // 点击后自动清除，默认震动
        cBuilder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        cBuilder.notificationDefaults = Notification.DEFAULT_VIBRATE;
        // Registers the custom style under builder id 1.
        JPushInterface.setPushNotificationBuilder(1, cBuilder);

    }

    final void navigateNext() {
        // JPush登陆后，设置别名
        UserManager um = UserManager.getInstance(InitActivity.this);
        // The push alias is set to the user ID only when logged in; scheduling runs in both cases.
        if (um.isLoggedIn()) {
            long userID = um.getUserInfo().getUserID();
            StringUtils.setPushAlias(InitActivity.this, userID);
        }
        scheduleNavigation(isFirstIn);
    }

    private void showUpdateDialog(String versionInfo, String url) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mPopView = inflater.inflate(R.layout.toast_single_btn, null);
        // Full-screen, focusable popup centred on the decor view; the confirm button's label is
        // set to the url argument and its listener receives the popup.
        final PopupWindow pop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final Button btnConfirm = (Button) mPopView.findViewById(R.id.btn_ok);
        final TextView txtTitle = (TextView) mPopView.findViewById(R.id.txt_title);
        final TextView txtContent = (TextView) mPopView.findViewById(R.id.txt_content);
        txtTitle.setText("检测到新版本");
        txtContent.setText(versionInfo);
        btnConfirm.setText(url);
        btnConfirm.setOnClickListener(new UpdateConfirmListener(InitActivity.this, pop));
        pop.setFocusable(true);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void showUpdateProgress() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.update_loading, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The progress bar is handed to updateDownloader before startDownload runs, and the popup
        // is passed to the cancel listener.
        updateDownloader.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        final Button cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new UpdateCancelListener(this, popupWindow));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        updateDownloader.startDownload();
    }
}
