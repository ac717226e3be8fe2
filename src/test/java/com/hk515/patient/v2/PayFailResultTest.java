/*
 * Opens the pay-failure result screen with no extras and checks that a click on the a6b view both
 * starts MainActivity and finishes the result screen.
 */
package com.hk515.patient.v2;

import android.content.Intent;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.visit.PayFailResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayFailResultTest {

    @Test
    public void backButtonReturnsToMain() throws Exception {
        AppStart.start();
        PayFailResultActivity activity = Robolectric.buildActivity(PayFailResultActivity.class).setup().get();
        activity.findViewById(R.id.a6b).performClick();
        // Both effects of the single click are checked: the intent that it started, and that the
        // activity is finishing.
        Intent next = AppStart.nextStarted(activity, 2000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
