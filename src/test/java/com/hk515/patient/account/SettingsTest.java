package com.hk515.patient.account;

import android.widget.EditText;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.activity.common.setting.FeedBackActivity;
import com.hk515.patient.activity.common.setting.SettingActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.pwd.ChangePasswordActivity;
import com.hk515.patient.activity.user.userInfo.ChangeMobilePhoneNumberActivity;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.hk515.patient.account.AccountSteps.function;
import static com.hk515.patient.account.AccountSteps.next;
import static com.hk515.patient.account.AccountSteps.text;
import static com.hk515.patient.account.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingActivity settings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nu).performClick();
        main.findViewById(R.id.a9h).performClick();
        return next(main, SettingActivity.class);
    }

    @Test
    public void feedbackAboutAndLogout() throws Exception {
        AppStart.start();
        AccountSteps.loggedIn("13900000501");
        SettingActivity setting = settings();

        setting.findViewById(R.id.rz).performClick();
        FeedBackActivity feedback = next(setting, FeedBackActivity.class);
        function(feedback);
        assertEquals("请输入反馈意见", toast());
        ((EditText) feedback.findViewById(R.id.a41)).setText("挂号页面希望能显示医生的出诊地点");
        function(feedback);
        assertTrue(AppStart.idleUntil(feedback::isFinishing, 8000));
        assertTrue(StandInServer.feedback().contains("挂号页面希望能显示医生的出诊地点"));

        setting.findViewById(R.id.s0).performClick();
        WebViewActivity about = next(setting, WebViewActivity.class);
        assertEquals("https://service.example/page/about-us.html", about.getIntent().getStringExtra("url"));

        setting.findViewById(R.id.s8).performClick();
        AccountSteps.dialogClick(R.id.tn);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void changeMobileThenPassword() throws Exception {
        AppStart.start();
        AccountSteps.loggedIn("13900000502");
        SettingActivity setting = settings();
        setting.findViewById(R.id.ry).performClick();
        ChangeMobilePhoneNumberActivity mobile = next(setting, ChangeMobilePhoneNumberActivity.class);
        ((EditText) mobile.findViewById(R.id.f0)).setText("wrong99");
        function(mobile);
        assertTrue(AppStart.idleUntil(() -> "密码不正确".equals(toast()), 8000));
        ((EditText) mobile.findViewById(R.id.f0)).setText("abc123");
        function(mobile);
        assertTrue(AppStart.idleUntil(() -> mobile.findViewById(R.id.f1).isShown(), 8000));
        ((EditText) mobile.findViewById(R.id.f3)).setText("13900000503");
        mobile.findViewById(R.id.f6).performClick();
        assertTrue(AppStart.idleUntil(() -> StandInServer.lastCode("13900000503") != null, 8000));
        ((EditText) mobile.findViewById(R.id.f5)).setText(StandInServer.lastCode("13900000503"));
        function(mobile);
        assertTrue(AppStart.idleUntil(mobile::isFinishing, 8000));
        assertEquals("手机号绑定成功，请使用新手机号重新登录", toast());
        assertEquals(LoginActivity.class.getName(), AppStart.nextStarted(mobile, 8000).getComponent().getClassName());
        assertFalse(LoginManager.getInstance().isLoggedIn());

        // log in with the new number, then change the password
        LoginManager.getInstance().saveLoginInfo(AccountSteps.post("userLogin/userLogin", null,
                "loginName", "13900000503", "password", "abc123"));
        setting = settings();
        setting.findViewById(R.id.rx).performClick();
        ChangePasswordActivity password = next(setting, ChangePasswordActivity.class);
        function(password);
        assertEquals("请输入旧密码", toast());
        ((EditText) password.findViewById(R.id.f0)).setText("abc123");
        ((EditText) password.findViewById(R.id.f_)).setText("new456");
        ((EditText) password.findViewById(R.id.fa)).setText("new456");
        function(password);
        assertEquals(LoginActivity.class.getName(), AppStart.nextStarted(password, 8000).getComponent().getClassName());
        assertEquals("密码修改成功，请重新登录", toast());
        assertNotNull(AccountSteps.post("userLogin/userLogin", null, "loginName", "13900000503", "password", "new456"));
    }
}
