/*
 * Robolectric tests of the newer booking path. One test walks from a department's doctor list
 * through the choice of day and period to the confirmation and success pages, following each
 * started Intent with next(). The other seeds the address cache and reads the confirmation form's
 * chosen district by reflection. The tests wait with AppStart.idleUntil because lists and patient
 * data load asynchronously.
 */
package com.hk515.patient.v2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.advice.SelectDoctorActivity;
import com.hk515.patient.advice.register.AppointSuccessActivity;
import com.hk515.patient.advice.register.ChoiceOrderTimeActivity;
import com.hk515.patient.advice.register.ConfirmAppointmentActivity;
import com.hk515.patient.advice.register.DocRegisterActivity;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.view.uiView.MineOptionBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest {

    @Test
    public void selectDoctorToAppointSuccessShowsServerOrder() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800000831", "张三");
        // Hospital and department ids are passed as strings, and the title names the department.
        Intent start = new Intent().putExtra("TITLE_TEXT", "儿科").putExtra("HospitalId", "1003")
                .putExtra("HospitalDepartmentId", "31");
        SelectDoctorActivity select = Robolectric.buildActivity(SelectDoctorActivity.class, start).setup().get();
        ListView doctors = select.findViewById(R.id.container_doctor_info);
        // More than one row has to be present, because the click below uses position 1.
        assertTrue(AppStart.idleUntil(() -> doctors.getAdapter().getCount() > 1, 10000));
        doctors.performItemClick(null, 1, 1);

        DocRegisterActivity register = next(select, DocRegisterActivity.class);
        ListView days = register.findViewById(R.id.order_list);
        assertTrue(AppStart.idleUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0, 10000));
        View day = days.getAdapter().getView(0, null, days);
        String date = ((TextView) day.findViewById(R.id.option_text_left)).getText().toString();
        // The day label is two two-digit numbers followed by a weekday, for example 05-20 周三; the
        // date is also the assertion message, so a mismatch shows the actual label.
        assertTrue(date, date.matches("\\d\\d-\\d\\d 周[一二三四五六日]"));
        // The clicked view comes straight from the adapter, not from the list, so the row's own
        // click listener is what opens the period page.
        day.performClick();

        ChoiceOrderTimeActivity time = next(register, ChoiceOrderTimeActivity.class);
        ListView periods = time.findViewById(R.id.mListView);
        assertTrue(AppStart.idleUntil(() -> periods.getAdapter() != null && periods.getAdapter().getCount() > 0, 10000));
        periods.getAdapter().getView(0, null, periods).performClick();

        ConfirmAppointmentActivity confirm = next(time, ConfirmAppointmentActivity.class);
        MineOptionBar patient = confirm.findViewById(R.id.bar_patient);
        // The patient bar shows the logged-in user's name once the form has loaded it.
        assertTrue(AppStart.idleUntil(() -> "张三".equals(patient.getRightText()), 10000));
        confirm.findViewById(R.id.btn_commit).performClick();

        AppointSuccessActivity success = next(confirm, AppointSuccessActivity.class);
        TextView order = success.findViewById(R.id.txt_reg_order_num);
        assertTrue(order.getText().toString().startsWith("O"));
        assertEquals("赵晨", ((TextView) success.findViewById(R.id.txt_reg_doc_name)).getText().toString());
        // The status tip is set after the page opens, which is why the test waits for it.
        assertTrue(AppStart.idleUntil(() -> "待支付".equals(((TextView) success.findViewById(R.id.txt_reg_tip_text)).getText().toString()), 5000));
    }

    /** Two provinces each with a city of the same name: the booking form's area picker keeps the first one's districts. */
    @Test
    public void areaPickerKeepsEachCitysDistricts() throws Exception {
        AppStart.start();
        CacheManager cache = CacheManager.getInstance(BaseApplication.getInstance());
        // Android's org.json accepts the unquoted keys and single-quoted strings used here; each
        // of the two provinces holds a city with the same name and a single district.
        cache.putJSONObject("CACHE_KEY_ADDRESS", new JSONObject("{provinceList:["
                + "{areaName:'北京市',cityList:[{areaName:'市辖区',districtList:[{areaName:'东城区'}]}]},"
                + "{areaName:'天津市',cityList:[{areaName:'市辖区',districtList:[{areaName:'和平区'}]}]}]}"));
        try {
            Intent open = new Intent().putExtra("DoctorId", "d1");
            ConfirmAppointmentActivity confirm = Robolectric.buildActivity(ConfirmAppointmentActivity.class, open).setup().get();
            // selectedDistrict is private, so it is read by reflection, and the first province's
            // district is expected.
            assertEquals("东城区", ReflectionHelpers.getField(confirm, "selectedDistrict"));
        } finally { // the cache outlives the test
            cache.remove("CACHE_KEY_ADDRESS");
        }
    }

    /**
     * Waits up to 10000 for the Intent started from the activity, asserts its target class, then
     * builds that class from the Intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = AppStart.nextStarted(from, 10000);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
