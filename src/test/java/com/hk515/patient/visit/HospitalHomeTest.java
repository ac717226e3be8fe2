/*
 * Drives the app under Robolectric from the main screen's hospital list to one hospital's home
 * page. From there it checks the tips screen, the toast of a service that is not open, and the
 * department picker that leads to the doctor list. Each new screen is built by VisitSteps.follow
 * from the intent the previous screen started, so the steps must run in this order and each one
 * starts from the screen the step before it opened. Data arrives asynchronously, so every check of
 * loaded content polls with AppStart.idleUntil or VisitSteps.waitRow instead of reading at once.
 */
package com.hk515.patient.visit;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorListActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.hospital.info.SecondarySelectionActivity;
import com.hk515.patient.activity.visit.hospital.info.TreatmentTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Robolectric runner gives the test a simulated Android environment, so real activities can be
 * built and clicked in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalHomeTest {

    /** A home-tab hospital: its detail, tips, a closed service's message, and departments leading to the doctor list and its next tickets. */
    @Test
    public void hospitalHomeTipsServicesAndDepartments() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView hospitals = main.findViewById(R.id.v1);
        // The list fills after loading, so waitRow polls for up to 15 s; clickRow on the next line
        // would throw an AssertionError listing all rows if this row were absent.
        assertTrue(VisitSteps.waitRow(hospitals, "深圳市儿童医院"));
        VisitSteps.clickRow(hospitals, "深圳市儿童医院");
        // follow fails the test unless the intent MainActivity started names HospitalHomeActivity.
        HospitalHomeActivity home = VisitSteps.follow(main, HospitalHomeActivity.class);
        TextView name = home.findViewById(R.id.a6e);
        // The name view is filled after the page loads, so it is polled for up to 10 s before the
        // grade is read directly.
        assertTrue(AppStart.idleUntil(() -> "深圳市儿童医院".equals(name.getText().toString()), 10000));
        assertEquals("三级甲等", ((TextView) home.findViewById(R.id.a6f)).getText().toString());

        home.findViewById(R.id.a6_).performClick();
        TreatmentTipsActivity tips = VisitSteps.follow(home, TreatmentTipsActivity.class);
        assertTrue(AppStart.idleUntil(() -> VisitSteps.texts(tips.findViewById(R.id.sj)).contains("请提前一天取消预约"), 10000));

        GridView services = home.findViewById(R.id.a6i);
        // The toast is the only effect expected here: ShadowToast keeps the latest toast text, and
        // no screen is followed.
        VisitSteps.clickRow(services, "门诊缴费");
        assertEquals("暂未开通门诊缴费服务", ShadowToast.getTextOfLatestToast());
        VisitSteps.clickRow(services, "按科室挂号");
        // The picker is followed from home, since home started it; the closed-service click before
        // it started nothing.
        SecondarySelectionActivity departments = VisitSteps.follow(home, SecondarySelectionActivity.class);
        ListView children = departments.findViewById(R.id.ru);
        // The parent list (rt) must show 儿科 before its child list (ru) is checked for 新生儿科; the
        // child row is then clicked by its own text.
        assertTrue(VisitSteps.waitRow(departments.findViewById(R.id.rt), "儿科"));
        assertTrue(VisitSteps.waitRow(children, "新生儿科"));
        VisitSteps.clickRow(children, "小儿内科");
        DoctorListActivity doctors = VisitSteps.follow(departments, DoctorListActivity.class);
        // The doctor list gets hospital 1003 and second-level department 31 through its intent
        // extras, not from shared state.
        assertEquals("1003", doctors.getIntent().getStringExtra("HOS_ID"));
        assertEquals("31", doctors.getIntent().getStringExtra("SECOND_LEVEL_DEP_ID"));
        // the next tickets: the first day past the schedules its doctor (weekdays only) works
        assertTrue(AppStart.idleUntil(() -> ((TextView) doctors.findViewById(R.id.ko)).getText().toString()
                .matches("\\d\\d月\\d\\d日08:00放出\\d\\d月\\d\\d日（周[一二三四五]）的号源"), 10000));
    }
}
