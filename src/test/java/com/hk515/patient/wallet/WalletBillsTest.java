/*
 * Runs the wallet bill screens under Robolectric against the WalletServer test server. A bill is
 * added for the token obtained through the plug-in bridge, and pb_openBills starts
 * BillsActivityV4. From there one test follows the bill into its detail, its refund detail and the
 * web tool. The other goes through the category filter, a pull-to-refresh and a rotation. Each
 * screen is built from the intent its predecessor started, and the detail is reopened after each
 * server change so it shows the bill's state at that moment.
 */
package com.hk515.patient.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.valvabex.cordova.PluginCallback;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.pluginboard.vehicle.PluginBoardBridge;
import com.valvabex.spileboard.R;
import com.valvabex.standin.WalletServer;
import com.valvabex.zhifu.wallet.activity.modules.bill.BillRefundDetailActivity;
import com.valvabex.zhifu.wallet.activity.modules.bill.NewBillDetailActivity;
import com.valvabex.zhifu.wallet.activity.modules.home.BillsActivityV4;
import com.valvabex.zhifu.wallet.activity.modules.webtool.WebWltActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletBillsTest {

    /**
     * The plug-in's pb_openBills lists the user's bill as unpaid; its detail shows it unpaid,
     * then paid once the bill is paid; a refund brings a refund row (refund detail) and the voucher
     * opens in the wallet web tool with a web token.
     */
    @Test
    public void billsListDetailRefundAndWebTool() throws Exception {
        Wallet.start("13900000103");
        PafHybridframeActivity hybrid = Wallet.openFrame("13900000103");
        PluginBoardBridge bridge = (PluginBoardBridge) hybrid.pluginHandler;
        // pb_getAccessToken runs synchronously; its JSON reply carries the token that addBill and
        // pb_openBills both take, so the bill belongs to this user.
        String token = new JSONObject(bridge.execPluginSync(hybrid, "PluginBoard", call("pb_getAccessToken", "0", false, ""))).getString("token");
        // The amount 5000 is in hundredths: the later refund of 2000 shows as 20.00元, so 100 units
        // make one yuan.
        String billId = WalletServer.addBill(token, "挂号费", 5000);
        // The callback does nothing; the test reads the intent the plug-in started instead of its
        // reply.
        bridge.execPluginCallback(hybrid, "PluginBoard", call("pb_openBills", token, "B0000800", "0", "1", ""), new PluginCallback("cb1", null) {
            @Override
            public void success(String message) {
            }
        });
        BillsActivityV4 bills = Robolectric.buildActivity(BillsActivityV4.class, AppStart.nextStarted(hybrid, 5000)).setup().get();
        RecyclerView list = bills.findViewById(R.id.bills_list_current);
        assertTrue(AppStart.idleUntil(() -> list.getChildCount() > 0, 10000));
        View row = list.getChildAt(0);
        assertEquals("挂号费", text(row, R.id.transactioninfo_listitem_textview_traget_name));
        assertTrue(row.findViewById(R.id.transactioninfo_listitem_textview_traget_name).isShown());
        // The category grid stays hidden until the title is tapped.
        assertFalse(bills.findViewById(R.id.billpage_type_grid_parent).isShown()); // the filter opens from the title only
        assertEquals("待支付", text(row, R.id.transactioninfo_listitem_textview_status));

        // Each call to detail taps the row and builds a new detail screen, so each check sees the
        // state after the server change just above it.
        assertEquals("待支付", text(detail(bills, row), R.id.billdetail_result_text));
        assertTrue(WalletServer.markPaid(billId));
        assertEquals("交易成功", text(detail(bills, row), R.id.billdetail_result_text));

        // A partial refund of 2000 out of the 5000 bill, which must still show as refunded.
        assertTrue(WalletServer.refund(billId, 2000));
        NewBillDetailActivity detail = detail(bills, row);
        assertEquals("已退款", text(detail, R.id.billdetail_result_text));
        ((View) detail.findViewById(R.id.billdetail_refund_name).getParent()).performClick();
        Activity refund = open(detail, BillRefundDetailActivity.class);
        assertEquals("20.00元", text(refund, R.id.refund_detail_amount));
        assertEquals("商户退款", text(refund, R.id.refund_detail_item_name));

        ((View) detail.findViewById(R.id.billdetail_jump_name).getParent()).performClick();
        WebView web = open(detail, WebWltActivity.class).findViewById(R.id.webview);
        assertTrue(AppStart.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        // The loaded URL must carry the bill id followed by a wltToken parameter; on failure the
        // message shows the URL.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("billId=" + billId + "&wltToken="));
    }

    /**
     * The bill list's title filter: a category (退款) lists that category (the only bill is unpaid, so
     * none); a pull on that empty list refreshes it and springs back; a rotation keeps one list.
     */
    @Test
    public void billsCategoryRefreshAndRotation() throws Exception {
        Wallet.start("13900000113");
        PafHybridframeActivity hybrid = Wallet.openFrame("13900000113");
        PluginBoardBridge bridge = (PluginBoardBridge) hybrid.pluginHandler;
        String token = new JSONObject(bridge.execPluginSync(hybrid, "PluginBoard", call("pb_getAccessToken", "0", false, ""))).getString("token");
        WalletServer.addBill(token, "挂号费", 5000);
        bridge.execPluginCallback(hybrid, "PluginBoard", call("pb_openBills", token, "B0000800", "0", "1", ""), new PluginCallback("cb1", null) {
            @Override
            public void success(String message) {
            }
        });
        ActivityController<BillsActivityV4> screen = Robolectric.buildActivity(BillsActivityV4.class, AppStart.nextStarted(hybrid, 5000)).setup();
        BillsActivityV4 bills = screen.get();
        RecyclerView list = bills.findViewById(R.id.bills_list_current);
        assertTrue(AppStart.idleUntil(() -> list.getChildCount() > 0, 10000));
        bills.findViewById(R.id.billpage_type_layout).performClick();
        assertTrue(AppStart.idleUntil(() -> bills.findViewById(R.id.billpage_type_grid_parent).isShown(), 5000));
        GridView categories = bills.findViewById(R.id.billpage_type_grid_category);
        // Position 1 in the grid picks the 退款 category, whose title the next line checks.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        assertEquals("退款", text(bills, R.id.billpage_title));
        assertTrue(AppStart.idleUntil(() -> bills.findViewById(R.id.transactioninfo_layout_empty_icon).isShown(), 10000));

        // Four events make a drag at x 100: down at y 10, moves to 200 and 700, up at 700. They
        // are dispatched to the list's parent, which sees a pull of 700 - 10 = 690 pixels.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            bills.findViewById(R.id.bills_list_parent).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        // The list must first slide down, then return to 0 once the refresh ends.
        assertTrue(AppStart.idleUntil(() -> list.getTranslationY() > 0, 1000));
        assertTrue("the refresh never ends", AppStart.idleUntil(() -> list.getTranslationY() == 0, 10000));

        // recreate rebuilds the activity as a rotation would; exactly one fragment must remain,
        // not a restored one beside a new one.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    /** Taps the bill row and waits until the detail page shows the bill the server sent. */
    private static NewBillDetailActivity detail(Activity bills, View row) throws Exception {
        row.findViewById(R.id.bills_hyk_listitem_content_ll).performClick();
        NewBillDetailActivity d = open(bills, NewBillDetailActivity.class);
        // Polls until the detail's result view can be found.
        assertTrue(AppStart.idleUntil(() -> d.findViewById(R.id.billdetail_result_text) != null, 10000));
        return d;
    }

    /**
     * Takes the next intent started by from, asserts that it targets type, then builds that
     * activity through setup.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent i = AppStart.nextStarted(from, 5000);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static String text(Object in, int id) {
        // Accepts either a View or an Activity; String.valueOf turns a null text into the word
        // null instead of throwing.
        return String.valueOf(((TextView) (in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id))).getText());
    }

    private static JSONArray call(String action, Object... args) {
        // Builds the bridge's argument array: the action name, then a nested array of the
        // arguments in the order given.
        return new JSONArray().put(action).put(new JSONArray(java.util.Arrays.asList(args)));
    }
}
