package com.hk515.patient.order;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.hk515.jsbridge.JsBridge;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.register.register.AppointmentWebViewActivity;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.SchedulingInfo;
import com.hk515.patient.entity.SchedulingPeriodInfo;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    /** Doctor page -> a day -> a period -> the H5 booking page, which books and hands the order to the app's pay screen. */
    @Test
    public void bookFromDoctorPageAndPayThroughBridge() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800005003", "王五");
        Intent open = new Intent().putExtra("DoctorId", "2006").putExtra("Doctor_Type", 2);
        DoctorHomePageActivity doctor = Robolectric.buildActivity(DoctorHomePageActivity.class,
                open.setClassName("com.hk515.patient", DoctorHomePageActivity.class.getName())).setup().get();
        View root = doctor.getWindow().getDecorView();
        AppStart.idleUntil(() -> Orders.find(root, SchedulingInfo.class, true) != null, 10000);
        Orders.find(root, SchedulingInfo.class, true).performClick();
        ListView periods = doctor.findViewById(R.id.tz);
        AppStart.idleUntil(() -> periods.getAdapter() != null, 10000);
        int first = 0;
        while (!(periods.getAdapter().getItem(first) instanceof SchedulingPeriodInfo)) {
            first++;
        }
        periods.performItemClick(periods.getAdapter().getView(first, null, periods), first, first);
        Intent book = AppStart.nextStarted(doctor, 5000);
        assertEquals(AppointmentWebViewActivity.class.getName(), book.getComponent().getClassName());
        assertTrue(book.getStringExtra("url"), book.getStringExtra("url").contains("page/book.html?channelNumber="));

        AppointmentWebViewActivity page = Robolectric.buildActivity(AppointmentWebViewActivity.class, book).setup().get();
        WebView web = (WebView) Orders.find(page.getWindow().getDecorView(), WebView.class, false);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(book.getStringExtra("url")));
        String orderId = Orders.book("13800005003", "2006"); // the page's own booking call
        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun:7/hkJSCallToPayWithData?{\"msg\":\"{\\\"orderId\\\":\\\"" + orderId
                + "\\\",\\\"orderType\\\":1,\\\"orderPrice\\\":40,\\\"hospitalId\\\":\\\"1003\\\"}\"}");
        Intent pay = AppStart.nextStarted(page, 5000);
        assertEquals(PayServiceActivity.class.getName(), pay.getComponent().getClassName());
        PayInfo info = (PayInfo) pay.getSerializableExtra(PayServiceActivity.payInfoKey);
        assertEquals(orderId + " 3", info.getAppointmentOrderId() + " " + info.getServiceType());

        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun/hkJSCallToAppointmentOrders?{}");
        assertEquals(RegistrationOrderActivity.class.getName(), AppStart.nextStarted(page, 5000).getComponent().getClassName());
    }
}
