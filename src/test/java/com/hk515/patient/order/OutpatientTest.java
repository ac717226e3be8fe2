package com.hk515.patient.order;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.pay.PayUnknowActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientDetailActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientInformationActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientPaymentActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.PaymentRecordActivity;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.entity.PayInfo;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OutpatientTest {

    /** Mine -> outpatient bills of the bound card -> detail -> pay (pending, unpaid until the test's call) -> payment records -> refund. */
    @Test
    public void billDetailPayRecordAndRefund() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800005101", "赵六");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Orders.call(main, (h, c) -> h.bindTreatmentCard(c), "ofPatientRelationId", "", "hospitalId", "1001", "cardTypeId", "1",
                "cardTypeName", "院内就诊卡", "cardNum", "66001234");
        main.findViewById(R.id.nu).performClick();
        main.findViewById(R.id.af_).performClick();
        Intent open = AppStart.nextStarted(main, 10000);
        OutpatientPaymentActivity bills = Robolectric.buildActivity(OutpatientPaymentActivity.class, open).setup().get();
        ListView list = bills.findViewById(R.id.gb);
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
        assertEquals("66001234", text(list, 1, R.id.dv));
        list.getAdapter().getView(1, null, list).findViewById(R.id.ol).performClick();

        OutpatientInformationActivity info = Robolectric.buildActivity(OutpatientInformationActivity.class,
                AppStart.nextStarted(bills, 5000)).setup().get();
        AppStart.idleUntil(() -> ((MineOptionBar) info.findViewById(R.id.oj)).getRightText().length() > 1, 10000);
        String total = ((MineOptionBar) info.findViewById(R.id.oj)).getRightText();
        info.findViewById(R.id.ok).performClick();
        OutpatientDetailActivity detail = Robolectric.buildActivity(OutpatientDetailActivity.class,
                AppStart.nextStarted(info, 5000)).setup().get();
        ListView items = detail.findViewById(R.id.ob);
        ListView guides = detail.findViewById(R.id.oa);
        AppStart.idleUntil(() -> items.getAdapter() != null && guides.getAdapter() != null, 10000);
        assertEquals("合计：" + total, ((TextView) detail.findViewById(R.id.od)).getText().toString());
        detail.findViewById(R.id.ij).performClick();
        Intent pay = AppStart.nextStarted(detail, 5000);
        assertEquals(PayServiceActivity.class.getName(), pay.getComponent().getClassName());
        PayInfo order = (PayInfo) pay.getSerializableExtra(PayServiceActivity.payInfoKey);
        assertEquals(4, order.getServiceType());
        PayServiceActivity payScreen = Robolectric.buildActivity(PayServiceActivity.class, pay).setup().get();
        ListView channels = payScreen.findViewById(R.id.a76);
        AppStart.idleUntil(() -> channels.getAdapter() != null, 10000);
        int alipay = PayTest.channel(channels, "支付宝");
        channels.performItemClick(channels.getAdapter().getView(alipay, null, channels), alipay, alipay);
        PayTask.setResult("resultStatus={8000};memo={};result={}"); // the channel has no final answer yet
        payScreen.findViewById(R.id.ij).performClick();
        PayUnknowActivity unknown = Robolectric.buildActivity(PayUnknowActivity.class, AppStart.nextStarted(payScreen, 10000)).setup().get();
        unknown.findViewById(R.id.a6s).performClick(); // back to the home screen
        assertEquals(MainActivity.class.getName(), AppStart.nextStarted(unknown, 5000).getComponent().getClassName());

        bills.findViewById(R.id.sr).performClick(); // 缴费记录: nothing paid yet
        PaymentRecordActivity records = Robolectric.buildActivity(PaymentRecordActivity.class, AppStart.nextStarted(bills, 5000)).setup().get();
        AppStart.idleUntil(() -> false, 1500);
        assertTrue(((ListView) records.findViewById(R.id.gb)).getAdapter() == null);
        assertTrue(StandInServer.markPaid(order.getAppointmentOrderId()));
        records = Robolectric.buildActivity(PaymentRecordActivity.class, records.getIntent()).setup().get();
        ListView paid = records.findViewById(R.id.gb);
        AppStart.idleUntil(() -> paid.getAdapter() != null && paid.getAdapter().getCount() > 1, 10000);
        assertEquals("已缴费", text(paid, 1, R.id.a0y));
        paid.getAdapter().getView(1, null, paid).findViewById(R.id.wx).performClick();

        OutpatientInformationActivity done = Robolectric.buildActivity(OutpatientInformationActivity.class,
                org.robolectric.Shadows.shadowOf(records).getNextStartedActivityForResult().intent).setup().get();
        AppStart.idleUntil(() -> done.findViewById(R.id.sr).getVisibility() == android.view.View.VISIBLE
                && "申请退款".equals(((TextView) done.findViewById(R.id.sr)).getText().toString()), 10000);
        done.findViewById(R.id.sr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tn).performClick(); // 确定
        Dialog accepted = ShadowDialog.getLatestDialog();
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != accepted, 10000);
        assertEquals("退款申请已提交，款项将在1-7个工作日内原路退回", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tp)).getText().toString());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
