/*
 * FragmentActivity counterpart of BaseActivity. It registers with SysApplication on create and
 * removes itself on destroy, reloads the same login fields from UserManager on each resume, and
 * forwards resume and pause to JPush and Umeng without page-name tracking. Every startActivity
 * call made through this class is forced to FLAG_ACTIVITY_CLEAR_TOP. switchFragment swaps the
 * visible BaseFragment inside one container and recolours a row of tab buttons.
 */
package com.hk515.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hk515.util.UserManager;
import com.hk515.entity.UserInfo;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.mine.ChatActivity;
import com.hk515.patient.set.PerfectDossierActivity;
import com.hk515.patient.set.SetDossierActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * This and the following login fields are refreshed in onResume only while logged in;
     * otherwise they keep their previous values.
     */
    public boolean isLogin = false;
    public String loginName = "";
    public String password = "";
    public long userId = 0;
    public String realUserName = "";
    public int sex = 0;
    public boolean isMedicalRecords = true;
    public boolean isRealNameAuth = false;
    public UserInfo userInfo;
    public UserManager userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the no-title theme applies when the window is built.
        this.setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);

        // StrictMode
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectAll().penaltyLog()
                .build());
        // Unlike the thread policy, this one kills the process through penaltyDeath on a leaked
        // SQLite object.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);

    }

    /**
     * setFlags replaces any flags already on the intent with FLAG_ACTIVITY_CLEAR_TOP alone, so an
     * existing instance of the target in the task is brought forward and the activities above it
     * are finished. openDoctorChat in this class launches through this override too.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        super.startActivity(intent);
    }

    public void setClickListener(int viewId) {
        Button btnView = (Button) findViewById(viewId);
        // The view for the id must be a Button; clicks go to a FragmentClickListener holding this
        // activity.
        btnView.setOnClickListener(new FragmentClickListener(this));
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

    /**
     * Routes like BaseActivity.openDoctorChat but takes no serviceType: the dossier screen always
     * gets serviceType 3 and chat always gets enterType 0. The SetDossierActivity branch here
     * applies the enter animation itself.
     */
    public void openDoctorChat(Context context, boolean checkPatientDossierInfo,
                               long doctorID, String doctorName, String doctorIconUrl,
                               boolean isQuestion, boolean isFinish) {
        // Dossier setup only when the check flag is false and firstDossier is false or missing in
        // hk_yy_main.txt.
        boolean isSettingDossier = checkPatientDossierInfo ? false : !getSharedPreferences("hk_yy_main.txt", Context.MODE_PRIVATE).getBoolean("firstDossier", false);

        if (isSettingDossier) {
            Intent actIntent = new Intent(context, PerfectDossierActivity.class);
            actIntent.putExtra("doctorID", doctorID);
            actIntent.putExtra("doctorName", doctorName);
            actIntent.putExtra("doctorIconUrl", doctorIconUrl);
            actIntent.putExtra("isQuestion", isQuestion);
            actIntent.putExtra("serviceType", 3);
            startActivity(actIntent);
            if (isFinish) {
                finish();
            }
            applyEnterAnimation();
        } else {
            if (isQuestion) {
                Intent actIntent = new Intent(context, ChatActivity.class);
                actIntent.putExtra("doctorID", doctorID);
                actIntent.putExtra("doctorName", doctorName);
                actIntent.putExtra("doctorIconUrl", doctorIconUrl);
                actIntent.putExtra("enterType", 0);
                startActivity(actIntent);
                if (isFinish) {
                    finish();
                }
                applyEnterAnimation();
            } else {
                Intent intent = new Intent(context, SetDossierActivity.class);
                startActivity(intent);
                applyEnterAnimation();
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
     * Hides oldFrag, then shows newFrag if it is already added or adds it to fragmentLayoutID, so
     * each fragment is added once and keeps its view while hidden. commit schedules the
     * transaction instead of running it at once.
     */
    public void switchFragment(Integer[] idArray, BaseFragment oldFrag, BaseFragment newFrag, int fragmentLayoutID, int currentButtonId) {
        if (newFrag.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(oldFrag)
                    .show(newFrag).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(oldFrag)
                    .add(fragmentLayoutID, newFrag).commit();
        }
        newFrag.setSelected(true);
        // Every id in idArray must be a Button. The current tab gets light_blue text; the others
        // get white text and are unselected, while the current button's selected state is left
        // unchanged.
        for (int i = 0; i < idArray.length; i++) {
            int tab = idArray[i];
            Button btn = (Button) findViewById(tab);
            if (tab == currentButtonId) {
                btn.setTextColor(getResources().getColor(R.color.light_blue));
            } else {
                btn.setTextColor(getResources().getColor(R.color.white));
                btn.setSelected(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsum = false;
        // Back finishes with the exit animation and returns false; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            applyExitAnimation();
        } else {
            isConsum = super.onKeyDown(keyCode, event);
        }
        return isConsum;
    }
}
