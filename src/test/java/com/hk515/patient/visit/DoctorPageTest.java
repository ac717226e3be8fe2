/*
 * Drives the doctor home page under Robolectric from the main screen's advice fragment. One test
 * opens a doctor and checks the good-at page and the review list. It then checks that praise
 * without a session starts LoginActivity, and switches department while offline. The other test
 * opens a doctor whose numbers are used up and follows the recommended hospitals to a doctor list.
 * Each screen reached is built from the intent its predecessor started, so a check on a screen
 * only holds after the click that opened it.
 */
package com.hk515.patient.visit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorGoodAtDetail;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorListActivity;
import com.hk515.patient.activity.visit.doctor.info.RecommendRegHosActivity;
import com.hk515.patient.activity.visit.doctor.service.DoctorCommentListActivity;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.entity.DoctorDepartment;
import com.hk515.patient.entity.DoctorInfo;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorPageTest {

    /** A recommended doctor's page: detail, good-at text, all reviews; praise without login asks for it. */
    @Test
    public void doctorPageGoodAtReviewsAndPraise() throws Exception {
        // Both tests share this prelude: AppStart.start() first, then a fresh MainActivity built
        // through setup.
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.no).performClick();
        // Fragment index 1 is the one whose view holds the list u7; the index follows the order
        // the fragment manager keeps after the click on no.
        ListView recommended = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.u7);
        assertTrue(VisitSteps.waitRow(recommended, "王建国"));
        VisitSteps.clickRow(recommended, "王建国");
        DoctorHomePageActivity doctor = VisitSteps.follow(main, DoctorHomePageActivity.class);
        TextView name = doctor.findViewById(R.id.jn);
        // The text in name is filled after the page opens, so the test polls for it; the count in
        // jd is checked only once the name has arrived.
        assertTrue(AppStart.idleUntil(() -> "王建国".equals(name.getText().toString()), 10000));
        assertEquals("312", ((TextView) doctor.findViewById(R.id.jd)).getText().toString());

        doctor.findViewById(R.id.jx).performClick();
        DoctorGoodAtDetail goodAt = VisitSteps.follow(doctor, DoctorGoodAtDetail.class);
        assertTrue(VisitSteps.texts(goodAt.getWindow().getDecorView()).contains("高血压、冠心病、心力衰竭的诊治"));

        doctor.findViewById(R.id.kb).performClick();
        DoctorCommentListActivity reviews = VisitSteps.follow(doctor, DoctorCommentListActivity.class);
        ListView list = reviews.findViewById(R.id.iy);
        assertTrue(VisitSteps.waitRow(list, "王主任非常耐心"));
        assertTrue(VisitSteps.rows(list).contains("排队时间有点长"));

        // With no logged-in user, a click on jd must start LoginActivity; the check reads the
        // class name of the next started intent.
        doctor.findViewById(R.id.jd).performClick();
        assertEquals(LoginActivity.class.getName(), AppStart.nextStarted(doctor, 5000).getComponent().getClassName());

        // with a second department, switching to it offline hides the progress and keeps the shown department
        DoctorInfo info = (DoctorInfo) field(doctor, "doctorInfo");
        // Two departments are written straight into the page's private doctorInfo, so the picker
        // gets a second row without server data; the ids 2001 and 2002 let the last check tell
        // which department the page kept.
        info.setDepartmentList(Arrays.asList(department("心血管内科-深圳市人民医院", "2001"), department("心内科-北京大学深圳医院", "2002")));
        ((View.OnClickListener) field(doctor, "departmentClickListener")).onClick(doctor.findViewById(R.id.a60));
        // The network is removed after the pop-up opens and before a row is picked, so the switch
        // runs offline.
        shadowOf((ConnectivityManager) doctor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView rows = ListPopupWindowUtils.popupWindow.getContentView().findViewById(R.id.a3w);
        assertEquals("心内科-北京大学深圳医院", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.a0v)).getText().toString());
        // Position 1 with id 1 is the second department, whose row text the line above confirms.
        rows.performItemClick(null, 1, 1); // the second department
        ViewGroup titleBar = doctor.findViewById(R.id.ck);
        // Every child of the title bar is checked, so no visible ProgressBar may remain after the
        // offline switch.
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            assertFalse(titleBar.getChildAt(i) instanceof ProgressBar && titleBar.getChildAt(i).isShown());
        }
        // The doctor info keeps 2001, the first department's id, rather than 2002.
        assertEquals("2001", info.getAppointmentId());
    }

    /** A doctor with no numbers left offers the hospitals recommended for his department; one leads to its doctor list. */
    @Test
    public void doctorWithoutNumbersRecommendsHospitals() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.no).performClick();
        ListView recommended = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.u7);
        assertTrue(VisitSteps.waitRow(recommended, "周启明"));
        VisitSteps.clickRow(recommended, "周启明");
        DoctorHomePageActivity doctor = VisitSteps.follow(main, DoctorHomePageActivity.class);
        // The click waits until a62 is shown, because a62 only becomes visible after the doctor's
        // data is on the page.
        assertTrue(AppStart.idleUntil(() -> doctor.findViewById(R.id.a62).isShown(), 10000));
        doctor.findViewById(R.id.a62).performClick();
        RecommendRegHosActivity hospitals = VisitSteps.follow(doctor, RecommendRegHosActivity.class);
        ListView list = hospitals.findViewById(R.id.gb);
        // The expected row text joins hospital, department and address with a bar; the next line
        // checks that a hospital of another department is absent.
        assertTrue(VisitSteps.waitRow(list, "深圳市人民医院|心血管内科|深圳市罗湖区东门北路1017号"));
        assertFalse(VisitSteps.rows(list).contains("深圳市儿童医院"));
        VisitSteps.clickRow(list, "深圳市人民医院");
        DoctorListActivity doctors = VisitSteps.follow(hospitals, DoctorListActivity.class);
        // The doctor list must receive the second-level department id 11 in its
        // SECOND_LEVEL_DEP_ID extra.
        assertEquals("11", doctors.getIntent().getStringExtra("SECOND_LEVEL_DEP_ID"));
    }

    /**
     * Reads a field by name through reflection after making it accessible. getDeclaredField only
     * searches the owner's own class, so a field that is only inherited throws
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A department of a doctor who works at more than one, as the doctor's detail lists it. */
    private static DoctorDepartment department(String itemName, String appointDoctorId) {
        // Only the name and the appointment doctor id are set; every other field keeps the value
        // the no-argument constructor gives it.
        DoctorDepartment department = new DoctorDepartment();
        department.setItemName(itemName);
        department.setAppointDoctorId(appointDoctorId);
        return department;
    }
}
