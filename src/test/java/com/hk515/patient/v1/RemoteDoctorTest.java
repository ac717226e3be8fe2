/*
 * Robolectric tests for the remote doctor pages: the hospital list, the path from a hospital's
 * departments to its doctors, and ordering a doctor's service up to the web pay page. The order
 * test checks that reaching the pay page leaves the place count unchanged and that marking the
 * payment paid lowers it once, by reloading the order page through surplusAfterReload.
 * firstListCount reads the row count of whichever pager list is showing.
 */
package com.hk515.patient.v1;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.db.ChatMessageManager;
import com.hk515.entity.ChatMessageInfo;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.remote_doctor.ChoicePayActivity;
import com.hk515.patient.remote_doctor.HospitalDepartmentActivity;
import com.hk515.patient.remote_doctor.OrderActivity;
import com.hk515.patient.remote_doctor.PayProtocolActivity;
import com.hk515.patient.remote_doctor.RemoteDoctorListActivity;
import com.hk515.patient.remote_doctor.RemoteDoctorMainActivity;
import com.hk515.patient.remote_doctor.WebviewPayActivity;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteDoctorTest {

    /**
     * The main page must show at least one hospital in its visible list.
     */
    @Test
    public void mainListsHospitalsWithRemoteDoctors() throws Exception {
        AppStart.start();
        RemoteDoctorMainActivity main = Robolectric.buildActivity(RemoteDoctorMainActivity.class).setup().get();
        assertTrue(AppStart.idleUntil(() -> firstListCount(main) > 0, 10000));
    }

    @Test
    public void hospitalDepartmentToDoctorList() throws Exception {
        AppStart.start();
        // The hospital key is HosId, with this capitalization, next to hosName.
        HospitalDepartmentActivity hos = Robolectric.buildActivity(HospitalDepartmentActivity.class,
                new Intent().putExtra("HosId", 1001L).putExtra("hosName", "深圳市人民医院")).setup().get();
        ListView departments = hos.findViewById(R.id.lv);
        int first = departments.getHeaderViewsCount();
        assertTrue(AppStart.idleUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() > first, 10000));
        // The first department after the headers is chosen; it is expected to be department 11.
        departments.performItemClick(null, first, first);
        Intent next = AppStart.nextStarted(hos, 5000);
        assertEquals(11L, next.getLongExtra("departmentID", 0));
        RemoteDoctorListActivity list = Robolectric.buildActivity(RemoteDoctorListActivity.class, next).setup().get();
        ListView doctors = list.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > doctors.getHeaderViewsCount(), 10000));
        android.view.View row = doctors.getAdapter().getView(doctors.getHeaderViewsCount(), null, doctors);
        assertEquals("王建国", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        // The fee is shown per month with the ￥ sign.
        assertEquals("服务费：￥30/月", ((TextView) row.findViewById(R.id.txt_serviceFee)).getText().toString());
    }

    /** Order -> terms -> choose pay -> pay page: the order stays unpaid; only the pay notice takes a place. */
    @Test
    public void orderAndPayStopsUnpaid() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800000851", "李四");
        // Doctor 2002 with serviceType 1; the page starts with 10 places left at ￥20 a month.
        Intent start = new Intent().putExtra("doctorID", 2002L).putExtra("doctorName", "陈晓梅").putExtra("serviceType", 1);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, start).setup().get();
        TextView surplus = order.findViewById(R.id.txt_surplusPeople);
        assertTrue(AppStart.idleUntil(() -> "10".equals(surplus.getText().toString()), 10000));
        assertEquals("￥20/月", ((TextView) order.findViewById(R.id.txt_servicePrice)).getText().toString());
        // Pay is refused until the terms are accepted.
        order.findViewById(R.id.btn_pay).performClick();
        assertEquals("请先阅读并接受服务条款", ShadowToast.getTextOfLatestToast());
        // rl_read opens the terms, whose text must name the doctor.
        order.findViewById(R.id.rl_read).performClick();
        Intent terms = AppStart.nextStarted(order, 5000);
        assertTrue(terms.getStringExtra("serviceProtocol").contains("陈晓梅"));
        // The terms page is built only to check that it opens with this intent.
        Robolectric.buildActivity(PayProtocolActivity.class, terms).setup();
        // rl_accept marks the terms accepted, so the next pay click goes on to the pay choice.
        order.findViewById(R.id.rl_accept).performClick();
        order.findViewById(R.id.btn_pay).performClick();

        ChoicePayActivity pay = Robolectric.buildActivity(ChoicePayActivity.class, AppStart.nextStarted(order, 5000)).setup().get();
        TextView price = pay.findViewById(R.id.txt_servicePrice);
        assertTrue(AppStart.idleUntil(() -> "￥20".equals(price.getText().toString()), 10000));
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // ll_zhifubao picks Alipay; the pay URL must then carry channel=alipay.
        pay.findViewById(R.id.ll_zhifubao).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        Intent web = AppStart.nextStarted(pay, 10000);
        String url = web.getStringExtra("wapPayUrl");
        assertTrue(url.contains("channel=alipay"));
        WebviewPayActivity page = Robolectric.buildActivity(WebviewPayActivity.class, web).setup().get();
        assertEquals("支付", ((TextView) page.findViewById(R.id.topMenuTitle)).getText().toString());

        // Reaching the pay page alone must not take a place: the count is still 10.
        assertEquals("10", surplusAfterReload(start));
        // The regex keeps the payNo value: for "...?payNo=P12&x=1" it yields "P12".
        String payNo = url.replaceAll(".*payNo=([^&]+).*", "$1");
        assertTrue(StandInServer.markPaid(payNo));
        // Paying takes one place, 10 down to 9; a second markPaid for the same payNo returns
        // false.
        assertEquals("9", surplusAfterReload(start));
        assertFalse(StandInServer.markPaid(payNo));

        // paid, the page's back link stores the order message stamped with the time it is sent
        WebView view = page.findViewById(R.id.wb_protocol);
        // The JS2OC scheme URL is handed straight to the page's web view client, as the back link
        // would be.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "JS2OC://button:back");
        ChatMessageInfo sent = ChatMessageManager.getInstance(page).getLastMessage(page.userId, 2002L);
        // The send time must have the form yyyy-MM-dd HH:mm:ss.
        assertTrue(sent.getSendTime(), sent.getSendTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /**
     * Builds a fresh order page each call and waits for any text; the wait's result is ignored, so
     * an empty string comes back if nothing arrives.
     */
    private static String surplusAfterReload(Intent start) throws Exception {
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, start).setup().get();
        TextView surplus = order.findViewById(R.id.txt_surplusPeople);
        AppStart.idleUntil(() -> surplus.getText().length() > 0, 10000);
        return surplus.getText().toString();
    }

    /**
     * Returns the row count of the first ListView child of the pager that is shown; 0 if none is
     * shown or its adapter is still null.
     */
    private static int firstListCount(RemoteDoctorMainActivity main) {
        android.view.ViewGroup vp = main.findViewById(R.id.vp);
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i) instanceof ListView && vp.getChildAt(i).isShown()) {
                ListView l = (ListView) vp.getChildAt(i);
                return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
            }
        }
        return 0;
    }
}
