package com.hk515.patient;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.baseModule.report.CrashHandler;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.log.AppLogger;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.hk515.standin.StandInServer;
import com.umeng.analytics.MobclickAgent;

import cn.jpush.android.api.JPushInterface;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test-side start. BaseApplication.checkAppIntegrity fails under Robolectric (no release signature),
 * so onCreate skips what follows it; the check stays as it is. This calls, in onCreate's order, the
 * app's own steps that follow a passed check (private ones by reflection), after pointing the app at
 * the server stand-in.
 */
public final class AppStart {

    private AppStart() {
    }

    public static BaseApplication start() throws Exception {
        // post also calls start() for the base address, so calling it again must be allowed.
        StandInServer.start();
        // a launch is a new process: the user is read again from the preferences, not kept from an earlier test
        Field user = LoginManager.class.getDeclaredField("instance");
        user.setAccessible(true);
        // The target is null because the field is static.
        user.set(null, null);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // These steps follow onCreate's order after the check. The IM SDK is set up with the login
        // info and options from the app's own private builders.
        CrashHandler.getInstance().init(app.getApplicationContext());
        AppLogger.setEnabled(false);
        NIMClient.init(app, (LoginInfo) call(app, "buildLoginInfo"), (SDKOptions) call(app, "buildSdkOptions"));
        set("mainThreadId", Process.myTid());
        set("mainThread", Thread.currentThread());
        set("mainHandler", new Handler());
        set("mainLooper", app.getMainLooper());
        // The push and analytics debug modes follow the app's debug flag.
        MobclickAgent.setDebugMode(ValidationMessages.debug);
        JPushInterface.setDebugMode(ValidationMessages.debug);
        JPushInterface.init(app);
        call(app, "initImageLoader");
        // Observers are registered before the sync, as in onCreate.
        ChatImManager.registerObservers(true);
        ChatImManager.syncRecentMessages();
        return app;
    }

    /** Lets the main looper run, and time pass, until the condition holds or the time is up. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last check after the time is up. false means the wait timed out, and several callers
        // ignore it.
        return condition.getAsBoolean();
    }

    /**
     * The title bar shows its back button left of the centred title, the function text right of
     * it, and the button closes the screen.
     */
    public static void backCloses(android.app.Activity screen) throws InterruptedException {
        android.view.View bar = screen.findViewById(R.id.sk), back = screen.findViewById(R.id.sl);
        android.view.View title = screen.findViewById(R.id.sp), function = screen.findViewById(R.id.sr);
        // The wait is for layout. Before it, widths are 0 and positions say nothing.
        idleUntil(() -> bar.getWidth() > 0, 2000);
        org.junit.Assert.assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.sn)).getDrawable());
        org.junit.Assert.assertTrue(back.isShown() && function.isShown());
        // Back, title and function text must run left to right without overlap.
        org.junit.Assert.assertTrue(left(back) + back.getWidth() <= left(title) && left(title) + title.getWidth() <= left(function));
        // Title centre and bar centre must agree within 2 px. For example, a bar from 0 to 720 has
        // its centre at 360.
        org.junit.Assert.assertEquals(left(bar) + bar.getWidth() / 2, left(title) + title.getWidth() / 2, 2);
        back.performClick();
        org.junit.Assert.assertTrue(screen.isFinishing());
    }

    private static int left(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** The next activity that {@code activity} starts, waiting for it as long as timeoutMs. */
    public static android.content.Intent nextStarted(android.app.Activity activity, long timeoutMs) throws InterruptedException {
        final android.content.Intent[] found = new android.content.Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in found when seen.
        idleUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        // This is null if nothing started in time.
        return found[0];
    }

    /**
     * Registers an account for phone (password "abc12345") through the app's own requests, with
     * the code the server stand-in "sent", then logs in as LoginActivity does (LoginHelper.login)
     * and waits until the app is logged in and its IM account is online.
     */
    public static void login(android.app.Activity activity, String phone) throws Exception {
        java.util.HashMap<String, Object> p = new java.util.HashMap<>();
        p.put("mobilePhone", phone);
        // Operation type 1 is the same one loggedIn uses to register.
        p.put("operationType", 1);
        com.hk515.patient.common.baseModule.request.HttpManager http =
                com.hk515.patient.common.baseModule.request.HttpManager.getInstance(activity);
        http.getMobilePhoneCaptcha(new com.hk515.patient.common.baseModule.request.RequestConfig().setActivity(activity).setParams(p));
        idleUntil(() -> StandInServer.lastCode(phone) != null, 10000);
        java.util.HashMap<String, Object> r = new java.util.HashMap<>();
        r.put("mobilePhone", phone);
        r.put("password", "abc12345");
        r.put("captcha", StandInServer.lastCode(phone));
        // done is set by every outcome, an error included, so login goes ahead even if the phone
        // was already registered.
        final boolean[] done = new boolean[1];
        http.addUserLoginRegister(new com.hk515.patient.common.baseModule.request.RequestConfig().setActivity(activity).setParams(r)
                .setCallback(new com.hk515.patient.common.baseModule.request.JsonCallback() {
                    public void onSuccessWithData(org.json.JSONObject d, org.json.JSONObject raw, String m) { done[0] = true; }
                    public void onSuccess(org.json.JSONObject d, String m) { done[0] = true; }
                    public void onError(String m) { done[0] = true; }
                }));
        idleUntil(() -> done[0], 10000);
        com.hk515.patient.activity.user.login.manager.LoginHelper.login(activity, activity, phone, "abc12345");
        // Ready means the logged-in user has this phone and an IM account equal to the one online
        // in the local IM server.
        idleUntil(() -> {
            com.hk515.patient.entity.UserInfo u = com.hk515.patient.activity.user.login.manager.LoginManager.getInstance().getUserInfo();
            return u != null && phone.equals(u.getMobileNumber()) && u.getAccid() != null
                    && u.getAccid().equals(com.netease.nimlib.sdk.LocalImServer.get().getAccount());
        }, 10000);
    }

    /**
     * A registered, real-name-certified account on the server stand-in (made with the register
     * pages' server calls), logged in through the app's own LoginHelper. Password "abc123".
     */
    public static void loggedIn(String phone, String realName) throws Exception {
        post("userLogin/getMobilePhoneCaptcha", null, "{\"mobilePhone\":\"" + phone + "\",\"operationType\":1}");
        String reg = post("userLogin/addUserLoginRegister", null, "{\"mobilePhone\":\"" + phone
                + "\",\"password\":\"abc123\",\"captcha\":\"" + StandInServer.lastCode(phone) + "\"}");
        // The token from the register reply authorises the certification request as a cookie.
        String token = new org.json.JSONObject(reg).getJSONObject("data").getString("token");
        post("patientUser/updateUserCertification", token, "{\"realName\":\"" + realName
                + "\",\"identityCardType\":1,\"identityCardNumber\":\"11010519491231002X\"}");
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(
                com.hk515.patient.activity.user.login.hk.LoginActivity.class).setup().get();
        com.hk515.patient.activity.user.login.manager.LoginHelper.login(login, login, phone, "abc123");
        idleUntil(() -> com.hk515.patient.activity.user.login.manager.LoginManager.getInstance().isLogin(), 10000);
        // Each call removes one started intent. Emptying the queue leaves a later nextStarted only
        // the caller's own starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // what the login started is not the caller's next screen
        }
    }

    private static String post(String route, String token, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.start() + route).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Cookie", "token=" + token);
        }
        // Writing a body with doOutput set sends the request as a POST.
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, so such replies fail here.
        String out = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // A reply without code 0 stops the test, naming the route and the reply.
        if (!out.contains("\"code\":0")) {
            throw new IllegalStateException(route + ": " + out);
        }
        return out;
    }

    private static Object call(BaseApplication app, String name) throws Exception {
        // getDeclaredMethod finds BaseApplication's own methods, private ones included. These take
        // no arguments.
        Method m = BaseApplication.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(app);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = BaseApplication.class.getDeclaredField(name);
        f.setAccessible(true);
        // The target is null because these fields are static.
        f.set(null, value);
    }
}
