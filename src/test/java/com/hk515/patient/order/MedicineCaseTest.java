package com.hk515.patient.order;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.jsbridge.JsBridge;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.address.AddressListActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.smartHospital.medicineDelivery.MedicineDeliveryWebViewActivity;
import com.hk515.patient.smart_hospital.e_case.CaseActivity;
import com.hk515.patient.smart_hospital.e_case.CaseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicineCaseTest {

    /** Hospital services: medicine delivery, whose page asks the app for an address, and the e-case list, whose record opens its detail. */
    @Test
    public void medicineDeliveryChoosesAddressAndCaseListOpensRecord() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800005501", "吴十");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Orders.call(main, (h, c) -> h.bindTreatmentCard(c), "ofPatientRelationId", "", "hospitalId", "1001", "cardTypeId", "1",
                "cardTypeName", "院内就诊卡", "cardNum", "66005501");
        Orders.call(main, (h, c) -> h.addAddress(c), "consigneeName", "吴十", "mobilePhone", "13800005501",
                "areas", "广东省,深圳市,南山区", "detailAddress", "科技园一路1号");
        Orders.clickRow((ListView) main.findViewById(R.id.v1), "深圳市人民医院");
        HospitalHomeActivity home = Robolectric.buildActivity(HospitalHomeActivity.class, AppStart.nextStarted(main, 5000)).setup().get();
        Orders.clickRow((GridView) home.findViewById(R.id.a6i), "药品配送");
        Intent open = AppStart.nextStarted(home, 10000);
        assertEquals(MedicineDeliveryWebViewActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MedicineDeliveryWebViewActivity> c = Robolectric.buildActivity(MedicineDeliveryWebViewActivity.class, open).setup();
        WebView web = (WebView) Orders.find(c.get().getWindow().getDecorView(), WebView.class, false);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("page/drag-delivery.html#/?hospitalId=1001"));

        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun:6/hkJSCallToChooseAddress?{}");
        Intent choose = AppStart.nextStarted(c.get(), 5000);
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, choose).setup().get();
        ListView rows = list.findViewById(R.id.a5j);
        Orders.clickRow(rows, "科技园一路1号");
        assertTrue(list.isFinishing());
        shadowOf(c.get()).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        c.pause().resume();
        AppStart.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:HKJSBridge.onFinish('6'"), 2000);
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.contains("吴十") && answer.contains("科技园一路1号"));

        Orders.clickRow((GridView) home.findViewById(R.id.a6i), "电子病历");
        Intent ecase = AppStart.nextStarted(home, 10000);
        assertEquals(CaseActivity.class.getName(), ecase.getComponent().getClassName());
        Activity cases = Robolectric.buildActivity(CaseActivity.class, ecase).setup().get();
        String shown = Orders.texts(cases.getWindow().getDecorView());
        assertTrue(shown, shown.contains("电子病历") && shown.contains("吴十"));
        Orders.clickRow((ListView) cases.findViewById(R.id.gb), "原发性高血压");
        Intent detail = AppStart.nextStarted(cases, 5000);
        assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity record = Robolectric.buildActivity(CaseDetailActivity.class, detail).setup().get();
        assertTrue(AppStart.idleUntil(() -> Orders.texts(record.getWindow().getDecorView()).contains("王建国"), 10000));
        shown = Orders.texts(record.getWindow().getDecorView());
        assertTrue(shown, shown.contains("深圳市人民医院") && shown.contains("66005501") && shown.contains("头晕一周"));
    }
}
