package com.hk515.patient.order;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationOrderTest {

    /** A paid registration cancelled from "my registrations": the server returns the number and refunds the fee. */
    @Test
    public void cancelPaidRegistrationGivesRefund() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800005002", "李四");
        assertTrue(StandInServer.markPaid(Orders.book("13800005002", "2006")));
        RegistrationOrderActivity[] list = new RegistrationOrderActivity[1];
        View row = Orders.firstOrderRow(list);
        assertEquals("预约成功", ((TextView) row.findViewById(R.id.a11)).getText().toString());

        row.findViewById(R.id.a1h).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tn).performClick(); // the dialog's left button confirms the cancel
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.tp) != null, 10000);
        Dialog refund = ShadowDialog.getLatestDialog();
        assertEquals("预约已取消，挂号费将在1-7个工作日内原路退回", ((TextView) refund.findViewById(R.id.tp)).getText().toString());
        refund.findViewById(R.id.tn).performClick();
        assertEquals("已退号", ((TextView) Orders.firstOrderRow(list).findViewById(R.id.a11)).getText().toString());
    }
}
