/*
 * Checks the start path from end to end. After AppStart prepares the app, the launcher must start
 * MainActivity, that screen must hold four fragments once set up, and the list behind R.id.v1 must
 * get at least one row within ten seconds.
 */
package com.hk515.patient;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.hk515.patient.activity.InitActivity;
import com.hk515.patient.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        Intent next = AppStart.nextStarted(init, 10000);
        // A null intent means the launcher started nothing within ten seconds; asserting here
        // gives this message instead of a null pointer on the next line.
        assertNotNull("InitActivity started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity activity = main.get();
        // The count is taken right after setup, from the fragments the support fragment manager
        // holds.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        ListView hospitals = activity.findViewById(R.id.v1);
        AppStart.idleUntil(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() > 0, 10000);
        assertTrue(hospitals.getAdapter().getCount() > 0);
    }
}
