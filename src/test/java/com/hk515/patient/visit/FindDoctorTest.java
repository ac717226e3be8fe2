/*
 * Exercises the advice tab's doctor-finding routes under Robolectric. The first test covers
 * recommended doctors filtered by city, the find-a-doctor and famous-doctor lists, and a keyword
 * search that ends on a doctor's home page. The second covers the find-a-doctor filter bar after a
 * hospital pick and a city change. Each step clicks a view, then builds the screen its intent
 * started. The second test relies on ListPopupWindowUtils.popupWindow holding the open filter
 * pop-up and becoming null once it closes.
 */
package com.hk515.patient.visit;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.common.SearchActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.search.FamousDoctorActivity;
import com.hk515.patient.activity.visit.doctor.search.FindDoctorActivity;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindDoctorTest {

    /** Advice tab: recommended doctors of the city, find-a-doctor, famous doctors, and a doctor search. */
    @Test
    public void adviceTabFindsDoctors() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.no).performClick();
        android.view.View advice = main.getSupportFragmentManager().getFragments().get(1).getView();
        ListView recommended = advice.findViewById(R.id.u7);
        assertTrue(VisitSteps.waitRow(recommended, "赵晨"));
        // The absent row is a doctor of another city, so the list must be filtered by the current
        // city.
        assertFalse("other city's doctor", VisitSteps.rows(recommended).contains("黄伟明"));

        advice.findViewById(R.id.vn).performClick();
        FindDoctorActivity find = VisitSteps.follow(main, FindDoctorActivity.class);
        ListView found = find.findViewById(R.id.gb);
        assertTrue(VisitSteps.waitRow(found, "王建国"));
        // A doctor who only takes appointments must not appear in the find-a-doctor list.
        assertFalse("appointment-only doctor", VisitSteps.rows(found).contains("李志伟"));

        advice.findViewById(R.id.vu).performClick();
        FamousDoctorActivity famous = VisitSteps.follow(main, FamousDoctorActivity.class);
        assertTrue(VisitSteps.waitRow(famous.findViewById(R.id.gb), "刘志强"));

        advice.findViewById(R.id.vl).performClick();
        SearchActivity search = VisitSteps.follow(main, SearchActivity.class);
        EditText box = search.findViewById(R.id.rm);
        // A search action on the still-empty box must raise the prompt toast checked below.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        box.setText("肺病");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.gb);
        assertTrue(VisitSteps.waitRow(results, "刘志强"));
        // Only doctors matching the keyword may appear; a recommended doctor who does not match
        // must be absent.
        assertFalse(VisitSteps.rows(results).contains("赵晨"));
        VisitSteps.clickRow(results, "刘志强");
        DoctorHomePageActivity doctor = VisitSteps.follow(search, DoctorHomePageActivity.class);
        // The home page must be opened with the tapped result's DoctorId extra, 2004.
        assertEquals("2004", doctor.getIntent().getStringExtra("DoctorId"));
    }

    /** Find-a-doctor: a hospital of the city's fourth district is picked, then a city with fewer districts; its hospital bar opens and closes. */
    @Test
    public void hospitalBarAfterCityWithFewerDistricts() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.no).performClick();
        main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.vn).performClick();
        FindDoctorActivity find = VisitSteps.follow(main, FindDoctorActivity.class);
        ListView found = find.findViewById(R.id.gb);
        assertTrue(VisitSteps.waitRow(found, "王建国"));
        // sc opens the area pop-up, in which a district row is picked and then a hospital row.
        find.findViewById(R.id.sc).performClick();
        VisitSteps.pickPopupRow("南山区");
        VisitSteps.pickPopupRow("深圳市南山区人民医院");
        // Picking the hospital closes the pop-up, after which the static field is null.
        assertTrue(AppStart.idleUntil(() -> ListPopupWindowUtils.popupWindow == null, 5000));
        // that hospital has no doctor to consult: the list of the former filter is gone
        assertTrue(AppStart.idleUntil(() -> !VisitSteps.rows(found).contains("王建国"), 5000));

        find.findViewById(R.id.so).performClick();
        // The city picker is started for a result. Robolectric does not route results between
        // activities, so the picker is built from that intent and its result is handed back with
        // receiveResult.
        Intent pick = AppStart.nextStarted(find, 10000);
        CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class, pick).setup().get();
        ListView cities = select.findViewById(R.id.gy);
        assertTrue(VisitSteps.waitRow(cities, "广州市"));
        VisitSteps.clickRow(cities, "广州市");
        shadowOf(find).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(VisitSteps.waitRow(found, "黄伟明"));
        // The condition never holds, so the call just lets queued work run for the time given; its
        // return value is ignored.
        AppStart.idleUntil(() -> false, 1000);

        find.findViewById(R.id.sc).performClick();
        // After the city change, the area pop-up must open with the new city's districts, even
        // though the district picked earlier is beyond the new city's count.
        assertNotNull(VisitSteps.listWith(ListPopupWindowUtils.popupWindow.getContentView(), "越秀区"));
        ListPopupWindowUtils.popupWindow.dismiss(); // a tap outside the pop-up
        AppStart.idleUntil(() -> false, 500);
        // The screen must still be open after the pop-up is dismissed.
        assertFalse(find.isFinishing());
    }
}
