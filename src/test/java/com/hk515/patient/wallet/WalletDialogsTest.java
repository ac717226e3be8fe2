/*
 * Opens the hybrid frame and drives four dialog-producing pb_* actions through PluginBoardBridge,
 * checking what each puts on screen. exec sends the [action, [args...]] payload with a callback
 * that discards its answer, then idles the main looper for 300 ms. This lets each assertion see
 * the UI after the action's posted work has run. windows reads the views held by the shadow window
 * manager, which is how the selector is found, since it is added as a window rather than a Dialog.
 * find walks a view tree depth-first for the first WebView. The bills screen is built by
 * Robolectric from the Intent returned by AppStart.nextStarted.
 */
package com.hk515.patient.wallet;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braratra.dialog.WebViewDialog;
import com.hk515.patient.AppStart;
import com.jallelia.sdk.common.widget.PADialog;
import com.valvabex.cordova.PluginCallback;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.pluginboard.vehicle.PluginBoardBridge;
import com.valvabex.spileboard.R;
import com.valvabex.zhifu.wallet.activity.modules.home.BillsActivityV4;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletDialogsTest {

    /**
     * The plug-in's pb_loading shows the jallelia PALoading, pb_openWebView the braratra
     * WebViewDialog on the url, and the bills screen opened with a stale token the PADialog that
     * restarts (its button leaves the screen).
     */
    @Test
    public void pluginDialogsShown() throws Exception {
        Wallet.start("13900000104");
        PafHybridframeActivity hybrid = Wallet.openFrame("13900000104");
        PluginBoardBridge bridge = (PluginBoardBridge) hybrid.pluginHandler;

        exec(bridge, hybrid, "pb_loading", "show", "正在提交");
        // getLatestDialog returns the most recently shown dialog, so it is read right after the
        // exec that created it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The label in the loading layout must hold exec's second argument.
        assertEquals("正在提交", ((TextView) loading.findViewById(R.id.papay_loadingText)).getText().toString());
        exec(bridge, hybrid, "pb_loading", "hide");
        // The same Dialog instance is checked, so hide must dismiss this dialog rather than
        // replace it.
        assertFalse(loading.isShowing());

        String url = "https://mobile.payservice.example/mtp-web/h5/help.html";
        exec(bridge, hybrid, "pb_openWebView", url, "", "帮助", "", 1);
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof WebViewDialog && web.isShowing());
        // find locates the WebView inside the dialog's decor view, and its shadow records the last
        // URL passed to loadUrl.
        assertEquals(url, shadowOf(find((ViewGroup) web.getWindow().getDecorView())).getLastLoadedUrl());
        // A full down/up pair is sent, since a key handler may act on either edge of the press.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(web.isShowing()); // a volume key leaves the page open

        // pb_openSelectView: a row tapped, then the dimmed area tapped before the row's 120 ms close
        int before = windows(hybrid).size();
        // Recording before lets the selector be identified as the single window added at index
        // before.
        exec(bridge, hybrid, "pb_openSelectView", "{\"title\":\"卡类别\",\"content\":[\"储蓄卡\",\"信用卡\"]}");
        assertEquals(before + 1, windows(hybrid).size());
        ViewGroup selector = (ViewGroup) windows(hybrid).get(before);
        // The chain child 0 → child 2 → child 1 follows the selector's view tree as built and
        // picks the second row. Any change to that layout breaks these indexes.
        View row = ((ViewGroup) ((ViewGroup) selector.getChildAt(0)).getChildAt(2)).getChildAt(1);
        row.performClick();
        // Tapping the root right after the row makes that close race the row's own delayed close.
        selector.performClick();
        // The condition is never true, so the looper simply runs for the full 300 ms, past the 120
        // ms delay.
        AppStart.idleUntil(() -> false, 300);
        assertTrue(row.isSelected());
        // The count returning to before shows the selector window was removed and no extra window
        // remains.
        assertEquals(before, windows(hybrid).size());

        exec(bridge, hybrid, "pb_openBills", "stale-token", "B0000800", "0", "1", "");
        // The activity is built from the Intent that nextStarted returns within 5000 ms.
        BillsActivityV4 bills = Robolectric.buildActivity(BillsActivityV4.class, AppStart.nextStarted(hybrid, 5000)).setup().get();
        // The dialog appears asynchronously after setup, so the looper is idled for up to 10000
        // ms; assertTrue fails if it never shows.
        assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PADialog, 10000));
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertEquals("客官冷落我太久了，只能重新开始了", ((TextView) restart.findViewById(R.id.paf_text_content)).getText().toString());
        // The positive button must finish the bills activity, which isFinishing confirms.
        restart.findViewById(R.id.paf_btn_positive).performClick();
        assertTrue(bills.isFinishing());
    }

    private static void exec(PluginBoardBridge bridge, PafHybridframeActivity hybrid, String action, Object... args) throws Exception {
        bridge.execPluginCallback(hybrid, "PluginBoard", new JSONArray().put(action).put(new JSONArray(java.util.Arrays.asList(args))),
                new PluginCallback("cb", null) {
                    @Override
                    public void success(String message) {
                    }
                });
        // Idling after every call lets work the bridge posts to the main thread run before the
        // caller asserts.
        AppStart.idleUntil(() -> false, 300);
    }

    private static java.util.List<View> windows(PafHybridframeActivity hybrid) {
        // Shadow.extract gives the ShadowWindowManagerImpl, whose getViews lists the views added
        // so far; the selector is read at index before.
        return ((ShadowWindowManagerImpl) Shadow.extract(hybrid.getWindowManager())).getViews();
    }

    private static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Each child is the WebView itself, a group searched recursively, or skipped; the
            // first match in child order wins.
            WebView w = v instanceof WebView ? (WebView) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
            if (w != null) {
                return w;
            }
        }
        // Returns null when no WebView exists under the group, in which case shadowOf at the
        // caller fails.
        return null;
    }
}
