/*
 * Exercises the plug-in bridge under Robolectric. Wallet.start and Wallet.openFrame yield a hybrid
 * activity whose pluginHandler is cast to PluginBoardBridge. Each pb_* action is sent as a JSON
 * payload built by call, either through execPluginSync, which returns a string, or through
 * execPluginCallback, which answers via a PluginCallback. Callback answers arrive on the looper,
 * so the test idles with AppStart.idleUntil before asserting. The last part builds its own
 * VehicleManager whose results list records each result handed back.
 */
package com.hk515.patient.wallet;


import android.content.pm.PackageInfo;

import com.hk515.patient.AppStart;
import com.valvabex.cordova.PluginCallback;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.hybridframe.view.LoadingView;
import com.valvabex.pluginboard.vehicle.PluginBoardBridge;
import com.valvabex.pluginboard.vehicle.VehicleManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletBridgeTest {

    /** The plug-in page's calls to native (pb_* actions) are answered, a token from the wallet server among them. */
    @Test
    public void pluginCallsToNativeAnswered() throws Exception {
        Wallet.start("13900000102");
        PafHybridframeActivity hybrid = Wallet.openFrame("13900000102");
        // The cast is needed because execPluginSync and execPluginCallback are called on
        // PluginBoardBridge.
        PluginBoardBridge bridge = (PluginBoardBridge) hybrid.pluginHandler;
        assertEquals("YOUR_MERCHANT_NO", bridge.execPluginSync(hybrid, "PluginBoard", call("pb_getMerchantNo")));
        assertEquals("ps_000", bridge.execPluginSync(hybrid, "PluginBoard", call("pb_getHeadStyleId")));
        // Only the presence of "&sign=" is checked, so the signature value itself is not pinned.
        assertTrue(bridge.execPluginSync(hybrid, "PluginBoard", call("pb_getSignature", "B0000800")).contains("&sign="));
        // The answer must parse as JSON with a 32-character token field; the assertion message
        // prints the whole answer when it does not.
        String token = bridge.execPluginSync(hybrid, "PluginBoard", call("pb_getAccessToken", "0", false, ""));
        assertTrue(token, new JSONObject(token).optString("token").length() == 32);
        // A one-element array lets the anonymous callback, which can capture only effectively
        // final locals, record that success ran.
        final String[] answered = new String[1];
        bridge.execPluginCallback(hybrid, "PluginBoard", call("pb_toast", "已提交"), new PluginCallback("cb1", null) {
            @Override
            public void success(String message) {
                answered[0] = "ok";
            }
        });
        // The toast answer arrives asynchronously, so the looper is idled for up to 2000 ms until
        // answered is set.
        AppStart.idleUntil(() -> answered[0] != null, 2000);
        assertEquals("ok", answered[0]);
        // an installed wallet answers with its version
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.paic.zhifu.wallet.activity";
        wallet.versionName = "5.3.0";
        // Registering the package on the shadow package manager makes it visible to the bridge's
        // lookup, which answers with its versionName.
        shadowOf(hybrid.getPackageManager()).installPackage(wallet);
        assertEquals("5.3.0", bridge.execPluginSync(hybrid, "PluginBoard", call("pb_hasYiQianBao")));
        // A callback that discards answers, shared by the later calls that only check side
        // effects.
        PluginCallback ignored = new PluginCallback("cb2", null) {
            @Override
            public void success(String message) {
            }
        };
        // the custom loading asked for from the page's bridge thread shows on the UI thread
        Thread page = new Thread(() -> bridge.execPluginCallback(hybrid, "PluginBoard", call("pb_gifloading", "show", ""), ignored));
        page.setUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        page.start();
        // join waits for the off-main-thread call to return. The dialog is posted to the main
        // looper, which idleUntil then runs until a LoadingView is the latest dialog.
        page.join();
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingView, 2000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingView && ShadowDialog.getLatestDialog().isShowing());
        // a notice after the result was handed back closes the page without a crash
        bridge.execPluginCallback(hybrid, "PluginBoard", call("pb_onPluginCallback", "{}"), ignored);
        bridge.execPluginCallback(hybrid, "PluginBoard", call("pb_notification", "success", "", "{}"), ignored);
        // a success notice hands the result back once: the page closing afterwards reports no cancel
        List<String> results = new ArrayList<>();
        // results::add is the result sink, so every result this host hands back lands in the list.
        VehicleManager host = new VehicleManager(hybrid, "", "", "", "", "{}", "", "", results::add, false, null);
        // The argument array has the shape [status, "", result JSON], matching what
        // pb_notification receives.
        host.handleNotification(hybrid, new JSONArray().put("success").put("").put("{\"resultCode\":\"1000\"}").toString());
        // onFinish on a new bridge over the same host stands for the page closing. The singleton
        // list proves that the result was recorded once and that no cancel entry followed.
        new PluginBoardBridge(host, null).onFinish(null, false);
        assertEquals(Collections.singletonList("{\"resultCode\":\"1000\"}"), results);
    }

    /**
     * Builds [action, [args...]]. With no args the inner array is empty, and booleans and numbers
     * stay JSON booleans and numbers.
     */
    private static JSONArray call(String action, Object... args) {
        return new JSONArray().put(action).put(new JSONArray(java.util.Arrays.asList(args)));
    }
}
