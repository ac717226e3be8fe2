package com.hk515.patient.wallet;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.patient.entity.PayChannel;
import com.hk515.standin.StandInServer;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.standin.WalletServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Wallet tests' start: the app's start (it fetches the merchant's signing key itself), a signed-in, certified user. */
final class Wallet {
    private Wallet() {
    }

    static void start(String phone) throws Exception {
        // The app is started first, then the wallet server, then phone is signed in as 张三.
        AppStart.start();
        WalletServer.start();
        AppStart.loggedIn(phone, "张三");
    }

    /**
     * Books a registration (as the H5 booking page would), opens its pay screen from "my registrations"
     * (its pay button, as the order list opens it), picks 平安壹钱包 (platform 2), pays, and builds the
     * hybrid frame the plug-in start opens.
     */
    static PafHybridframeActivity openFrame(String phone) throws Exception {
        // The "error" seed makes the loop run at least once. Days 0 to 6 are tried until a booking
        // succeeds, and seven consecutive days always hold a weekday.
        String orderId = "error";
        for (int day = 0; day < 7 && orderId.startsWith("error"); day++) {
            orderId = StandInServer.book(phone, "", "2006", day); // the doctor (hospital 1003, no card needed) works on weekdays
        }
        // After seven failed days, the last error text is thrown.
        if (orderId.startsWith("error")) {
            throw new IllegalStateException(orderId);
        }
        RegistrationOrderActivity orders = Robolectric.buildActivity(RegistrationOrderActivity.class).setup().get();
        Fragment all = orders.getSupportFragmentManager().getFragments().get(0);
        AppStart.idleUntil(() -> all.getView() != null && ((ListView) all.getView().findViewById(R.id.v0)).getAdapter() != null, 10000);
        ListView list = all.getView().findViewById(R.id.v0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.a1i).performClick();
        PayServiceActivity pay = Robolectric.buildActivity(PayServiceActivity.class, AppStart.nextStarted(orders, 5000)).setup().get();
        ListView channels = pay.findViewById(R.id.a76);
        AppStart.idleUntil(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0, 10000);
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            // There is no break, so every row with channel 2 is clicked. The row's position stands
            // in as its item id.
            if (((PayChannel) channels.getAdapter().getItem(i)).getChannelId() == 2) {
                channels.performItemClick(channels.getChildAt(i), i, i);
            }
        }
        pay.findViewById(R.id.ij).performClick();
        // Paying goes through the server before the frame opens, hence the long wait.
        Intent frame = AppStart.nextStarted(pay, 30000);
        if (frame == null || !PafHybridframeActivity.class.getName().equals(frame.getComponent().getClassName())) {
            // The latest toast is added to the message, since the pay screen reports failures
            // there.
            throw new AssertionError("no plug-in frame opened: " + frame + " " + ShadowToast.getTextOfLatestToast());
        }
        return Robolectric.buildActivity(PafHybridframeActivity.class, frame).setup().get();
    }
}
