package com.hk515.patient.order;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.service.ApplyBindDoctorActivity;
import com.hk515.patient.activity.visit.doctor.service.BuyServiceDetail;
import com.hk515.patient.activity.visit.doctor.service.StartServiceOnceActivity;
import com.hk515.patient.entity.PayInfo;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /** Doctor page: apply to bind (the form's own check first), wait for the doctor's consent, buy a one-off consult, pay, start it; paid only on the test's call. */
    @Test
    public void bindBuyPayAndStartOneOffService() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800005201", "钱七");
        DoctorHomePageActivity doctor = openDoctor();
        doctor.findViewById(R.id.jf).performClick();
        ApplyBindDoctorActivity bind = Robolectric.buildActivity(ApplyBindDoctorActivity.class, AppStart.nextStarted(doctor, 5000)).setup().get();
        bind.findViewById(R.id.j0).performClick();
        assertEquals("请将信息填写完全", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.x1)).setText("高血压");
        ((EditText) bind.findViewById(R.id.x5)).setText("口服降压药");
        bind.findViewById(R.id.j0).performClick();
        assertTrue(AppStart.idleUntil(() -> "申请绑定提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(DoctorHomePageActivity.class.getName(), AppStart.nextStarted(bind, 5000).getComponent().getClassName());
        DoctorHomePageActivity waiting = openDoctor();
        assertTrue(AppStart.idleUntil(() -> "（待医生验证）".equals(((TextView) waiting.findViewById(R.id.jh)).getText().toString()), 10000));
        waiting.findViewById(R.id.i).performClick(); // 单次咨询: not before the doctor accepts
        assertEquals(ApplyBindDoctorActivity.class.getName(), AppStart.nextStarted(waiting, 5000).getComponent().getClassName());
        assertTrue(StandInServer.acceptBind("13800005201", "2001"));

        doctor = openDoctor();
        doctor.findViewById(R.id.i).performClick(); // 单次咨询
        BuyServiceDetail buy = Robolectric.buildActivity(BuyServiceDetail.class, AppStart.nextStarted(doctor, 5000)).setup().get();
        AppStart.idleUntil(() -> false, 1000);
        buy.findViewById(R.id.eu).performClick();
        Intent payIntent = AppStart.nextStarted(buy, 5000);
        assertEquals(2, ((PayInfo) payIntent.getSerializableExtra(PayServiceActivity.payInfoKey)).getServiceType());
        PayServiceActivity pay = Robolectric.buildActivity(PayServiceActivity.class, payIntent).setup().get();
        ListView channels = pay.findViewById(R.id.a76);
        AppStart.idleUntil(() -> channels.getAdapter() != null, 10000);
        int alipay = PayTest.channel(channels, "支付宝");
        channels.performItemClick(channels.getAdapter().getView(alipay, null, channels), alipay, alipay);
        PayTask.setResult("resultStatus={9000};memo={};result={ok}");
        pay.findViewById(R.id.ij).performClick();
        Intent start = AppStart.nextStarted(pay, 10000);
        assertEquals(StartServiceOnceActivity.class.getName(), start.getComponent().getClassName());

        StartServiceOnceActivity ask = Robolectric.buildActivity(StartServiceOnceActivity.class, start).setup().get();
        ((EditText) ask.findViewById(R.id.l0)).setText("血压偏高");
        ((EditText) ask.findViewById(R.id.l4)).setText("最近一周血压150/95，头晕");
        ask.findViewById(R.id.sr).performClick();
        Intent chat = AppStart.nextStarted(ask, 10000);
        assertEquals(DoctorChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, ((List<?>) chat.getSerializableExtra("EXTRA_ABOUT_TO_SEND_MESSAGE")).size());

        DoctorHomePageActivity unpaid = openDoctor();
        unpaid.findViewById(R.id.i).performClick(); // the channel said paid, the server not yet: buy again
        assertEquals(BuyServiceDetail.class.getName(), AppStart.nextStarted(unpaid, 5000).getComponent().getClassName());
        assertTrue(StandInServer.markPaid(PayTask.lastOrderInfo()));
        DoctorHomePageActivity again = openDoctor();
        again.findViewById(R.id.i).performClick(); // in service now: straight to the chat
        assertEquals(DoctorChatActivity.class.getName(), AppStart.nextStarted(again, 5000).getComponent().getClassName());
    }

    private static DoctorHomePageActivity openDoctor() throws Exception {
        Intent open = new Intent().putExtra("DoctorId", "2001").putExtra("Doctor_Type", 1)
                .setClassName("com.hk515.patient", DoctorHomePageActivity.class.getName());
        DoctorHomePageActivity doctor = Robolectric.buildActivity(DoctorHomePageActivity.class, open).setup().get();
        AppStart.idleUntil(() -> doctor.findViewById(R.id.i) != null, 10000);
        return doctor;
    }
}
