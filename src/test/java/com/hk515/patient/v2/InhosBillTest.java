/*
 * Drives the in-hospital bill screen end to end under Robolectric. The test logs an account in,
 * binds a treatment card at hospital 1001 through HttpManager, loads the patient list from the
 * server, and puts that list in the intent that opens InhosBillActivity. It then waits for the
 * bill list to fill, checks the hospital at row 1, and taps that row to see which screen is
 * started next. The private call helper turns each asynchronous HttpManager request into a
 * blocking call that returns the raw JSON.
 */
package com.hk515.patient.v2;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.mine.InhosBillActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InhosBillTest {

    /** The patient's card at a hospital with a stay: the bill list shows that hospital; a tap opens its pay detail. */
    @Test
    public void stayedHospitalListed() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800021003", "钱七");
        // This activity serves in this test only as the context that the request helper needs.
        Activity any = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HashMap<String, Object> card = new HashMap<>();
        card.put("ofPatientRelationId", "");
        card.put("hospitalId", "1001");
        card.put("cardTypeId", "1");
        card.put("cardTypeName", "院内就诊卡");
        card.put("cardNum", "66021003");
        // The bind response is not checked, but the card must exist before the patient list is
        // queried and the bill screen is opened.
        call(any, HttpManager::bindTreatmentCard, card);
        ArrayList<PatientInfo> patients = new ArrayList<>();
        // getPatientMember fills patients from the raw response, and its boolean result is
        // asserted, so a failed parse stops the test here.
        assertTrue(GetEntity.getPatientMember(call(any, HttpManager::queryOfPatientInfomation, new HashMap<>()), patients));

        Intent intent = new Intent().putExtra(SmartHospitalBaseActivity.PATIENT_INFO_LIST_KEY, patients);
        InhosBillActivity a = Robolectric.buildActivity(InhosBillActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.gb);
        // The wait asks for more than one row because row 1, not row 0, is read next.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
        assertEquals("深圳市人民医院", ((HospitalInfo) list.getAdapter().getItem(1)).getHospitalName());
        // getView builds a fresh view for position 1 with no convertView, and the click on its
        // rl_bar child is what must start the pay detail screen checked below.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_bar).performClick();
        assertEquals("com.hk515.patient.visit.inhos_deposit.InHosPayDetailActivity",
                AppStart.nextStarted(a, 5000).getComponent().getClassName());
    }

    private static JSONObject call(Activity a, BiConsumer<HttpManager, RequestConfig> request, HashMap<String, Object> p) throws Exception {
        // The one-element array lets the anonymous callback store the response, because an inner
        // class can only capture effectively final locals.
        JSONObject[] out = new JSONObject[1];
        request.accept(HttpManager.getInstance(a), new RequestConfig().setActivity(a).setParams(p).setCallback(new JsonCallback() {
            // Only onSuccessWithData records a result. onSuccess and onError leave out[0] null, so
            // the wait below runs out and the assertion fails on those outcomes.
            public void onSuccessWithData(JSONObject d, JSONObject raw, String m) { out[0] = raw; }
            public void onSuccess(JSONObject d, String m) { }
            public void onError(String m) { }
        }));
        assertTrue(AppStart.idleUntil(() -> out[0] != null, 10000));
        return out[0];
    }
}
