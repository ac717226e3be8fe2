/*
 * Tests the smart-hospital screens one at a time, each built from a hand-made Intent after
 * AppStart.start. They cover the hospital index grid (open services first, login needed to use
 * them), the department list with its doctors from the server, registration departments with
 * ticket counts, doctor search by name, and on-duty doctors. They also cover the department and
 * city pickers opened from search, and the index city grid that sets the app's city. Each test
 * clicks a view, reads the next started Intent from AppStart.nextStarted, and checks the target
 * class and the extras it carries; text is the shared helper for reading a TextView by id.
 */
package com.hk515.patient.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.entity.IndexInfo;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientPaymentActivity;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.smart_hospital.BespeakSchedulingActivity;
import com.hk515.patient.smart_hospital.DepartmentExListViewActivity;
import com.hk515.patient.smart_hospital.DoctorActivity;
import com.hk515.patient.smart_hospital.HospitalIndexActivity;
import com.hk515.patient.smart_hospital.IndexChoiceCityActivity;
import com.hk515.patient.smart_hospital.OndutyDoctorListActivity;
import com.hk515.patient.smart_hospital.SmartDoctorListActivity;
import com.hk515.patient.smart_hospital.SmartSearchActivity;
import com.hk515.patient.smart_hospital.SmartSearchCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HosTest {

    /** Open services come first and open their screen once logged in; the others are greyed out. */
    @Test
    public void hospitalIndexShowsItsServices() throws Exception {
        AppStart.start();
        HospitalInfo h = new HospitalInfo();
        h.setHospitalId("1002");
        h.setHospitalName("北京大学深圳医院");
        // Only services 4 and 2 are marked open for this hospital; the grid is expected to list
        // the open ones first.
        h.setOpenServices(Arrays.asList(4, 2));
        HospitalIndexActivity page = Robolectric.buildActivity(HospitalIndexActivity.class,
                new Intent().putExtra("DATA", h)).setup().get();
        assertEquals("北京大学深圳医院", text(page, R.id.tv_hos));
        GridView grid = page.findViewById(R.id.gv_index);
        // Five cells in all although only two services are open, so the remaining cells show
        // closed services.
        assertEquals(5, grid.getAdapter().getCount());
        View pay = grid.getAdapter().getView(0, null, grid);
        // Position 0 holds the outpatient payment service (门诊缴费), placed first as an open one.
        assertEquals("门诊缴费", ((TextView) pay.findViewById(R.id.open_type)).getText().toString());
        // Position 2 is the first closed service, whose open-state marker is visible.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.img_open_state).getVisibility());
        // The click goes to the cell's item view, not the grid row; while logged out it leads to
        // LoginActivity.
        pay.findViewById(R.id.item).performClick();
        assertEquals(LoginActivity.class.getName(), AppStart.nextStarted(page, 2000).getComponent().getClassName());

        AppStart.loggedIn("13800000911", "李四");
        // A new page is built after logging in because the first one was created while logged out.
        page = Robolectric.buildActivity(HospitalIndexActivity.class, new Intent().putExtra("DATA", h)).setup().get();
        grid = page.findViewById(R.id.gv_index);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item).performClick();
        Intent pays = AppStart.nextStarted(page, 2000);
        assertEquals(OutpatientPaymentActivity.class.getName(), pays.getComponent().getClassName());
        // The id travels as a long under Hospital_Id; HospitalInfo holds it as the string 1002, so
        // the page converts it.
        assertEquals(1002L, pays.getLongExtra("Hospital_Id", 0));
    }

    /** A department opens with its doctors from the server; a doctor opens his page. */
    @Test
    public void departmentsListTheirDoctors() throws Exception {
        AppStart.start();
        // flag 1 with hospitalId here, and flag 2 with guahaoHospitalId in the next test, select
        // two modes that read different id extras.
        DepartmentExListViewActivity page = Robolectric.buildActivity(DepartmentExListViewActivity.class,
                new Intent().putExtra("flag", 1).putExtra("hospitalId", 1001L)).setup().get();
        ExpandableListView list = page.findViewById(R.id.exlist);
        // The adapter is only set once the server's department reply is in, hence the wait.
        assertTrue(AppStart.idleUntil(() -> list.getExpandableListAdapter() != null, 10000));
        // Seven departments are what the server returns for hospital 1001.
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("心血管内科", ((TextView) group.findViewById(R.id.exp_group)).getText().toString());
        // Clicking the group view expands it; expansion is awaited because its doctors may load
        // after the click.
        group.performClick();
        assertTrue(AppStart.idleUntil(() -> list.isGroupExpanded(0), 10000));
        // Child 0 of group 0 is read straight from the adapter as a DoctorInfo.
        DoctorInfo doctor = (DoctorInfo) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("王建国", doctor.getDoctorName());
        // Flat position 1 is the first child of expanded group 0, since position 0 is the group
        // row itself; the view is passed as null.
        list.performItemClick(null, 1, 0);
        Intent doctorPage = AppStart.nextStarted(page, 2000);
        assertEquals(DoctorActivity.class.getName(), doctorPage.getComponent().getClassName());
        // doctorID is sent as a long extra; its default of 0 would show the extra missing.
        assertEquals(2001L, doctorPage.getLongExtra("doctorID", 0));
    }

    /** Registration departments show the tickets left; a doctor opens his schedule to book. */
    @Test
    public void registrationDepartmentsShowTicketsAndBook() throws Exception {
        AppStart.start();
        DepartmentExListViewActivity page = Robolectric.buildActivity(DepartmentExListViewActivity.class,
                new Intent().putExtra("flag", 2).putExtra("guahaoHospitalId", 1003L)).setup().get();
        ExpandableListView list = page.findViewById(R.id.exlist);
        assertTrue(AppStart.idleUntil(() -> list.getExpandableListAdapter() != null, 10000));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // The group name carries the remaining ticket count in parentheses, matched as digits
        // because the count can change.
        assertTrue(((TextView) group.findViewById(R.id.exp_group)).getText().toString().matches("小儿内科\\(\\d+\\)"));
        group.performClick();
        assertTrue(AppStart.idleUntil(() -> list.isGroupExpanded(0), 10000));
        // The same flat position 1 as above: the first doctor of the single group.
        list.performItemClick(null, 1, 0);
        Intent book = AppStart.nextStarted(page, 2000);
        assertEquals(BespeakSchedulingActivity.class.getName(), book.getComponent().getClassName());
        // The booking screen gets the doctor under registerDoctorID as a long, 2006 for this
        // doctor.
        assertEquals(2006L, book.getLongExtra("registerDoctorID", 0));
    }

    /** A name searched in the smart hospital lists the doctors the server finds. */
    @Test
    public void searchFindsDoctorsByName() throws Exception {
        AppStart.start();
        SmartSearchActivity search = Robolectric.buildActivity(SmartSearchActivity.class,
                new Intent().putExtra("searchFlag", 1)).setup().get();
        EditText name = search.findViewById(R.id.et_search_docname);
        // Gives the name field focus as a user's tap would, the case the department test below
        // runs without.
        shadowOf(search).setCurrentFocus(name);
        // The name is padded with spaces; the extra checked below must carry it trimmed to the
        // single character.
        name.setText(" 王 ");
        // btnTopMore is the search action and starts the doctor list with the name.
        search.findViewById(R.id.btnTopMore).performClick();
        Intent found = AppStart.nextStarted(search, 2000);
        assertEquals("王", found.getStringExtra("doctorName"));
        SmartDoctorListActivity list = Robolectric.buildActivity(SmartDoctorListActivity.class, found).setup().get();
        ListView rows = list.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2, 10000));
        // Doctor rows start after the header rows, so positions are offset by getHeaderViewsCount.
        DoctorInfo doctor = (DoctorInfo) rows.getItemAtPosition(rows.getHeaderViewsCount());
        assertEquals("王建国", doctor.getDoctorName());
        // Exactly one doctor matches: the adapter count is headers plus one plus footers.
        assertEquals(rows.getHeaderViewsCount() + 1 + rows.getFooterViewsCount(), rows.getAdapter().getCount());
        // Clicking the doctor row opens the doctor's page.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertEquals(DoctorActivity.class.getName(), AppStart.nextStarted(list, 2000).getComponent().getClassName());
    }

    /** On-duty doctors: those with a schedule this week (one of the nine has none). */
    @Test
    public void onDutyDoctorsAreThoseScheduled() throws Exception {
        AppStart.start();
        OndutyDoctorListActivity page = Robolectric.buildActivity(OndutyDoctorListActivity.class).setup().get();
        ListView rows = page.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> rows.getAdapter() != null, 10000));
        // Header and footer rows are subtracted so only doctor rows are compared with eight.
        assertEquals(8, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // Each doctor row starts its specialty text with the 擅长疾病： label.
        assertTrue(((TextView) first.findViewById(R.id.txt_goodAtDisease)).getText().toString().startsWith("擅长疾病："));
    }

    /** With no field focused, a tap on the department opens its choice page (hiding the keyboard). */
    @Test
    public void departmentOpensWithNoFieldFocused() throws Exception {
        AppStart.start();
        SmartSearchActivity search = Robolectric.buildActivity(SmartSearchActivity.class,
                new Intent().putExtra("searchFlag", 1)).setup().get();
        // The precondition of this test: no view holds focus after setup.
        assertNull(search.getCurrentFocus());
        search.findViewById(R.id.tv_search_dpt).performClick();
        Intent open = AppStart.nextStarted(search, 2000);
        // The department page learns its caller through DptFlags, 3 here; getIntExtra's default 0
        // would show the extra missing.
        assertEquals(3, open.getIntExtra("DptFlags", 0));
    }

    /** The search's city: cities with smart hospitals; the one chosen shows on the search page. */
    @Test
    public void searchCityIsChosenFromServerCities() throws Exception {
        AppStart.start();
        // The controller is kept so the search screen can be cycled through its lifecycle after
        // the city is chosen.
        ActivityController<SmartSearchActivity> search = Robolectric.buildActivity(SmartSearchActivity.class,
                new Intent().putExtra("searchFlag", 1)).setup();
        // Unlike the department test, a field holds focus when the city is tapped.
        shadowOf(search.get()).setCurrentFocus(search.get().findViewById(R.id.et_search_docname));
        search.get().findViewById(R.id.tv_search_city).performClick();
        Intent open = AppStart.nextStarted(search.get(), 2000);
        // CityFlags tells the city screen its caller, 3 as with the department page.
        assertEquals(3, open.getIntExtra("CityFlags", 0));
        SmartSearchCityActivity cities = Robolectric.buildActivity(SmartSearchCityActivity.class, open).setup().get();
        ListView rows = cities.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> rows.getAdapter() != null, 10000));
        // The first city row after the headers is read as an IndexInfo.
        IndexInfo city = (IndexInfo) rows.getItemAtPosition(rows.getHeaderViewsCount());
        assertEquals("深圳市", city.getName());
        // Selecting the row and then pressing btnTopMore confirms the choice on the city screen.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        cities.findViewById(R.id.btnTopMore).performClick();
        // Cycles the search screen through pause, stop, restart, start and resume, as returning
        // from the city screen would; the city label is expected to be refreshed on the way back.
        search.pause().stop().restart().start().resume();
        assertEquals("深圳市", text(search.get(), R.id.tv_search_city));
    }

    /** The index's city grid counts each city's smart hospitals; a tap makes it the app's city. */
    @Test
    public void indexCityChoiceSetsTheAppCity() throws Exception {
        AppStart.start();
        IndexChoiceCityActivity page = Robolectric.buildActivity(IndexChoiceCityActivity.class).setup().get();
        GridView grid = page.findViewById(R.id.gv_index);
        // getCount is called without a null check, so the adapter must already exist after setup;
        // the wait is for the cities to fill it.
        assertTrue(AppStart.idleUntil(() -> grid.getAdapter().getCount() > 0, 10000));
        View cell = grid.getAdapter().getView(0, null, grid);
        // The first city's cell shows the count of its smart hospitals, two here.
        assertEquals("2 家医院", ((TextView) cell.findViewById(R.id.hos_num)).getText().toString());
        cell.findViewById(R.id.rl_informationone).performClick();
        // Choosing the city returns to MainActivity, and the stored city name is then read through
        // LocationUtil from the application context.
        assertEquals(MainActivity.class.getName(), AppStart.nextStarted(page, 2000).getComponent().getClassName());
        Context app = page.getApplicationContext();
        assertEquals("深圳市", LocationUtil.getLocationCityName(app));
    }

    /**
     * Reads a TextView's text by id from an activity; a missing id gives a NullPointerException
     * and a non-TextView a ClassCastException.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
