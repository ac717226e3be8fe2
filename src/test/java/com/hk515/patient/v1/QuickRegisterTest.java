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
import com.hk515.patient.quick_register.QuickToRegisterSerachActivity;
import com.hk515.util.ErrorMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuickRegisterTest {

    @Test
    public void choosingAHospitalSavesIt() throws Exception {
        AppStart.start();
        QuickToRegisterChoiceHosActivity page = Robolectric.buildActivity(QuickToRegisterChoiceHosActivity.class,
                new Intent().putExtra("cityID", 2157L)).setup().get();
        ListView list = page.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4, 10000));
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);
        page.findViewById(R.id.btnTopMore).performClick();
        assertEquals(1001L, page.getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE).getLong("hospitalId", 0));
    }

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
        QuickToRegisterSerachActivity page = Robolectric.buildActivity(QuickToRegisterSerachActivity.class).get();
        page.getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE).edit()
                .putLong("cityID", 2157).putString("cityName", "深圳市").commit();
        page = Robolectric.buildActivity(QuickToRegisterSerachActivity.class).setup().get();
        EditText input = page.findViewById(R.id.et_search);
        shadowOf(page).setCurrentFocus(input);
        page.findViewById(R.id.tv_search).performClick();
        assertEquals(ErrorMessages.KEYWORD_EMPTY, ShadowToast.getTextOfLatestToast());
        input.setText("王");
        page.findViewById(R.id.tv_search).performClick();
        ListView list = page.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 10000));
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_docname);
        assertEquals("王建国", name.getText().toString());
    }
}
