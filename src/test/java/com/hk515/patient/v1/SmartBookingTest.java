/*
 * Robolectric tests that walk the smart-hospital booking screens one activity at a time. Each test
 * starts the app through AppStart and builds the first activity. next() then follows each started
 * Intent: it checks the target class and builds that class from the same Intent. Data arrives
 * asynchronously, so the tests wait with AppStart.idleUntil, a condition and a limit, and count
 * list rows through rows(), which removes any header wrapper. The picker test reads choices back
 * by pausing and resuming the card page, not by delivering activity results.
 */
package com.hk515.patient.v1;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.entity.CardInfo;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.smart_hospital.AppointmentSuccessActivity;
import com.hk515.patient.smart_hospital.BespeakConfirmActivity;
import com.hk515.patient.smart_hospital.BespeakSchedulingActivity;
import com.hk515.patient.smart_hospital.ChoiceCardActivity;
import com.hk515.patient.smart_hospital.ChoiceCardNumActivity;
import com.hk515.patient.smart_hospital.ChoicePatientActivity;
import com.hk515.patient.smart_hospital.ChoiceValidateWayActivity;
import com.hk515.patient.smart_hospital.DoctorActivity;
import com.hk515.patient.smart_hospital.DoctorDetailActivity;
import com.hk515.patient.smart_hospital.HospitalIndexActivity;
import com.hk515.patient.smart_hospital.SmartHospitalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartBookingTest {

    /** Smart hospitals of the city -> the hospital's index with its services -> a registration doctor -> a half-day -> the form -> the server's order. */
    @Test
    public void hospitalListToBookedOrder() throws Exception {
        AppStart.start();
        // Booking needs a logged-in user, and the name given here is the one the confirm form
        // later shows as the patient.
        AppStart.loggedIn("13800000851", "李四");
        SmartHospitalActivity hospitals = Robolectric.buildActivity(SmartHospitalActivity.class).setup().get();
        ListView list = hospitals.findViewById(R.id.lv);
        // rows() returns null until the adapter is set, so the null check has to come first;
        // exactly two hospitals are expected for the stored city.
        assertTrue(AppStart.idleUntil(() -> rows(list) != null && rows(list).getCount() == 2, 10000));
        assertEquals("深圳市人民医院", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.hoslist_name)).getText().toString());
        // The chosen row's HospitalInfo travels in the "DATA" extra, which the next lines check.
        list.performItemClick(null, 1, 1);
        Intent index = AppStart.nextStarted(hospitals, 5000);
        assertEquals(HospitalIndexActivity.class.getName(), index.getComponent().getClassName());
        assertEquals("1001", ((HospitalInfo) index.getSerializableExtra("DATA")).getHospitalId());
        HospitalIndexActivity page = Robolectric.buildActivity(HospitalIndexActivity.class, index).setup().get();
        GridView grid = page.findViewById(R.id.gv_index);
        View reports = grid.getAdapter().getView(2, null, grid); // the data file's reports service (5) in this version's code 3
        assertEquals("取报告", ((TextView) reports.findViewById(R.id.open_type)).getText().toString());
        assertEquals(View.GONE, reports.findViewById(R.id.img_open_state).getVisibility());

        // the doctor as the hospital's doctor list opens a registration doctor
        Intent open = new Intent().putExtra("requestDoctorType", 0).putExtra("doctorID", 2001L).putExtra("registerDoctorID", 2001L);
        DoctorActivity doctor = Robolectric.buildActivity(DoctorActivity.class, open).setup().get();
        // The hospital name appearing shows that the doctor's data has loaded, so the clicks below
        // act on a filled page.
        assertTrue(AppStart.idleUntil(() -> "深圳市人民医院".equals(text(doctor, R.id.txt_hospital)), 10000));
        doctor.findViewById(R.id.rl_goodAtDossier).performClick();
        DoctorDetailActivity detail = next(doctor, DoctorDetailActivity.class);
        assertEquals("擅长疾病：高血压、冠心病、心力衰竭的诊治", text(detail, R.id.txt_goodAtDossier));
        // The detail body is loaded with loadDataWithBaseURL, so the shadow's record of that last
        // call holds the HTML to search.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wb_detail)).getLastLoadDataWithBaseURL().data.contains("介入治疗"));
        doctor.findViewById(R.id.btn_regAndQuestion).performClick();

        BespeakSchedulingActivity days = next(doctor, BespeakSchedulingActivity.class);
        ListView dayList = days.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> rows(dayList) != null && rows(dayList).getCount() > 0, 10000));
        // The row view is built fresh by the adapter and is not attached to the list, so the tap
        // on img01 reaches only the row's own click listener.
        rows(dayList).getView(0, null, dayList).findViewById(R.id.img01).performClick();

        BespeakConfirmActivity form = next(days, BespeakConfirmActivity.class);
        // The form fills in the patient asynchronously; waiting for the name keeps the clicks
        // below from racing that load.
        assertTrue(AppStart.idleUntil(() -> "李四".equals(text(form, R.id.txt_familyName)), 10000));
        // The chosen period shows a start and an end clock time, for example 08:00-12:00.
        assertTrue(text(form, R.id.txt_familyTime).matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        form.findViewById(R.id.btn_Ok).performClick();
        // With the certificate number empty, submitting stops at this toast.
        assertEquals("证件号码没有填写", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_zjNumber)).setText("11010519491231002X");
        ((EditText) form.findViewById(R.id.et_code)).setText(text(form, R.id.txt_validate));
        form.findViewById(R.id.btn_Ok).performClick();

        AppointmentSuccessActivity success = next(form, AppointmentSuccessActivity.class);
        assertEquals("王建国", text(success, R.id.txt_reg_doc_name));
        // The order number comes back from the server and starts with O.
        assertTrue(text(success, R.id.txt_reg_order_num).startsWith("O"));
        // The payment tip is filled in after the page opens, which is why the test waits up to
        // 5000 for it.
        assertTrue(AppStart.idleUntil(() -> text(success, R.id.tv_pay_way).startsWith("请在14:5"), 5000));
    }

    /** Another city chosen while the smart-hospital list is open: back on the list, the old city's hospitals are gone. */
    @Test
    public void hospitalListFollowsTheChosenCity() throws Exception {
        AppStart.start();
        org.robolectric.android.controller.ActivityController<SmartHospitalActivity> page =
                Robolectric.buildActivity(SmartHospitalActivity.class).setup();
        ListView list = page.get().findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> rows(list) != null && rows(list).getCount() == 2, 10000));
        com.hk515.util.UserManager.getInstance(page.get()).setCityId(2143); // 广州市: no smart hospital
        // Running the page through stop, restart and resume gives it the chance to reload its list
        // for the newly stored city.
        page.pause().stop().restart().start().resume();
        // The condition never holds, so this call waits out its full 1500 limit; its result is
        // ignored, and the list is checked once afterwards.
        AppStart.idleUntil(() -> false, 1500);
        assertEquals(0, rows(list).getCount());
    }

    /** The card page shows the saved choice; the patient and card-number pickers change it. */
    @Test
    public void choosePatientAndCard() throws Exception {
        AppStart.start();
        ArrayList<CardInfo> cards = new ArrayList<>();
        // Each pair is a member name and a card number; the first pair is the choice the page
        // shows when it opens.
        for (String[] c : new String[][]{{"王五", "8801"}, {"赵六", "8802"}}) {
            CardInfo card = new CardInfo();
            card.setMemberName(c[0]);
            card.setTreatmentCardNum(c[1]);
            cards.add(card);
        }
        Intent open = new Intent().putExtra("cardInfoList", cards);
        org.robolectric.android.controller.ActivityController<ChoiceCardActivity> page =
                Robolectric.buildActivity(ChoiceCardActivity.class, open).setup();
        assertEquals("王五", text(page.get(), R.id.txt_patient_Name));
        page.get().findViewById(R.id.patient).performClick();

        ChoicePatientActivity pick = next(page.get(), ChoicePatientActivity.class);
        ListView names = pick.findViewById(R.id.lv);
        names.performItemClick(null, 2, 2);
        // btnTopMore confirms the pick and finishes the picker, and no result is delivered to the
        // card page.
        pick.findViewById(R.id.btnTopMore).performClick();
        assertTrue(pick.isFinishing());
        // Pause and resume make the card page read the saved choice again, so the new name shows
        // without an activity result.
        page.pause().resume();
        assertEquals("赵六", text(page.get(), R.id.txt_patient_Name));
        // Changing the patient leaves the card number as it was, because the two are picked
        // separately.
        assertEquals("8801", text(page.get(), R.id.medical_card_num));

        page.get().findViewById(R.id.medical_card).performClick();
        ChoiceCardNumActivity nums = next(page.get(), ChoiceCardNumActivity.class);
        ListView rows = nums.findViewById(R.id.lv);
        // Adding the header count skips any header rows, so this picks data row 1, the second
        // card.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 1);
        nums.findViewById(R.id.btnTopMore).performClick();
        assertTrue(nums.isFinishing());
        page.pause().resume();
        assertEquals("8802", text(page.get(), R.id.medical_card_num));
    }

    /** The validation way needs a document number; with one it goes back to the asking page. */
    @Test
    public void validateWayNeedsNumber() throws Exception {
        AppStart.start();
        ChoiceValidateWayActivity way = Robolectric.buildActivity(ChoiceValidateWayActivity.class,
                new Intent().putExtra("flag", 3).putExtra("hospitalId", 1001L)).setup().get();
        assertEquals("取检验报告", text(way, R.id.topMenuTitle));
        way.findViewById(R.id.btnTopMore).performClick();
        // Pressing btnTopMore with the field empty only shows a toast and sets no result.
        assertEquals("请输入证件号码", ShadowToast.getTextOfLatestToast());
        ((TextView) way.findViewById(R.id.choice_et)).setText("11010519491231002X");
        way.findViewById(R.id.btnTopMore).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(way).getResultCode());
        assertEquals("11010519491231002X", shadowOf(way).getResultIntent().getStringExtra("certificateNumber"));
    }

    /**
     * Unwraps a HeaderViewListAdapter so that counts and positions cover data rows only; returns
     * null while the list has no adapter.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 10000 for the Intent started from the given activity, asserts its target class,
     * then builds and sets up that class with the Intent so its extras arrive as they were sent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = AppStart.nextStarted(from, 10000);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
