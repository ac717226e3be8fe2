package com.hk515.patient.h5;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.InitActivity;
import com.hk515.patient.activity.common.h5.DynamicH5WebViewActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.entity.City;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchExtrasTest {

    /** Subscribers that earlier tests' screens left on the process-wide EventBus (those screens are gone). */
    @SuppressWarnings("unchecked")
    private static void dropStaleSubscribers() throws Exception {
        // EventBus keeps typesBySubscriber private, so reflection reads it; its keys are the
        // registered subscribers.
        java.lang.reflect.Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        // The keys are copied into a new list first because unregister removes entries from that
        // same map, which would break iteration over the live key set.
        for (Object s : new java.util.ArrayList<>(((java.util.Map<Object, ?>) f.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(s);
        }
    }

    /** First launch caches the splash ad and shows the city's pop-up ad; the next launch shows the splash ad. */
    @Test
    public void splashAdShowsOnNextLaunchAndAdsOpenTheirPages() throws Exception {
        AppStart.start();
        // Runs after AppStart.start and before any screen is built, so events posted here reach no
        // subscriber left behind by an earlier test's activity.
        dropStaleSubscribers();
        City gz = new City();
        gz.setId("2143");
        gz.setName("广州");
        gz.setIsServiceOpen(true);
        // The saved city is what the first launch's pop-up advert depends on; for this city the
        // clicked advert must open a url ending in id=s1.
        LocationUtil.saveLocationCity(RuntimeEnvironment.getApplication(), gz);

        InitActivity first = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent toMain = AppStart.nextStarted(first, 10000);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        ad.findViewById(R.id.a8e).performClick();
        Intent adPage = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicH5WebViewActivity.class.getName(), adPage.getComponent().getClassName());
        assertTrue(adPage.getStringExtra("url").endsWith("id=s1"));

        java.io.File[] cached = new java.io.File[1];
        // The one-element array lets the lambda keep the cache directory. The wait ends once that
        // directory lists any file, which is taken as the splash advert cached by the first
        // launch.
        AppStart.idleUntil(() -> (cached[0] = first.getCacheDir()).list().length > 0, 5000);

        InitActivity second = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.a6n).getVisibility());
        second.findViewById(R.id.a6m).performClick();
        Intent opened = null;
        // Every started intent is drained because the click may start more than one activity; the
        // last DynamicH5WebViewActivity intent is the one kept.
        for (Intent i; (i = shadowOf(second).getNextStartedActivity()) != null; ) {
            if (DynamicH5WebViewActivity.class.getName().equals(i.getComponent().getClassName())) opened = i;
        }
        assertNotNull("splash ad click opened no page", opened);
        assertTrue(opened.getStringExtra("url").endsWith("id=a101"));
    }

    /** A link with the app's scheme starts the page it names. */
    @Test
    public void schemeLinkOpensHospitalHome() throws Exception {
        AppStart.start();
        // Path hospitalinfo with query hospitalid=1001 must route to HospitalHomeActivity with
        // HOS_ID set to 1001.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hkjoybao://platformapi/hospitalinfo?hospitalid=1001"));
        InitActivity init = Robolectric.buildActivity(InitActivity.class, link).setup().get();
        Intent next = AppStart.nextStarted(init, 10000);
        assertEquals(HospitalHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("HOS_ID"));
    }
}
