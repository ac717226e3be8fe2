/*
 * Checks that the home tab's hospital list follows the city. A fixed location fix is handed to
 * AMapLocationClient before MainActivity is built, so it is the location available from the start.
 * A city chosen in CitySelectActivity then replaces that fix. The last steps check that the
 * current tab tracks the ViewPager's page.
 */
package com.hk515.patient.visit;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeCityTest {

    /** The located city picks the home tab's hospitals; choosing another city in CitySelect switches them. */
    @Test
    public void locatedCityThenChosenCityGiveTheirHospitals() throws Exception {
        AppStart.start();
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setCity("广州市");
        // The fix must be set before the main screen is built below, so the located city is the
        // one the screen starts with.
        AMapLocationClient.setLocation(fix);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View topBar = main.findViewById(R.id.a7y);
        TextView city = topBar.findViewById(R.id.t2);
        ListView hospitals = main.findViewById(R.id.v1);
        assertTrue(VisitSteps.waitRow(hospitals, "中山大学附属第一医院"));
        assertEquals("广州市", city.getText().toString());
        assertFalse(VisitSteps.rows(hospitals).contains("深圳市人民医院"));

        topBar.findViewById(R.id.t1).performClick();
        CitySelectActivity select = VisitSteps.follow(main, CitySelectActivity.class);
        ListView cities = select.findViewById(R.id.gy);
        assertTrue(VisitSteps.waitRow(cities, "深圳市"));
        // The picker must show the located city in v6 once it is known.
        assertTrue(AppStart.idleUntil(() -> VisitSteps.texts(select.findViewById(R.id.v6)).contains("广州市"), 5000));
        // A city marked closed must not be offered in the list.
        assertFalse("closed city listed", VisitSteps.rows(cities).contains("东莞市"));
        VisitSteps.clickRow(cities, "深圳市");
        // Picking a city finishes the picker at once; the home list must then reload for the new
        // city.
        assertTrue(select.isFinishing());
        assertTrue(VisitSteps.waitRow(hospitals, "深圳市人民医院"));
        assertFalse(VisitSteps.rows(hospitals).contains("中山大学附属第一医院"));

        // the advice tab's own city button, then a swipe to the mine tab: the tab followed is the one shown
        main.findViewById(R.id.no).performClick();
        main.findViewById(R.id.ck).findViewById(R.id.t1).performClick();
        ((ViewPager) main.findViewById(R.id.k1)).setCurrentItem(3, false);
        assertEquals(3, main.getCurrentTab());
    }
}
