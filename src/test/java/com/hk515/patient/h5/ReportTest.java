package com.hk515.patient.h5;

import android.content.Intent;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.common.crash.CrashActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.common.baseModule.report.CrashHandler;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** Pressing Home (the system's close-dialogs broadcast) sends what was recorded, until the server holds it. */
    private static boolean sentAfterHome(MainActivity main, String marker, int before) throws InterruptedException {
        return AppStart.idleUntil(() -> {
            // The broadcast is sent again on every poll until the server's marker count rises
            // above before.
            main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            return count(StandInServer.reports(), marker) > before;
        }, 10000);
    }

    private static int count(String text, String marker) {
        // Limit -1 keeps trailing empty pieces, so a marker at the very end still counts. For
        // example, "aXbX" split on X gives 3 pieces, which is 2 markers.
        return text.split(java.util.regex.Pattern.quote(marker), -1).length - 1;
    }

    /** A fresh report manager, as in a new process (an earlier test may have left an upload cycle open). */
    private static void freshReportManager() throws Exception {
        Field f = DataReportManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The static instance is cleared so the next getInstance builds a new manager.
        f.set(null, null);
    }

    /** An uncaught exception is recorded by the crash handler and reported; the Mine tab opens the crash log. */
    @Test
    public void crashIsRecordedReportedAndCrashLogOpens() throws Exception {
        AppStart.start();
        freshReportManager();
        // start() must have installed the crash handler as the default.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the handler's recording step (uncaughtException itself then ends the process)
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        // true means the exception was recorded.
        assertEquals(true, handle.invoke(CrashHandler.getInstance(), new IllegalStateException("h5 crash marker")));
        assertTrue(sentAfterHome(main, "h5 crash marker", 0));
        // The crash goes out with reportType 3.
        assertTrue(StandInServer.reports().contains("\"reportType\":\"3\""));

        main.selectTab(3);
        // Lets the tab switch finish before a93 is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.a93).performClick();
        Intent crash = shadowOf(main).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(CrashActivity.class, crash).setup().get().findViewById(R.id.i7));
    }

    /** A home advert click is recorded with its advert id and sent to the report server. */
    @Test
    public void advertClickIsReported() throws Exception {
        AppStart.start();
        freshReportManager();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.idleUntil(() -> main.findViewById(R.id.a4c) != null, 10000);
        // Counted before the click, because reports from earlier tests stay on the server.
        int before = count(StandInServer.reports(), "\"action\":\"JZ100161\"");
        main.findViewById(R.id.a4c).performClick();
        assertTrue(sentAfterHome(main, "\"action\":\"JZ100161\"", before));
        // a401 is the advert id the click must carry.
        assertTrue(StandInServer.reports().contains("a401"));
    }
}
