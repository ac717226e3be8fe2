package com.hk515.patient;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.baseModule.report.CrashHandler;
import com.hk515.patient.activity.im.base.ChatImManager;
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
        StandInServer.start();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        CrashHandler.getInstance().init(app.getApplicationContext());
        AppLogger.setEnabled(false);
        NIMClient.init(app, (LoginInfo) call(app, "buildLoginInfo"), (SDKOptions) call(app, "buildSdkOptions"));
        set("mainThreadId", Process.myTid());
        set("mainThread", Thread.currentThread());
        set("mainHandler", new Handler());
        set("mainLooper", app.getMainLooper());
        MobclickAgent.setDebugMode(ValidationMessages.debug);
        JPushInterface.setDebugMode(ValidationMessages.debug);
        JPushInterface.init(app);
        call(app, "initImageLoader");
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
        return condition.getAsBoolean();
    }

    /** The next activity that {@code activity} starts, waiting for it as long as timeoutMs. */
    public static android.content.Intent nextStarted(android.app.Activity activity, long timeoutMs) throws InterruptedException {
        final android.content.Intent[] found = new android.content.Intent[1];
        idleUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        return found[0];
    }

    private static Object call(BaseApplication app, String name) throws Exception {
        Method m = BaseApplication.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(app);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = BaseApplication.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
