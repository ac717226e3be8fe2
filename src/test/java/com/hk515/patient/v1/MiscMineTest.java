/*
 * Robolectric tests for the older 我的 pages: choosing an extra slot for a doctor, the detail of a
 * bought consultation with its score and complaint, the complaint form, and the 我的 hub with its
 * tabs. Each test builds activities through Robolectric, waits on asynchronous server replies with
 * AppStart.idleUntil and reads the intent an activity started with AppStart.nextStarted.
 * boughtConsultation prepares a logged-in account holding a paid consultation with doctor 2001 and
 * returns the intent the order pages open with. find walks a view tree depth first to reach
 * widgets inside dialogs.
 */
package com.hk515.patient.v1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.visit.common.VisitSearchActivity;
import com.hk515.patient.mine.ChoiceTimeActivity;
import com.hk515.patient.mine.ComplaitDoctorActivity;
import com.hk515.patient.mine.MineMainActivity;
import com.hk515.patient.mine.OrderDetailActivity;
import com.hk515.standin.StandInServer;
import com.hk515.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiscMineTest {

    /** Choosing a time: the doctor's extra slots show by month; 选择 on one hands it back. */
    @Test
    public void chosenSlotIsHandedBack() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800007201", "李四");
        // deletePosition 3 is not used to pick a slot; it must come back unchanged in the result
        // intent, as checked at the end.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChoiceTimeActivity.class)
                .putExtra("doctorID", 2001L).putExtra("doctorName", "王建国").putExtra("deletePosition", 3);
        ChoiceTimeActivity choose = Robolectric.buildActivity(ChoiceTimeActivity.class, open).setup().get();
        GridView grid = choose.findViewById(R.id.sgv);
        // More than two items are awaited so that the grid holds at least a month header and a
        // slot after it.
        assertTrue(AppStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2, 10000));
        // Position 0 is expected to be a month header whose text has the form year 年 month 月.
        String month = ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txt_month)).getText().toString();
        assertTrue(month, month.matches("\\d{4}年\\d{2}月"));
        // Position getNumColumns() is the first cell of the second row: with 3 columns, position 3
        // is read, which the test expects to be the first slot after the header row.
        int columns = grid.getNumColumns();
        View slot = grid.getAdapter().getView(columns, null, grid);
        String time = ((TextView) slot.findViewById(R.id.txt_time)).getText().toString();
        // The pattern accepts only Monday, Wednesday or Friday morning slots.
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} 周[一三五] 上午"));
        // The 选择 button must finish the page with RESULT_OK and put the slot's own text in
        // timeString.
        slot.findViewById(R.id.btn_choice).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(time, shadowOf(choose).getResultIntent().getStringExtra("timeString"));
        assertEquals(3, shadowOf(choose).getResultIntent().getIntExtra("deletePosition", 0));
    }

    /** Order detail of a bought consultation: doctor and order from the server; a score, once given, shows on the button; 投诉 opens the complaint page for the order. */
    @Test
    public void orderShownAndScored() throws Exception {
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, boughtConsultation("13800007202")).setup().get();
        TextView name = order.findViewById(R.id.txt_name);
        // The doctor's name is used as the sign that the server reply has been applied before the
        // price is read.
        assertTrue(AppStart.idleUntil(() -> "王建国".equals(name.getText().toString()), 10000));
        assertEquals("30.0元", ((TextView) order.findViewById(R.id.txt_servicePrice)).getText().toString());
        Button grade = order.findViewById(R.id.btn_grade);
        grade.performClick();
        // getLatestDialog returns the score dialog the click just opened.
        Dialog score = ShadowDialog.getLatestDialog();
        ((RatingBar) find(score.getWindow().getDecorView(), RatingBar.class)).setRating(4);
        // The first Button found in the dialog is taken as the one that submits the score.
        find(score.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(AppStart.idleUntil(() -> "已评分：4分".equals(grade.getText().toString()), 10000));
        // Once scored, the button is no longer clickable, so a second score can't be started from
        // it.
        assertTrue(!grade.isClickable());

        order.findViewById(R.id.btn_complaint).performClick();
        // The complaint page must receive the doctor of this order, 2001.
        Intent complain = AppStart.nextStarted(order, 5000);
        assertEquals(ComplaitDoctorActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals(2001L, complain.getLongExtra("doctorID", 0));
    }

    /** Complaint: empty text is refused with the hint; a written one is counted down, sent and the page closes. */
    @Test
    public void complaintSent() throws Exception {
        // The complaint page is opened with the same intent as the order detail, for a separate
        // account.
        ComplaitDoctorActivity page = Robolectric.buildActivity(ComplaitDoctorActivity.class, boughtConsultation("13800007203")).setup().get();
        // btnTopMore sends; with no content it only shows the hint toast.
        page.findViewById(R.id.btnTopMore).performClick();
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_content)).setText("回复太慢");
        // The button counts characters left: 回复太慢 is 4 characters and 296 remain, so the limit is
        // 300.
        assertEquals("296", ((Button) page.findViewById(R.id.btn_word)).getText().toString());
        page.findViewById(R.id.btnTopMore).performClick();
        // Sending is asynchronous; the page finishes only after the reply, and the success toast
        // follows.
        assertTrue(AppStart.idleUntil(page::isFinishing, 10000));
        assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());
    }

    /** The old 我的 page: logged out it offers 登录; logged in, 消息 lists the account's messages and 已订服务 its bought services, whose row opens the order. */
    @Test
    public void minePageShowsMessagesAndOrders() throws Exception {
        AppStart.start();
        // No login precedes this build, so the page shows its logged-out panel.
        MineMainActivity loggedOut = Robolectric.buildActivity(MineMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.rl_noLogin).getVisibility());
        loggedOut.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), AppStart.nextStarted(loggedOut, 5000).getComponent().getClassName());

        // The returned intent is not needed; the call only leaves account 13800007204 logged in
        // with one paid order.
        boughtConsultation("13800007204");
        // One message is posted for the account, so the 消息 list must end with exactly one row.
        StandInServer.postMessage("13800007204", 1, "就诊提醒", "明天上午9点门诊");
        MineMainActivity mine = Robolectric.buildActivity(MineMainActivity.class).setup().get();
        assertEquals(View.GONE, mine.findViewById(R.id.rl_noLogin).getVisibility());
        ViewGroup tabs = mine.findViewById(R.id.vp);
        // Child 1 of the pager is the message list and child 0 the order list; the tests depend on
        // this order.
        ListView messages = (ListView) tabs.getChildAt(1);
        assertTrue(AppStart.idleUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1, 10000));
        assertEquals("就诊提醒", ((TextView) messages.getAdapter().getView(0, null, messages).findViewById(android.R.id.text1)).getText().toString());

        mine.findViewById(R.id.btn_ordered).performClick();
        ListView orders = (ListView) tabs.getChildAt(0);
        // isShown confirms that 已订服务 switched the visible page, not only that the list loaded.
        assertTrue(AppStart.idleUntil(() -> orders.isShown() && orders.getAdapter() != null && orders.getAdapter().getCount() == 1, 10000));
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("王建国 图文咨询", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        orders.performItemClick(row, 0, 0);
        Intent detail = AppStart.nextStarted(mine, 5000);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // serviceType 2 matches the consultation that boughtConsultation paid for.
        assertEquals(2, detail.getIntExtra("serviceType", 0));
    }

    /** The old 我的 page, logged in and then recreated (a turn of the screen), holds one 消息 and one 已订服务 page. */
    @Test
    public void minePageRecreatedHoldsOneOfEachTab() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800007206", "周九");
        ActivityController<MineMainActivity> mine = Robolectric.buildActivity(MineMainActivity.class).setup();
        // Recreation rebuilds the activity; the pager must still hold exactly two pages, not a
        // second pair added on top.
        mine.recreate();
        assertEquals(2, ((ViewGroup) mine.get().findViewById(R.id.vp)).getChildCount());
    }

    /** The old 我的 page kills the process on a leaked SQLite object (StrictMode): after a search and a login it opens, and a collection finds nothing left open. */
    @Test
    public void minePageAfterSearchFindsNoLeakedDatabase() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        searchAndLeave(main);
        AppStart.login(main, "13800007205");
        MineMainActivity mine = Robolectric.buildActivity(MineMainActivity.class).setup().get();
        // Three rounds of collection and finalization give any object left unclosed a chance to be
        // finalized while the 我的 page is open.
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
        // The logged-in state is checked only after the collections, so the page must have come
        // through them.
        assertEquals(View.GONE, mine.findViewById(R.id.rl_noLogin).getVisibility());
    }

    /** A hospital search whose screen is then closed; nothing here keeps hold of it. */
    private static void searchAndLeave(MainActivity main) throws Exception {
        main.findViewById(R.id.a7y).findViewById(R.id.a7z).performClick();
        // The intent the main page started is handed to a new controller, so the search page opens
        // as the app would start it.
        ActivityController<VisitSearchActivity> search = Robolectric.buildActivity(VisitSearchActivity.class, AppStart.nextStarted(main, 5000)).setup();
        EditText box = search.get().findViewById(R.id.rm);
        box.setText("儿童");
        // IME_ACTION_SEARCH submits the typed keyword as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.get().findViewById(R.id.gb);
        assertTrue(AppStart.idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 10000));
        // The whole lifecycle down to destroy is run so the search screen is gone before the
        // login.
        search.pause().stop().destroy();
    }

    /** A logged-in account that bought and paid a consultation with doctor 2001; the intent its order pages open with. */
    static Intent boughtConsultation(String phone) throws Exception {
        // Each call starts the app and logs the given phone in, so callers need no setup of their
        // own.
        AppStart.start();
        AppStart.loggedIn(phone, "周九");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MiscHospitalTest.call sends queryPaymentSign with orderType 5 and doctorId 2001; the
        // order id is read from data.orderId in the reply.
        String order = MiscHospitalTest.call(main, (h, c) -> h.queryPaymentSign(c), "orderType", 5, "doctorId", "2001")
                .getJSONObject("data").getString("orderId");
        // markPaid must report success for the new order, or the order pages would have nothing
        // paid to show.
        assertTrue(StandInServer.markPaid(order));
        return new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("patientUserID", UserManager.getInstance().getUserInfo().getUserID())
                .putExtra("doctorID", 2001L).putExtra("serviceType", 2);
    }

    /**
     * Pre-order depth-first search: root itself is returned if it is of the type, else the first
     * match among its children in order, else null; the loop's instanceof test makes leaf views
     * return null at once.
     */
    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), type);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
