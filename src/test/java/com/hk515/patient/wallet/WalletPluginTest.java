package com.hk515.patient.wallet;


import com.hk515.patient.AppStart;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletPluginTest {

    /** Paying with the YiQianBao channel (signed merchant permission, frame and plug-in installed from the manifests) opens the hybrid frame. */
    @Test
    public void payWithYiQianBaoOpensPluginFrame() throws Exception {
        Wallet.start("13900000101");
        PafHybridframeActivity hybrid = Wallet.openFrame("13900000101");
        assertTrue(AppStart.idleUntil(hybrid::isFinishing, 10000));
        // the frame refuses the stand-in cordova.js (hard-coded MD5s) and closes; the merchant callback gets the exit code (-1001)
        assertTrue(ShadowToast.showedToast("文件已损坏，请重新打开"));
        assertEquals("您的订单还未支付哦", ShadowToast.getTextOfLatestToast());
    }

}
