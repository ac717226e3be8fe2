/*
 * Opens the guide screen and checks that it has a single page, and that its start button starts
 * MainActivity and finishes the guide.
 */
package com.hk515.patient.v2;

import android.support.v4.view.ViewPager;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.base.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** The guide's pages, then its start button opens the main screen and closes the guide. */
    @Test
    public void startButtonOpensMain() throws Exception {
        AppStart.start();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The pager must hold exactly one page.
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.n2)).getAdapter().getCount());
        guide.findViewById(R.id.n3).performClick();
        // nextStarted reads the Intent started within 2000, and its component must be
        // MainActivity.
        assertEquals(MainActivity.class.getName(), AppStart.nextStarted(guide, 2000).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
