/*
 * Robolectric tests for the quick registration pages: the main page's hospital and department
 * pickers, the doctor list of one department with its hospital details, and the doctor search by
 * keyword within the stored city. City 2157 is written to the shared preferences file
 * hk_yy_rearch.txt before the pages that read it are built. Pickers are run as separate activities
 * from the intents the main page started, and the main controller is paused and resumed so it sees
 * the choice. Waits on server data go through AppStart.idleUntil.
 */
package com.hk515.patient.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.quick_register.HosDetailsActivity;
import com.hk515.patient.quick_register.QuickToRegisterChoiceDocActivity;
import com.hk515.patient.quick_register.QuickToRegisterChoiceHosActivity;
import com.hk515.patient.quick_register.QuickToRegisterMainActivity;
import com.hk515.patient.quick_register.QuickToRegisterSerachActivity;
import com.hk515.patient.set.ChoiceDepartmentActivity;
import com.hk515.util.ErrorMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuickRegisterTest {

    /** The main page's pickers: a hospital, then (去挂号 asks for it) a department, then 去挂号 opens the doctors. */
    @Test
    public void mainPageChoosesHospitalAndDepartmentThenRegisters() throws Exception {
        AppStart.start();
        // The city must be stored before the main page is built, since the picker intent is
        // expected to carry cityID 2157.
        RuntimeEnvironment.getApplication().getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE).edit()
                .putLong("cityID", 2157L).putString("cityName", "深圳市").commit();
        ActivityController<QuickToRegisterMainActivity> main = Robolectric.buildActivity(QuickToRegisterMainActivity.class).setup();
        main.get().findViewById(R.id.tv_choice_hos).performClick();
        Intent open = AppStart.nextStarted(main.get(), 5000);
        assertEquals(2157L, open.getLongExtra("cityID", 0));
        QuickToRegisterChoiceHosActivity page = Robolectric.buildActivity(QuickToRegisterChoiceHosActivity.class, open).setup().get();
        ListView list = page.findViewById(R.id.lv);
        // More than four items are awaited before choosing, so the list has loaded past its
        // headers.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4, 10000));
        int first = list.getHeaderViewsCount();
        // The first position after the header views is chosen; it is expected to be 深圳市人民医院.
        list.performItemClick(null, first, first);
        // btnTopMore confirms the choice in the picker.
        page.findViewById(R.id.btnTopMore).performClick();
        // Pausing and resuming the main controller brings it back to the front, as after returning
        // from the picker, so it shows the chosen hospital.
        main.pause().resume();
        assertEquals("深圳市人民医院", ((TextView) main.get().findViewById(R.id.tv_choice_hos)).getText().toString());
        main.get().findViewById(R.id.btn_go_register).performClick();
        // Without a department, 去挂号 only shows this toast and starts nothing.
        assertEquals("请选择科室", ShadowToast.getTextOfLatestToast());

        main.get().findViewById(R.id.tv_choice_deptment).performClick();
        ChoiceDepartmentActivity dept = Robolectric.buildActivity(ChoiceDepartmentActivity.class, AppStart.nextStarted(main.get(), 5000)).setup().get();
        ListView depts = dept.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> depts.getAdapter() != null && depts.getAdapter().getCount() > depts.getHeaderViewsCount(), 10000));
        // The first department after the headers is chosen; the doctor list must then get ID 11
        // and 心血管内科.
        depts.performItemClick(null, depts.getHeaderViewsCount(), 0);
        dept.findViewById(R.id.btnTopMore).performClick();
        main.pause().resume();
        main.get().findViewById(R.id.btn_go_register).performClick();
        Intent doctors = AppStart.nextStarted(main.get(), 5000);
        assertEquals(QuickToRegisterChoiceDocActivity.class.getName(), doctors.getComponent().getClassName());
        assertEquals(11L, doctors.getLongExtra("departmentID", 0));
        assertEquals("心血管内科", doctors.getStringExtra("departmentName"));
    }

    /**
     * Hospital 1001 and department 11 list 王建国 as the first doctor after the headers; tapping the
     * hospital name opens its details, whose phone line carries the 医院电话 prefix.
     */
    @Test
    public void departmentDoctorsWithFreeTicketsThenHospitalDetails() throws Exception {
        AppStart.start();
        Intent start = new Intent().putExtra("hospitalId", 1001L).putExtra("departmentID", 11L)
                .putExtra("hospitalName", "深圳市人民医院").putExtra("departmentName", "心血管内科");
        QuickToRegisterChoiceDocActivity page = Robolectric.buildActivity(QuickToRegisterChoiceDocActivity.class, start).setup().get();
        ListView list = page.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 10000));
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_docname);
        assertEquals("王建国", name.getText().toString());
        page.findViewById(R.id.tv_top_hosname).performClick();
        Intent details = AppStart.nextStarted(page, 5000);
        HosDetailsActivity hos = Robolectric.buildActivity(HosDetailsActivity.class, details).setup().get();
        assertEquals("医院电话:0755-25533018", ((TextView) hos.findViewById(R.id.hos_phone)).getText().toString());
    }

    @Test
    public void searchFindsDoctorsOfTheCityAndNeedsAKeyword() throws Exception {
        AppStart.start();
        // This first instance is never set up; it serves only as a context to write the city
        // before the real page is built on the next lines.
        QuickToRegisterSerachActivity page = Robolectric.buildActivity(QuickToRegisterSerachActivity.class).get();
        page.getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE).edit()
                .putLong("cityID", 2157).putString("cityName", "深圳市").commit();
        page = Robolectric.buildActivity(QuickToRegisterSerachActivity.class).setup().get();
        EditText input = page.findViewById(R.id.et_search);
        // Focus is placed on the input so the search runs with the box focused, as after typing.
        shadowOf(page).setCurrentFocus(input);
        page.findViewById(R.id.tv_search).performClick();
        // An empty keyword gives the KEYWORD_EMPTY toast and no search.
        assertEquals(ErrorMessages.KEYWORD_EMPTY, ShadowToast.getTextOfLatestToast());
        input.setText("王");
        page.findViewById(R.id.tv_search).performClick();
        ListView list = page.findViewById(R.id.lv);
        // The keyword 王 within city 2157 is expected to find 王建国 as the first row.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 10000));
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_docname);
        assertEquals("王建国", name.getText().toString());
    }

    /** A name typed, then the city picker opened and left: back on the page, the search is for the typed name. */
    @Test
    public void searchOnReturnUsesTheTypedName() throws Exception {
        AppStart.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE).edit()
                .putLong("cityID", 2157).putString("cityName", "深圳市").commit();
        ActivityController<QuickToRegisterSerachActivity> page = Robolectric.buildActivity(QuickToRegisterSerachActivity.class).setup();
        ((EditText) page.get().findViewById(R.id.et_search)).setText("李");
        // tv_city_search opens the city picker; the lifecycle calls below stand for leaving for it
        // and coming back.
        page.get().findViewById(R.id.tv_city_search).performClick();
        page.pause().stop().restart().start().resume();
        ListView list = page.get().findViewById(R.id.lv);
        // Back on the page, results must come from the typed 李, so the first doctor is 李志伟.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 10000));
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_docname);
        assertEquals("李志伟", name.getText().toString());
    }
}
