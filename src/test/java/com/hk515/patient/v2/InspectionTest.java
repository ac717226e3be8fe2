/*
 * Checks the inspection report flow. patientExtras prepares a logged-in account with a card at
 * hospital 1001, clicks through MainActivity to capture the intent that the main screen starts,
 * and re-targets that intent at the requested screen. The test opens InspectionActivity with those
 * extras, reads the subject of row 1, taps its detail bar, and builds CheckDetailActivity from the
 * intent that the tap started. It then asserts fields of the loaded detail. patientExtras is
 * package-private, so any test in this package can open a smart-hospital screen the same way.
 */
package com.hk515.patient.v2;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.visit.inspection.CheckDetailActivity;
import com.hk515.patient.visit.inspection.InspectionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

    /** The check reports of the patient's bound card -> a report's detail. */
    @Test
    public void reportListOpensCheckDetail() throws Exception {
        InspectionActivity list = Robolectric.buildActivity(InspectionActivity.class, patientExtras("13800002201", InspectionActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.gb);
        // The result of this wait is not asserted. If no rows arrive, the getView call on row 1
        // below is what fails.
        AppStart.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1, 10000);
        assertEquals("心电图", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.text_subject_detail)).getText().toString());
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.bar_detail).performClick();
        // Robolectric records startActivity calls instead of launching the next activity, so the
        // started intent is replayed into a new controller.
        CheckDetailActivity detail = Robolectric.buildActivity(CheckDetailActivity.class, AppStart.nextStarted(list, 5000)).setup().get();
        TextView look = detail.findViewById(R.id.text_check_look);
        // Text in text_check_look shows that the detail has loaded. The other two fields are then
        // read without waits of their own.
        AppStart.idleUntil(() -> look.getText().length() > 0, 10000);
        assertEquals("正常心电图", ((TextView) detail.findViewById(R.id.text_suggestion_detail)).getText().toString());
        assertEquals("心电图室", ((MineOptionBar) detail.findViewById(R.id.bar_check_execute_department)).getRightText());
    }

    /**
     * A logged-in account with a card at hospital 1001, and the patient list the smart-hospital
     * screens take, as Mine's outpatient entry passes it, addressed to the given screen.
     */
    static Intent patientExtras(String phone, Class<? extends Activity> screen) throws Exception {
        AppStart.start();
        AppStart.loggedIn(phone, "李四");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HashMap<String, Object> p = new HashMap<>();
        p.put("ofPatientRelationId", "");
        p.put("hospitalId", "1001");
        p.put("cardTypeId", "1");
        p.put("cardTypeName", "院内就诊卡");
        p.put("cardNum", "66002201");
        // Each of the three callbacks sets done, so the wait ends on success or on error alike,
        // and the outcome of the bind is never checked.
        boolean[] done = new boolean[1];
        HttpManager.getInstance(main).bindTreatmentCard(new RequestConfig().setActivity(main).setParams(p).setCallback(new JsonCallback() {
            public void onSuccessWithData(JSONObject d, JSONObject raw, String m) { done[0] = true; }
            public void onSuccess(JSONObject d, String m) { done[0] = true; }
            public void onError(String m) { done[0] = true; }
        }));
        AppStart.idleUntil(() -> done[0], 10000);
        // The click on nu comes before the click on af_. Only the intent that af_ starts is
        // recorded, and no activity is launched from it.
        main.findViewById(R.id.nu).performClick();
        main.findViewById(R.id.af_).performClick();
        // Copying the intent keeps its extras, including the patient list, while setClass makes
        // the requested screen the target.
        return new Intent(AppStart.nextStarted(main, 10000)).setClass(main, screen);
    }
}
