/*
 * Covers the hospital side of the visit module under Robolectric. One test follows the hospital
 * list narrowed by district down to a branch's department screen. Another runs a hospital search
 * from the home top bar through a hospital's home and map, then checks the search history layout
 * after many searches. The last switches the search type to doctors and pulls from the bottom.
 * Each step taps a view, then builds the screen from the intent it started.
 */
package com.hk515.patient.visit;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.common.VisitSearchActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalListActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalMapActivity;
import com.hk515.patient.activity.visit.hospital.info.MultiHospitalActivity;
import com.hk515.patient.activity.visit.hospital.info.SecondarySelectionActivity;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindHospitalTest {

    /** All hospitals of the city, narrowed to a district; a hospital with branches lists them. */
    @Test
    public void hospitalListByDistrictOpensBranches() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test polls for a48 before clicking, since it may not be findable right after setup.
        assertTrue(AppStart.idleUntil(() -> main.findViewById(R.id.a48) != null, 10000));
        main.findViewById(R.id.a48).performClick();
        HospitalListActivity list = VisitSteps.follow(main, HospitalListActivity.class);
        ListView rows = list.findViewById(R.id.gb);
        assertTrue(VisitSteps.waitRow(rows, "深圳市儿童医院"));
        assertTrue(VisitSteps.rows(rows).contains("深圳市人民医院"));

        // The district bar sc is clicked only after it shows 全城.
        assertTrue(AppStart.idleUntil(() -> VisitSteps.texts(list.findViewById(R.id.sc)).contains("全城"), 10000));
        list.findViewById(R.id.sc).performClick();
        VisitSteps.pickPopupRow("福田区");
        // Both halves must hold at once: a hospital of the district appears and one outside it is
        // gone, so the list was replaced rather than extended.
        assertTrue(AppStart.idleUntil(() -> VisitSteps.rows(rows).contains("北京大学深圳医院")
                && !VisitSteps.rows(rows).contains("深圳市人民医院"), 10000));

        VisitSteps.clickRow(rows, "北京大学深圳医院");
        MultiHospitalActivity branches = VisitSteps.follow(list, MultiHospitalActivity.class);
        // The branch list has no id to go by, so it is found by the row it contains and then
        // fetched again for the click.
        assertTrue(AppStart.idleUntil(() -> VisitSteps.listWith(branches.getWindow().getDecorView(), "香蜜湖院区") != null, 10000));
        ListView branchRows = (ListView) VisitSteps.listWith(branches.getWindow().getDecorView(), "香蜜湖院区");
        VisitSteps.clickRow(branchRows, "香蜜湖院区");
        SecondarySelectionActivity departments = VisitSteps.follow(branches, SecondarySelectionActivity.class);
        // The department screen must get the branch's virtual id, 1002-2, in its intent.
        assertEquals("1002-2", departments.getIntent().getStringExtra("virtualBranchHospitalId"));
    }

    /** Hospital search: an empty keyword gives the code's prompt; a keyword finds the hospital, whose home opens its map. */
    @Test
    public void searchFindsHospitalAndItsMap() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.a7y).findViewById(R.id.a7z).performClick();
        VisitSearchActivity search = VisitSteps.follow(main, VisitSearchActivity.class);
        EditText box = search.findViewById(R.id.rm);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        box.setText("儿童");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.gb);
        assertTrue(VisitSteps.waitRow(results, "深圳市儿童医院"));
        assertFalse(VisitSteps.rows(results).contains("深圳市人民医院"));
        VisitSteps.clickRow(results, "深圳市儿童医院");
        HospitalHomeActivity home = VisitSteps.follow(search, HospitalHomeActivity.class);
        TextView address = home.findViewById(R.id.a6h);
        assertTrue(AppStart.idleUntil(() -> address.getText().toString().contains("益田路"), 10000));

        home.findViewById(R.id.a6c).performClick();
        HospitalMapActivity map = VisitSteps.follow(home, HospitalMapActivity.class);
        // getDoubleExtra falls back to 0 when the extra is missing, which fails the 22.5387 check
        // within 1e-6.
        assertEquals(22.5387, map.getIntent().getDoubleExtra("Latitude", 0), 1e-6);
        assertTrue(VisitSteps.texts(map.findViewById(R.id.ck)).contains("深圳市儿童医院"));

        // many searched words: the history keeps three lines of them and shows all three whole
        for (int i = 1; i <= 30; i++) {
            box.setText("儿童医院" + i);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        AppStart.idleUntil(() -> false, 2000);
        // Clearing the box brings back the history view af1, which the lines below measure.
        box.setText(""); // the history comes back
        AppStart.idleUntil(() -> false, 500);
        ViewGroup history = search.findViewById(R.id.af1);
        View last = history.getChildAt(history.getChildCount() - 1);
        // The last child's bottom must lie within the history's height, so the final entry is not
        // cut off; on failure the message prints both numbers.
        assertTrue(history.getHeight() + " < " + last.getBottom(), history.getHeight() >= last.getBottom());
    }

    /** After hospital searches (one found, one not) the type is switched to doctors; a pull up then leaves the screen open. */
    @Test
    public void pullUpAfterSwitchingToDoctorsKeepsScreen() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.a7y).findViewById(R.id.a7z).performClick();
        VisitSearchActivity search = VisitSteps.follow(main, VisitSearchActivity.class);
        EditText box = search.findViewById(R.id.rm);
        box.setText("儿童");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.gb);
        assertTrue(VisitSteps.waitRow(results, "深圳市儿童医院"));
        // A keyword with no match makes ro visible, which the next line waits for.
        box.setText("无此医院");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppStart.idleUntil(() -> search.findViewById(R.id.ro).getVisibility() == android.view.View.VISIBLE, 10000));

        // a7x opens the type pop-up, and a8g in it switches the search to doctors; the switch
        // empties the box.
        search.findViewById(R.id.a7x).performClick();
        ListPopupWindowUtils.popupWindow.getContentView().findViewById(R.id.a8g).performClick();
        assertEquals("", box.getText().toString());
        // the refresh layout's pull from the bottom edge
        search.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        AppStart.idleUntil(() -> false, 3000);
        // After three seconds for the load the pull started, the screen must still be open.
        assertFalse(search.isFinishing());
    }
}
