package com.hk515.patient.order;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.pay.PaySuccessResultActivity;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** An unpaid registration order, paid with Alipay from "my registrations"; the server records it paid only on the channel's notice. */
    @Test
    public void payRegistrationOrderWithAlipay() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800005001", "张三");
        String orderId = Orders.book("13800005001", "2006");
        RegistrationOrderActivity[] list = new RegistrationOrderActivity[1];
        View row = Orders.firstOrderRow(list);
        assertEquals("待支付", ((TextView) row.findViewById(R.id.a11)).getText().toString());
        row.findViewById(R.id.a1i).performClick();
        Intent next = AppStart.nextStarted(list[0], 5000);
        PayServiceActivity pay = Robolectric.buildActivity(PayServiceActivity.class, next).setup().get();
        ListView channels = pay.findViewById(R.id.a76);
        AppStart.idleUntil(() -> channels.getAdapter() != null, 10000);
        assertEquals("预约挂号 ￥40.00", ((TextView) pay.findViewById(R.id.di)).getText() + " " + ((TextView) pay.findViewById(R.id.a1p)).getText());
        int wechat = channel(channels, "微信支付");
        channels.performItemClick(channels.getAdapter().getView(wechat, null, channels), wechat, wechat);
        pay.findViewById(R.id.ij).performClick(); // the WeChat stand-in says WeChat is not installed
        assertEquals("您还没有安装微信，请安装后再支付或选择其他支付方式", ShadowToast.getTextOfLatestToast());
        int alipay = channel(channels, "支付宝");
        channels.performItemClick(channels.getAdapter().getView(alipay, null, channels), alipay, alipay);

        pay.findViewById(R.id.ij).performClick(); // the Alipay stand-in answers "cancelled"
        AppStart.idleUntil(() -> "您的订单还未支付哦".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("您的订单还未支付哦", ShadowToast.getTextOfLatestToast());

        PayTask.setResult("resultStatus={9000};memo={};result={ok}");
        pay.findViewById(R.id.ij).performClick();
        Intent result = AppStart.nextStarted(pay, 10000);
        assertEquals(PaySuccessResultActivity.class.getName(), result.getComponent().getClassName());
        PaySuccessResultActivity done = Robolectric.buildActivity(PaySuccessResultActivity.class, result).setup().get();
        assertEquals("挂号成功，请按预约时间前往医院就诊", ((TextView) done.findViewById(R.id.a6r)).getText().toString());
        View unpaid = Orders.firstOrderRow(list);
        assertEquals("待支付", ((TextView) unpaid.findViewById(R.id.a11)).getText().toString());
        assertTrue(StandInServer.markPaid(orderId));
        assertEquals("预约成功", ((TextView) Orders.firstOrderRow(list).findViewById(R.id.a11)).getText().toString());
    }

    static int channel(ListView channels, String name) {
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            View v = channels.getAdapter().getView(i, null, channels);
            if (name.equals(((TextView) v.findViewById(R.id.aa0)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no channel " + name);
    }
}
