/*
 * Base Activity for the app's screens. On create it sets a title-less theme, installs StrictMode
 * policies and registers itself with the application object; on destroy it unregisters. Each
 * onResume reloads the login state into public fields, and the routing helpers later read those
 * fields to pick a screen. Push and analytics resume/pause calls are paired across onResume and
 * onPause, and page tracking uses a page name that onStop clears. The rest are helpers for toasts,
 * the loading dialog, view lookups, a wheel date picker dialog and image-loading options.
 */
package com.hk515.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.hk515.a.ActivityTransition;
import com.hk515.a.StringUtils;
import com.hk515.a.UserManager;
import com.hk515.c.NetworkRequest;
import com.hk515.entity.UserInfo;
import com.hk515.patient.mine.ChatActivity;
import com.hk515.patient.set.PerfectDossierActivity;
import com.hk515.patient.set.SetDossierActivity;
import com.hk515.patient.user.RegisterRealActivity;
import com.hk515.patient.user.UserLoginActivity;
import com.hk515.view.LoadingDialog;
import com.hk515.view.MessageDialog;
import com.hk515.wheelview.DateUtil;
import com.hk515.wheelview.WheelDateData;
import com.hk515.wheelview.WheelDatePicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BaseActivity extends Activity {

    /**
     * Created in onCreate, so the show and hide helpers fail if called before onCreate runs.
     */
    protected LoadingDialog loadingDialog;

    /**
     * Overwritten by every constructor call, so it holds the most recently constructed screen, not
     * necessarily the visible one.
     */
    private static Activity currentActivity;
    private LayoutInflater layoutInflater;
    /**
     * One reused Toast per screen, so a new message replaces the text shown instead of queuing
     * another toast.
     */
    private Toast toast = null;
    /**
     * This flag and the user fields below are filled in onResume; when the user is logged out,
     * only this flag is reset and the other fields keep their last values.
     */
    public boolean isLogin = false;
    public String loginName = "";
    public String password = "";
    public long userId = 0;
    public String realUserName = "";
    public int sex = 0;
    public boolean isMedicalRecords = true;
    public boolean isRealNameAuth = false;
    /**
     * Parses the yyyy-MM-dd text that showDatePickerDialog reads from its target view.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public WheelDatePicker datePicker;
    public UserInfo userInfo;
    public UserManager userSession;
    /**
     * Used as the analytics page name; empty means no page start or end event is sent.
     */
    private String pageName = "";

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Three request slots that releasePendingRequests cancels; anything stored here is cancelled
     * with interruption.
     */
    public NetworkRequest pendingRequest = null;

    public NetworkRequest pendingRequestB = null;

    public NetworkRequest pendingRequestC = null;

    public void releasePendingRequests() {

        // A request that was already cancelled is left in its field; only a request cancelled here
        // is cleared.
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

    public BaseActivity() {
        BaseActivity.currentActivity = this;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so views created afterwards use it.
        this.setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
        // Thread policy only logs violations; the VM policy below also kills the process when a
        // leaked SQLite object is detected.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectAll().penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
        MyApplication.getInstance().addActivity(this);
        loadingDialog = new LoadingDialog(this);
        layoutInflater = LayoutInflater.from(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtils.isNetworkUnavailable(this)) {
            showToast(this.getResources().getString(R.string.not_network));
        }
        // Login state is read again on every resume, so a login or logout done on another screen
        // is visible when this one returns to the front.
        userSession = UserManager.getInstance(this);
        isLogin = userSession.isLoggedIn();
        if (isLogin) {
            userInfo = userSession.getUserInfo();
            loginName = userInfo.getLoginName();
            userId = userInfo.getUserID();
            realUserName = userInfo.getRealUserName();
            password = userInfo.getPasswordDecrypt();
            isMedicalRecords = userInfo.isMedicalRecords();
            isRealNameAuth = userInfo.isRealNameAuth();
            sex = userInfo.getSex();
        }
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        // Page start here pairs with page end in onPause; both are skipped while the name is
        // empty.
        if (StringUtils.isNotEmpty(getPageName())) {
            MobclickAgent.onPageStart(getPageName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        if (StringUtils.isNotEmpty(getPageName())) {
            MobclickAgent.onPageEnd(getPageName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the name means that after a stop and restart no page events are sent unless a
        // subclass sets the name again before this class's onResume runs.
        setPageName("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsum = false;
        // Back finishes the screen with the exit animation but still returns false, because
        // isConsum is not set on this path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            applyExitAnimation();
        } else {
            isConsum = super.onKeyDown(keyCode, event);
        }
        return isConsum;

    }

    public void showToast(String msg) {
        // The toast is cancelled and set to null in onPause, so the first message after a pause
        // builds a new one.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void showLoadingDialog(String msg) {
        loadingDialog.show(msg);
    }

    public void hideLoadingDialog() {
        loadingDialog.dismiss();
    }

    public void setClickListener(int viewId) {
        // Throws if the id is missing or the view is not a Button.
        Button pButton = (Button) findViewById(viewId);
        pButton.setOnClickListener(new ButtonClickListener(this));
    }

    public void hideView(int viewId) {
        findViewById(viewId).setVisibility(View.GONE);
    }

    public void showView(int viewId) {
        findViewById(viewId).setVisibility(View.VISIBLE);
    }

    public void setTextById(int viewId, String text) {
        TextView txtView = (TextView) findViewById(viewId);
        txtView.setText(text);
    }

    public void showDatePickerDialog(final TextView txtTime) {

        // The dialog is shown before setContentView so that its window exists, and the timepicker
        // layout then replaces the default alert content.
        AlertDialog datePickerDialog = new AlertDialog.Builder(this).create();
        datePickerDialog.show();
        Window window = datePickerDialog.getWindow();
        window.setContentView(R.layout.timepicker);

        Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
        Button okButton = (Button) window.findViewById(R.id.btn_ok);
        WheelDateData wheelDateData = new WheelDateData(this);
        datePicker = new WheelDatePicker(window.getDecorView());
        datePicker.dateData = wheelDateData.getData();

        String txtTimeVal = txtTime.getText().toString();
        Calendar calendar = Calendar.getInstance();
        // Text that does not match yyyy-MM-dd leaves the calendar at the current date, so the
        // picker opens on today.
        if (DateUtil.isValidDate(txtTimeVal, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(txtTimeVal));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so text for March passes 2 to setDate.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        datePicker.setDate(year, month, day);

        okButton.setOnClickListener(new DatePickerOkListener(BaseActivity.this, txtTime, datePickerDialog));
        cancelButton.setOnClickListener(new DatePickerCancelListener(BaseActivity.this, datePickerDialog));
    }

    public DisplayImageOptions createDoctorAvatarOptions() {
        // The doctor avatar drawable is shown both while loading and when the URI is empty; images
        // are cached in memory and on disk, and EXIF orientation is applied.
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

    /**
     * Static so it can be used without an instance; RGB_565 takes 2 bytes per pixel, half of
     * ARGB_8888, with no alpha channel.
     */
    public static DisplayImageOptions createRgb565Options() {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int imgWidth = dm.widthPixels;
        // Returns 34.4% of the display width, not the full width, using integer division: 1080 px
        // gives 1080*344/1000 = 371.
        return imgWidth * 344 / 1000;
    }

    public void openDoctorChat(Context context, boolean checkPatientDossierInfo,
                               long doctorID, String doctorName, String doctorIconUrl, int serviceType,
                               boolean isQuestion, boolean isFinish) {
        // When checkPatientDossierInfo is true the dossier step is skipped. Otherwise it is taken
        // when the firstDossier preference is false or absent, since the default is false.
        boolean isSettingDossier = checkPatientDossierInfo ? false : !getSharedPreferences("hk_yy_main.txt", Context.MODE_PRIVATE).getBoolean("firstDossier", false);

        int enterType = 0;
        if (isSettingDossier) {
            Intent actIntent = new Intent(context,
                    PerfectDossierActivity.class);
            actIntent.putExtra("doctorID", doctorID);
            actIntent.putExtra("doctorName", doctorName);
            actIntent.putExtra("isQuestion", isQuestion);
            actIntent.putExtra("doctorIconUrl", doctorIconUrl);
            actIntent.putExtra("serviceType", serviceType);
            startActivity(actIntent);
            if (isFinish) {
                finish();
            }
            applyEnterAnimation();
        } else {
            // Service type 1 or 2 becomes the same enterType; any other value, such as 3, sends 0
            // to the chat screen.
            if (isQuestion) {
                if (serviceType == 1) {
                    enterType = 1;
                } else if (serviceType == 2) {
                    enterType = 2;
                }
                Intent actIntent = new Intent(context,
                        ChatActivity.class);
                actIntent.putExtra("doctorID", doctorID);
                actIntent.putExtra("doctorName", doctorName);
                actIntent.putExtra("doctorIconUrl", doctorIconUrl);
                actIntent.putExtra("enterType", enterType);
                startActivity(actIntent);
                if (isFinish) {
                    finish();
                }
                applyEnterAnimation();
            } else {
                // When this is not a question, the dossier settings screen opens and isFinish is
                // ignored.
                Intent intent = new Intent(context,
                        SetDossierActivity.class);
                ActivityTransition.setTransition(R.anim.anim_enter,
                        R.anim.enter);
                startActivity(intent);
            }
        }
    }

    public void applyEnterAnimation() {
        overridePendingTransition(R.anim.anim_enter, R.anim.enter);
    }

    public void applyExitAnimation() {
        overridePendingTransition(R.anim.enter, R.anim.anim_exit);
    }

    /**
     * Shows nothing when result is false; otherwise it shows the given message, or the generic
     * request-failed string when the message is empty.
     */
    public void showRequestMessage(Context context, String message, boolean result) {
        if (result) {
            if (StringUtils.isNotEmpty(message)) {
                MessageDialog.show(context, message, "确定", null);
            } else {
                MessageDialog.show(context, this.getResources().getString(R.string.request_faild), "确定", null);
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, so the keyboard is only hidden when
        // a view holds focus.
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks run in this order: a logged-out user goes to login, then a user without real-name
     * verification goes to that registration screen, and only then does the target or chat open.
     * Both flags are as of the last onResume.
     */
    public void openPageRequiringLogin(Context packageContext, Class<?> cls, boolean isBackExit, boolean isChat) {
        if (isLogin) {
            if (isRealNameAuth) {
                if (isChat) {
                    // The chat path passes isMedicalRecords as the dossier check, service type 3
                    // and isQuestion false, so it always ends on SetDossierActivity or
                    // PerfectDossierActivity and never on ChatActivity.
                    openDoctorChat(packageContext, isMedicalRecords, 0, "", "", 3, false, false);
                } else {
                    Intent intent = new Intent(packageContext, cls);
                    ActivityTransition.setTransition(R.anim.anim_enter,
                            R.anim.enter);
                    startActivity(intent);
                }
            } else {
                Intent intentUserReal = new Intent(packageContext, RegisterRealActivity.class);
                ActivityTransition.setTransition(R.anim.anim_enter,
                        R.anim.enter);
                startActivity(intentUserReal);
            }
        } else {
            Intent intent = new Intent(packageContext, UserLoginActivity.class);
            ActivityTransition.setTransition(R.anim.anim_enter, R.anim.enter);
            startActivity(intent);
        }
    }

}
