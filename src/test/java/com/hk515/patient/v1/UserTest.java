/*
 * Robolectric tests of the account screens: login, password recovery, real-name registration,
 * binding after Alipay fast login, the protocol page and the splash page. Accounts are created by
 * register(). It posts straight to StandInServer over HttpURLConnection, asking for a phone code
 * and then registering with it, so the account exists with password "abc123" but no session.
 * Screens that load lists from the server are driven by pick(), which polls position() until a row
 * whose txt_value shows the wanted text appears, and then clicks it. The flow of each test
 * otherwise matches the other test classes: AppStart.nextStarted for launched screens and
 * AppStart.idleUntil for asynchronous replies.
 */
package com.hk515.patient.v1;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.SplashActivity;
import com.hk515.standin.StandInServer;
import com.hk515.patient.user.BindActivity;
import com.hk515.patient.user.ChoiceCertificateActivity;
import com.hk515.patient.user.ChoiceCityActivity;
import com.hk515.patient.user.ChoiceProvinceActivity;
import com.hk515.patient.user.ForgotPasswordFirstActivity;
import com.hk515.patient.user.ForgotPasswordSecondActivity;
import com.hk515.patient.user.ProtocolActivity;
import com.hk515.patient.user.RegisterRealActivity;
import com.hk515.patient.user.UserLoginActivity;
import com.hk515.util.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The oldest version's account screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /** Empty fields are refused, a wrong password is refused by the server, the right one logs in. */
    @Test
    public void loginWithAccountAndPassword() throws Exception {
        AppStart.start();
        // Creates the account on the server only. The session stays empty until the login below
        // succeeds.
        register("13800170001");
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        a.findViewById(R.id.btn_login).performClick();
        // Empty fields are refused on the page itself, so the toast can be read without idling.
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_userName)).setText("13800170001");
        ((EditText) a.findViewById(R.id.et_password)).setText("abc999");
        a.findViewById(R.id.btn_login).performClick();
        // A wrong password goes to the server, so the test waits for the error toast instead of
        // reading it at once.
        assertTrue(AppStart.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The failed attempt must leave no session behind.
        assertFalse(UserManager.getInstance().isLoggedIn());

        ((EditText) a.findViewById(R.id.et_password)).setText("abc123");
        a.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the page, and the session then holds the account's phone.
        assertTrue(AppStart.idleUntil(a::isFinishing, 10000));
        assertEquals("13800170001", UserManager.getInstance().getUserInfo().getPhone());
    }

    /** Check code, then the account's mobile number: the server texts a new password that logs in. */
    @Test
    public void forgotPassword() throws Exception {
        AppStart.start();
        register("13800170002");
        // The first recovery page receives the account under the extra "myUserName".
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordFirstActivity.class).putExtra("myUserName", "13800170002");
        ForgotPasswordFirstActivity first = Robolectric.buildActivity(ForgotPasswordFirstActivity.class, in).setup().get();
        TextView code = first.findViewById(R.id.txt_authCode);
        String shown = code.getText().toString();
        ((EditText) first.findViewById(R.id.et_authCode)).setText("0000".equals(shown) ? "1111" : "0000");
        first.findViewById(R.id.btnTopMore).performClick();
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());

        ((EditText) first.findViewById(R.id.et_authCode)).setText(code.getText().toString());
        // Typing the shown code passes the check, and the next page receives the account under
        // "userName".
        first.findViewById(R.id.btnTopMore).performClick();
        Intent next = AppStart.nextStarted(first, 10000);
        assertEquals("13800170002", next.getStringExtra("userName"));

        ForgotPasswordSecondActivity second = Robolectric.buildActivity(ForgotPasswordSecondActivity.class, next).setup().get();
        ((EditText) second.findViewById(R.id.et_phone)).setText("13800170002");
        second.findViewById(R.id.btnTopMore).performClick();
        // The reset request completes asynchronously, and its outcome is shown in an alert dialog.
        assertTrue(AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        // The new password is read through StandInServer.lastCode before the dialog is confirmed.
        String password = StandInServer.lastCode("13800170002");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog opens the login page.
        assertEquals(UserLoginActivity.class.getName(), AppStart.nextStarted(second, 5000).getComponent().getClassName());

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText("13800170002");
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Logging in with the texted password must create a session.
        assertTrue(AppStart.idleUntil(() -> UserManager.getInstance().isLoggedIn(), 10000));
    }

    /** Certificate type, province and city come from the server's lists; the details are saved. */
    @Test
    public void realNameRegistration() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800170003", "张三");
        ActivityController<RegisterRealActivity> c = Robolectric.buildActivity(RegisterRealActivity.class).setup();
        RegisterRealActivity a = c.get();
        // Submitting with no name is refused before anything else is checked.
        a.findViewById(R.id.btnTopMore).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.rl_certificateType).performClick();
        ChoiceCertificateActivity cert = Robolectric.buildActivity(ChoiceCertificateActivity.class, AppStart.nextStarted(a, 5000)).setup().get();
        // The certificate types come from the server. pick waits for the row before clicking it.
        pick(cert, cert.findViewById(R.id.lv), "护照");
        cert.findViewById(R.id.btnTopMore).performClick();
        assertTrue(cert.isFinishing());

        a.findViewById(R.id.rl_city).performClick();
        // The province page is built from the Intent the city row started. Picking a province then
        // starts the city page from the province page.
        ChoiceProvinceActivity prov = Robolectric.buildActivity(ChoiceProvinceActivity.class, AppStart.nextStarted(a, 5000)).setup().get();
        pick(prov, prov.findViewById(R.id.lv), "广东省");
        ChoiceCityActivity city = Robolectric.buildActivity(ChoiceCityActivity.class, AppStart.nextStarted(prov, 5000)).setup().get();
        pick(city, city.findViewById(R.id.lv), "深圳市");
        city.findViewById(R.id.btnTopMore).performClick();
        // Walks the registration page through the lifecycle of returning from the pickers, so it
        // rereads the chosen certificate type and city.
        c.pause().stop().restart().start().resume();
        assertEquals("护照", ((TextView) a.findViewById(R.id.txt_certificateType)).getText().toString());
        assertEquals("深圳市", ((TextView) a.findViewById(R.id.txt_city)).getText().toString());

        ((EditText) a.findViewById(R.id.et_userNmae)).setText("李四");
        ((EditText) a.findViewById(R.id.et_certificate)).setText("E12345678");
        // The female option is checked at the end as sex value 2 in LoginManager's user info.
        a.findViewById(R.id.lay_female).performClick();
        a.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the field must read 1990-05-01.
        date.updateDate(1990, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the dialog's button runs before the field is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("1990-05-01", ((TextView) a.findViewById(R.id.txt_birthday)).getText().toString());
        a.findViewById(R.id.btnTopMore).performClick();
        // The save is asynchronous. The session's real name changing shows that it completed.
        assertTrue(AppStart.idleUntil(() -> "李四".equals(UserManager.getInstance().getUserInfo().getRealUserName()), 10000));
        assertEquals("E12345678", UserManager.getInstance().getUserInfo().getCertificateNum());
        assertEquals(2, com.hk515.patient.activity.user.login.manager.LoginManager.getInstance().getUserInfo().getSex());
    }

    /**
     * Alipay fast login of a user not bound yet opens the bind page; the account's password binds
     * it, and the next fast login logs in at once.
     */
    @Test
    public void thirdPartyBind() throws Exception {
        AppStart.start();
        // Keeps the userId that registration returned, to put into the bind extra below.
        String uid = register("13800170004");
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // Preloads the result that AuthTask returns, so the fast-login click gets a success status
        // and an auth code.
        AuthTask.setResult("resultStatus={9000};memo={};result={success=true&auth_code=AC170004&result_code=200}");
        a.findViewById(R.id.btn_fast_login).performClick();
        Intent bind = AppStart.nextStarted(a, 10000);
        // The account is not bound to the auth code yet, so fast login opens the bind page.
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());

        // the account the server matched to the Alipay user, as the login page hands it on
        bind.putExtra("fastLoginUserInfo", new JSONObject().put("UserId", uid).put("RealName", "").put("IdentificationNumber", "")
                .put("MobileNumber", "13800170004").put("Email", "").put("IdentificationType", "1").toString());
        // The bind page shows the account's phone masked, with its middle four digits replaced by
        // asterisks.
        BindActivity b = Robolectric.buildActivity(BindActivity.class, bind).setup().get();
        assertEquals("138****0004", ((EditText) b.findViewById(R.id.et_userName)).getText().toString());
        ((EditText) b.findViewById(R.id.et_password)).setText("abc999");
        b.findViewById(R.id.btn_login).performClick();
        // A wrong password is refused by the server, and the bind page stays open.
        assertTrue(AppStart.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ((EditText) b.findViewById(R.id.et_password)).setText("abc123");
        b.findViewById(R.id.btn_login).performClick();
        // The correct password binds and logs in, which finishes the bind page.
        assertTrue(AppStart.idleUntil(b::isFinishing, 10000));
        assertEquals("13800170004", UserManager.getInstance().getUserInfo().getPhone());

        // Logging out first makes the second fast login start without a session.
        com.hk515.patient.activity.user.login.manager.LoginManager.getInstance().logout();
        UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The same auth code is preloaded again. Now that it is bound, the login page should
        // finish directly instead of opening the bind page.
        AuthTask.setResult("resultStatus={9000};memo={};result={success=true&auth_code=AC170004&result_code=200}");
        again.findViewById(R.id.btn_fast_login).performClick();
        assertTrue(AppStart.idleUntil(again::isFinishing, 10000));
        assertEquals("13800170004", UserManager.getInstance().getUserInfo().getPhone());
    }

    /** The protocol page loads the agreement in its WebView; back closes it. */
    @Test
    public void protocolPage() throws Exception {
        AppStart.start();
        ProtocolActivity a = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        assertEquals("用户协议", ((TextView) a.findViewById(R.id.topMenuTitle)).getText().toString());
        // The shadow records the last URL given to loadUrl.
        assertEquals("http://www.health-portal.example/patientsAgreement.html", shadowOf((WebView) a.findViewById(R.id.wb_protocol)).getLastLoadedUrl());
        // The back button finishes the protocol page.
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** The splash page is a plain page of the base class: it opens and sees the session. */
    @Test
    public void splash() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800170006", "赵六");
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a session present, the splash page stays open after setup, and its fields reflect
        // that session.
        assertFalse(s.isFinishing());
        assertTrue(s.isLogin);
        assertEquals("赵六", s.realUserName);
    }

    /** Waits for the list's rows from the server and taps the one showing text. */
    private static void pick(android.app.Activity a, ListView list, String text) throws Exception {
        // Polls for up to 10 s until the server-loaded list contains a row whose txt_value shows
        // the text.
        assertTrue(AppStart.idleUntil(() -> position(list, text) >= 0, 10000));
        int p = position(list, text);
        // Clicks with a rendered row view, and passes the same value as both position and id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    private static int position(ListView list, String text) {
        // Rechecks the adapter on every pass. A null adapter or no matching row returns -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are null are skipped without rendering a row.
            View row = item == null ? null : list.getAdapter().getView(i, null, list);
            TextView t = row == null ? null : row.findViewById(R.id.txt_value);
            // contentEquals compares against the CharSequence directly, without converting it to a
            // String.
            if (t != null && text.contentEquals(t.getText())) {
                return i;
            }
        }
        return -1;
    }

    /** An account on the server stand-in (password "abc123"), not logged in; its userId. */
    private static String register(String phone) throws Exception {
        // Operation type 1 requests a code for registration, and StandInServer.lastCode then
        // returns that code for the next call.
        post("userLogin/getMobilePhoneCaptcha", "{\"mobilePhone\":\"" + phone + "\",\"operationType\":1}");
        String reg = post("userLogin/addUserLoginRegister", "{\"mobilePhone\":\"" + phone
                + "\",\"password\":\"abc123\",\"captcha\":\"" + StandInServer.lastCode(phone) + "\"}");
        // The registration reply carries the new account's id at data.userId.
        return new JSONObject(reg).getJSONObject("data").getString("userId");
    }

    private static String post(String route, String body) throws Exception {
        // StandInServer.start() returns the base URL that the route is appended to.
        // setDoOutput(true) makes the request a POST.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.start() + route).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // HttpURLConnection.getInputStream throws for error statuses, so a failed route surfaces
        // as an exception in the calling test.
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
