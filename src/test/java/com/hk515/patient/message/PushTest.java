/*
 * Covers push handling in two tests. The first logs in, waits for the push alias to equal the user
 * id and checks the tags include member, then broadcasts NOTIFICATION_RECEIVED; the app's receiver
 * posts its own notification, and sending that notification's content intent must start
 * RegistrationOrderActivity. The second broadcasts NOTIFICATION_OPENED directly with a hospital id
 * in the extras and expects the hospital page to open and load its name.
 */
package com.hk515.patient.message;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void loginSetsAliasAndTagsAndAnOpenedPushOpensItsScreen() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.login(main, "13800006003");
        String userId = LoginManager.getInstance().getUserInfo().getUserID();
        // The alias is set asynchronously after login, so the test waits for it before asserting.
        AppStart.idleUntil(() -> userId.equals(JPushInterface.getAlias()), 5000);
        assertEquals(userId, JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().contains("member"));

        // the push arrives; the receiver shows its own notification, whose tap comes back as OPENED
        Application app = RuntimeEnvironment.getApplication();
        // The ItemType in EXTRA_EXTRA decides which screen opens later; with this value the test
        // expects RegistrationOrderActivity.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "挂号提醒").putExtra(JPushInterface.EXTRA_ALERT, "您明天有一个挂号")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, "{\"ItemType\":213}");
        app.sendBroadcast(push);
        // A never-true condition gives a 300 ms idle for the receiver to handle the broadcast and
        // post its notification.
        AppStart.idleUntil(() -> false, 300);
        // The posted notification is looked up under 998, not the push's own notification id 7.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(998);
        assertNotNull(shown);
        assertEquals("挂号提醒", shadowOf(shown).getContentTitle());
        // Sending the content intent acts as the tap, and the resulting start is read from the
        // application's shadow.
        shown.contentIntent.send();
        AppStart.idleUntil(() -> false, 300);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(RegistrationOrderActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** A hospital push (ItemType 212, the hospital in ItemID) opens that hospital's page. */
    @Test
    public void hospitalPushOpensItsHospital() throws Exception {
        AppStart.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Skips the receive step: the opened action arrives directly with ItemType 212 and the
        // hospital id 1001 in ItemID.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"ItemType\":212,\"ItemID\":\"1001\"}"));
        AppStart.idleUntil(() -> false, 300);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HospitalHomeActivity.class.getName(), opened.getComponent().getClassName());
        // The page is built from the intent the receiver started, so the hospital id it loads
        // comes from the push.
        HospitalHomeActivity home = Robolectric.buildActivity(HospitalHomeActivity.class, opened).setup().get();
        TextView hospital = home.findViewById(R.id.a6e);
        assertTrue(AppStart.idleUntil(() -> "深圳市人民医院".equals(hospital.getText().toString()), 10000));
    }
}
