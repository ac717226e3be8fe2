/*
 * Robolectric tests of app launch: each runs AppStart.start, builds InitActivity, takes the intent
 * it started and checks that it targets MainActivity. The first then builds MainActivity from that
 * intent and waits for the v1 list's adapter to hold rows. The second writes an old-shaped
 * database file before launch, so the launch has to upgrade it, and then reads the chats back
 * through DbUtils.
 */
package com.hk515.patient;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.hk515.patient.activity.InitActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.common.utils.userrecord.DbHelper;
import com.hk515.patient.common.utils.userrecord.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainWithFourTabsAndHospitalsFromServer() throws Exception {
        AppStart.start();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // nextStarted gets 10000 as its limit; a null result means InitActivity launched nothing,
        // which the message on the next line reports.
        Intent next = AppStart.nextStarted(init, 10000);
        assertNotNull("InitActivity started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent keeps any extras InitActivity put on it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity activity = main.get();
        // Four fragments are expected right after setup, before any click.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        ListView hospitals = activity.findViewById(R.id.v1);
        // The null check comes before getCount; the result of idleUntil is not asserted, so if
        // time runs out it is the next line that fails.
        AppStart.idleUntil(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() > 0, 10000);
        assertTrue(hospitals.getAdapter().getCount() > 0);
    }

    /** An update over an install whose chat database is at version 203: it is upgraded, the chats are kept with the nimmsgid column, and MainActivity opens. */
    @Test
    public void launcherUpgradesChatDatabaseFrom203AndKeepsMessages() throws Exception {
        AppStart.start();
        java.lang.reflect.Field db = DbUtils.class.getDeclaredField("instance"); // a new process
        db.setAccessible(true);
        // Setting the static field with a null target clears it, so a later DbUtils.getInstance
        // finds no earlier object there.
        db.set(null, null);
        // Mode 0 is Context.MODE_PRIVATE; the file is written before InitActivity is built, so
        // launch finds it on disk.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("HK_PATIENT_V2.0", 0, null);
        // The tables are made with the current schema code, then altered below into the 203 shape.
        new DbHelper(RuntimeEnvironment.getApplication(), 203).createTables(old);
        old.execSQL("alter table chat_msg drop column nimmsgid"); // 203 had no nimmsgid yet
        old.execSQL("alter table vcard rename column oppositeid to opposoteid"); // and its own spelling
        // The row is written under the old column name, while the final query joins on
        // vcard.oppositeid, so it returns rows only if the upgrade brings that column back.
        old.execSQL("insert into vcard(ownerid, opposoteid, chatid, username) values('u1', 'doctor_2001', 'c1', '王建国')");
        old.execSQL("insert into chat_msg(ownerid, oppositeid, textcontent) values('u1', 'doctor_2001', '请按时服药')");
        // setVersion writes 203 into the file's user_version, which SQLiteOpenHelper compares with
        // its own version to decide on an upgrade.
        old.setVersion(203);
        old.close();

        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent next = AppStart.nextStarted(init, 10000);
        assertNotNull("InitActivity started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The query names chat_msg.nimmsgid, which was dropped above; it works only once the
        // upgrade has added it again.
        Cursor c = DbUtils.getInstance().query("select chat_msg.textcontent, chat_msg.nimmsgid, vcard.username from chat_msg"
                + " join vcard on vcard.oppositeid = chat_msg.oppositeid", null);
        assertNotNull("chat_msg has no nimmsgid column", c);
        assertTrue(c.moveToFirst());
        assertEquals("请按时服药", c.getString(0));
        // Column 2 is vcard.username, so this shows the join matched doctor_2001 across both
        // tables.
        assertEquals("王建国", c.getString(2));
        c.close();
    }
}
