/*
 * Books an appointment on the server and marks it paid, opens CancelOrderActivity on that order
 * id, checks the refund period shown, then cancels. It confirms through the app's own order query
 * that the server now lists the order as refunded. order fetches the first page of the patient's
 * appointment orders and picks the one with the given id.
 */
package com.hk515.patient.v2;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.mine.registration.CancelOrderActivity;
import com.hk515.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelOrderTest {

    /** A paid order, opened as the order list opens it: refund details shown, then cancelled. */
    @Test
    public void cancelPaidOrder() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800021001", "王五");
        // The "error" seed makes the loop below run at least once, since book's result is tested
        // for an error prefix.
        String id = "error";
        // Tries days 1 through 6 in turn and stops at the first one that books. For example, if
        // day 1 fails and day 2 succeeds, book is called twice. If all six fail, id still starts
        // with error.
        for (int day = 1; day < 7 && id.startsWith("error"); day++) {
            id = StandInServer.book("13800021001", "", "2006", day);
        }
        assertTrue(StandInServer.markPaid(id));

        Intent intent = new Intent().putExtra("EXTRA_DATA", id);
        CancelOrderActivity a = Robolectric.buildActivity(CancelOrderActivity.class, intent).setup().get();
        TextView days = a.findViewById(R.id.dj);
        assertTrue(AppStart.idleUntil(() -> days.getText().length() > 0, 10000));
        // The shown period is 1-7个工作日, that is 1 to 7 working days.
        assertEquals("1-7个工作日", days.getText().toString());

        a.findViewById(R.id.dk).performClick();
        // The cancel request is asynchronous, so the activity finishing is the signal that it
        // completed. Its result code must then be RESULT_OK.
        assertTrue(AppStart.idleUntil(a::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // 已退号 is the status the order list must show once the order is cancelled.
        assertEquals("已退号", order(a, id).optString("appointmentOrderStatusName"));
    }

    private static JSONObject order(Activity a, String id) throws Exception {
        // A one-element array lets the anonymous callback store a value that the method reads.
        // out[0] stays null until the response arrives.
        JSONObject[] out = new JSONObject[1];
        HashMap<String, Object> p = new HashMap<>();
        // Only the first 20 orders are requested, so an order beyond them would not be found.
        p.put("startIndex", 0);
        p.put("pageSize", 20);
        HttpManager.getInstance(a).queryAppointmentOrders(new RequestConfig().setActivity(a).setParams(p).setCallback(new JsonCallback() {
            // The raw response is kept, because the orders are read from its data array.
            public void onSuccessWithData(JSONObject d, JSONObject raw, String m) { out[0] = raw; }
            public void onSuccess(JSONObject d, String m) { }
            public void onError(String m) { }
        }));
        AppStart.idleUntil(() -> out[0] != null, 10000);
        org.json.JSONArray list = out[0].optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (id.equals(list.getJSONObject(i).optString("appointmentOrderId"))) {
                return list.getJSONObject(i);
            }
        }
        // When no order matches or data is absent, an empty object is returned, so optString gives
        // an empty string and the status assertion fails instead of throwing.
        return new JSONObject();
    }
}
