/*
 * Drives the in-app upgrade flow under Robolectric in two rounds. The first round lowers the
 * installed versionCode, zeroes a static check timestamp and launches MainActivity so the upgrade
 * prompt appears; clicking its button starts a download tracked by a notification, and the test
 * waits for the APK file while checking that no ACTION_VIEW install intent was started. The second
 * round resets the dialogs and the timestamp, resumes the activity and cancels the new download
 * through the notification's content intent, ending on the failure toast.
 */
package com.hk515.patient.h5;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.InitActivity;
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.activity.common.update.UpgradeCancelActivity;
import com.hk515.patient.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Id the download notification is posted under; both rounds look it up by this id, and its
     * removal marks the download's end or cancellation.
     */
    private static final int NOTIFICATION = 799;

    /** An older installed version (250) gets the bubble and the prompt; the APK downloads but, unsigned, is not installed. */
    @Test
    public void olderAppIsOfferedTheUpdateDownloadsItAndCanCancel() throws Exception {
        Context app = AppStart.start();
        // The version is lowered through the shadow package manager's mutable PackageInfo, so the
        // app reads the lower versionCode as its own.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 250;
        // The field is private and static, so it is opened by reflection and set with a null
        // receiver; it is set to 0 before each round that expects a prompt.
        Field last = UpdateBubbleManager.class.getDeclaredField("lastCheckMillis");
        last.setAccessible(true);
        last.setLong(null, 0);
        // A static flag keeps its value across activities, so it is cleared before a prompt is
        // expected.
        InitActivity.upgradeDialogShowing = false;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The prompt appears asynchronously, so the test idles up to 10000 ms until a dialog
        // exists before reading any of its views.
        AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nw).getVisibility());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        Button upgrade = prompt.findViewById(R.id.tn);
        assertEquals("马上升级", upgrade.getText().toString());
        upgrade.performClick();
        // This is checked straight after the click, without idling, so the notification must
        // already be posted by then.
        assertNotNull(shadowOf(nm).getNotification(NOTIFICATION));

        File apk = new File(Environment.getExternalStorageDirectory(), "_hk515Patient/hk515Upgrade/hkDoctorRelease.apk");
        // Both conditions are awaited together: the file has bytes and the notification is gone.
        AppStart.idleUntil(() -> apk.length() > 0 && shadowOf(nm).getNotification(NOTIFICATION) == null, 10000);
        assertTrue(apk.length() > 0);
        // unsigned download: the signature check keeps the installer closed
        Intent started;
        // Drains every activity started so far; none may carry ACTION_VIEW, the action the comment
        // above ties to the installer.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
        }

        // back on the main screen a minute later, the next download is cancelled from its notification
        ShadowAlertDialog.reset();
        last.setLong(null, 0);
        // pause().resume() takes the activity back through onResume, and with the timestamp at 0
        // the test expects a new prompt.
        controller.pause().resume();
        AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tn).performClick();
        Notification n = shadowOf(nm).getNotification(NOTIFICATION);
        // getSavedIntent exposes the Intent wrapped in the notification's PendingIntent, so its
        // target can be checked and then launched directly.
        Intent cancel = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UpgradeCancelActivity.class.getName(), cancel.getComponent().getClassName());
        // The cancel screen is built from that exact intent, as tapping the notification would
        // deliver it.
        Robolectric.buildActivity(UpgradeCancelActivity.class, cancel).setup();
        // Idling the main looper lets the screen post its confirmation dialog before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Button yes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tn);
        assertEquals("确定", yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(NOTIFICATION));
        assertEquals("抱歉，下载失败，请前往应用商店下载", ShadowToast.getTextOfLatestToast());
    }
}
