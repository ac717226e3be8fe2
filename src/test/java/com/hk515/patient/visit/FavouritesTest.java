/*
 * Favourites a hospital and a doctor from their home pages as a logged-in user, then checks the
 * Mine lists. The doctor appears there and is removed with a long press, and the favourited
 * hospital is listed while another hospital is not. One MainActivity hosts all three stages, and
 * every later screen is reached from a click on it or on a screen followed through VisitSteps.
 */
package com.hk515.patient.visit;

import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.doctor.favorite.MyHospitalActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.service.MyDoctorActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /** A doctor and a hospital favourited on their pages show in My doctors / My hospitals; a long press removes the doctor. */
    @Test
    public void favouritesListedAndRemoved() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13900001601", "周收藏");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView hospitals = main.findViewById(R.id.v1);
        assertTrue(VisitSteps.waitRow(hospitals, "深圳市儿童医院"));
        VisitSteps.clickRow(hospitals, "深圳市儿童医院");
        HospitalHomeActivity home = VisitSteps.follow(main, HospitalHomeActivity.class);
        TextView function = home.findViewById(R.id.sr);
        // The label on the function button depends on loaded state. Both the first label and the
        // change after the click are awaited, because each one follows a request.
        assertTrue(AppStart.idleUntil(() -> "收藏".equals(function.getText().toString()), 10000));
        function.performClick();
        assertTrue(AppStart.idleUntil(() -> "取消收藏".equals(function.getText().toString()), 10000));

        main.findViewById(R.id.no).performClick();
        ListView recommended = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.u7);
        assertTrue(VisitSteps.waitRow(recommended, "王建国"));
        VisitSteps.clickRow(recommended, "王建国");
        DoctorHomePageActivity doctor = VisitSteps.follow(main, DoctorHomePageActivity.class);
        Button collect = doctor.findViewById(R.id.je);
        // The name is awaited, so the collect click lands on a loaded page.
        assertTrue(AppStart.idleUntil(() -> "王建国".equals(((TextView) doctor.findViewById(R.id.jn)).getText().toString()), 10000));
        collect.performClick();
        // selected marks the doctor as favourited, and clickable must also be true before the test
        // moves on.
        assertTrue(AppStart.idleUntil(() -> collect.isClickable() && collect.isSelected(), 10000));

        main.findViewById(R.id.nu).performClick();
        main.findViewById(R.id.a99).performClick();
        MyDoctorActivity myDoctors = VisitSteps.follow(main, MyDoctorActivity.class);
        AdapterView<?> doctors = myDoctors.findViewById(R.id.v0);
        assertTrue(VisitSteps.waitRow(doctors, "王建国"));
        // The listener is called directly for position 0, the doctor that was just listed, with a
        // null view and an id of 0.
        doctors.getOnItemLongClickListener().onItemLongClick(doctors, null, 0, 0);
        // The click on tn in the latest dialog removes the doctor, and the list then empties, so
        // that doctor was the only favourite.
        ShadowDialog.getLatestDialog().findViewById(R.id.tn).performClick();
        assertTrue(AppStart.idleUntil(() -> doctors.getAdapter().getCount() == 0, 10000));

        main.findViewById(R.id.a9_).performClick();
        MyHospitalActivity myHospitals = VisitSteps.follow(main, MyHospitalActivity.class);
        AdapterView<?> list = myHospitals.findViewById(R.id.v0);
        assertTrue(VisitSteps.waitRow(list, "深圳市儿童医院"));
        // The other hospital is absent, which shows that the list holds favourites only and not
        // every hospital.
        assertFalse(VisitSteps.rows(list).contains("深圳市人民医院"));
    }
}
