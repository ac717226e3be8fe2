/*
 * Follows a paid doctor consultation through the Mine tab. An order is created through Orders.call
 * and marked paid with StandInServer. The my-doctors served page then opens a chat from its row.
 * The paid-service history shows the row unrated; rating it through DoctorCommentActivity reveals
 * the delete control, and deleting leaves one row. Results between the hand-built screens are
 * delivered with receiveResult, so the history only refreshes after the comment screen finishes.
 * Finally the service-orders entry opens ServiceOrderWebViewActivity, whose WebView must load the
 * service order index page.
 */
package com.hk515.patient.order;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.common.h5.ServiceOrderWebViewActivity;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.im.chat.DoctorCommentActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.doctor.service.MyDoctorActivity;
import com.hk515.patient.activity.visit.doctor.service.ServicePayedHistoryActivity;
import com.hk515.patient.common.view.uiView.IndicatorViewPager;
import com.hk515.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceHistoryTest {

    /** Mine -> my services: a paid consult, rated from its row, then deleted; my service orders opens its H5 page. */
    @Test
    public void paidServiceRatedDeletedAndOrderPage() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800005301", "孙八");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // queryPaymentSign is called with orderType 5 and doctorId 2001, and the new order's id is
        // read from the JSON reply.
        String order = Orders.call(main, (h, c) -> h.queryPaymentSign(c), "orderType", 5, "doctorId", "2001").getString("orderId");
        // markPaid must report success before any list is read, or the paid-service lists below
        // have nothing to show.
        assertTrue(StandInServer.markPaid(order));
        main.findViewById(R.id.nu).performClick();
        main.findViewById(R.id.a99).performClick(); // my doctors, served page: the row opens the chat
        MyDoctorActivity myDoctors = Robolectric.buildActivity(MyDoctorActivity.class, AppStart.nextStarted(main, 5000)).setup().get();
        ((IndicatorViewPager) myDoctors.findViewById(R.id.sa)).setCurrentPager(1);
        ListView served = myDoctors.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.v0);
        // Waits for more than two rows because row 1 is used next; the wait's result itself is not
        // asserted.
        AppStart.idleUntil(() -> served.getAdapter() != null && served.getAdapter().getCount() > 2, 10000);
        // getView builds row 1 detached from the list. Clicking its vz child, not the row, is what
        // starts the chat.
        served.getAdapter().getView(1, null, served).findViewById(R.id.vz).performClick();
        assertEquals(DoctorChatActivity.class.getName(), AppStart.nextStarted(myDoctors, 5000).getComponent().getClassName());
        // Back on the Mine tab, a9c opens the paid-service history, whose Intent is taken from
        // main's started activities.
        main.findViewById(R.id.a9c).performClick();
        ServicePayedHistoryActivity history = Robolectric.buildActivity(ServicePayedHistoryActivity.class, AppStart.nextStarted(main, 5000)).setup().get();
        ListView list = history.findViewById(R.id.gb);
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
        View row = list.getAdapter().getView(1, null, list);
        // Doctor name and the value read from a1p are joined with a space so one comparison covers
        // both.
        assertEquals("王建国 30", text(row, R.id.w2) + " " + text(row, R.id.a1p));
        // The ye control stays hidden while the service is unrated; it appears only after rating,
        // as checked further down.
        assertEquals(View.GONE, row.findViewById(R.id.ye).getVisibility());

        row.findViewById(R.id.yf).performClick();
        // The rating screen is started for a result, so it is taken from the for-result queue,
        // which keeps its Intent for the reply below.
        ShadowActivity.IntentForResult rate = shadowOf(history).getNextStartedActivityForResult();
        DoctorCommentActivity comment = Robolectric.buildActivity(DoctorCommentActivity.class, rate.intent).setup().get();
        ((RatingBar) comment.findViewById(R.id.j3)).setRating(5);
        ((RatingBar) comment.findViewById(R.id.j5)).setRating(4);
        ((EditText) comment.findViewById(R.id.j8)).setText("回复及时，解释清楚");
        comment.findViewById(R.id.sr).performClick();
        // Submitting posts the comment, and the screen finishes once the reply is in; waiting on
        // isFinishing makes the result code read below the final one.
        AppStart.idleUntil(() -> comment.isFinishing(), 10000);
        // Robolectric does not route results between hand-built activities, so the history is
        // handed the comment screen's result code directly; this is what lets it refresh.
        shadowOf(history).receiveResult(rate.intent, shadowOf(comment).getResultCode(), null);
        // A fresh getView reads the updated item, since the earlier row view is not rebound.
        View rated = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, rated.findViewById(R.id.ye).getVisibility());

        rated.findViewById(R.id.ye).performClick();
        // Confirms the delete dialog; the list is then awaited until it drops to one row.
        ShadowDialog.getLatestDialog().findViewById(R.id.tn).performClick();
        AppStart.idleUntil(() -> list.getAdapter().getCount() == 1, 10000);
        assertEquals(1, list.getAdapter().getCount());

        main.findViewById(R.id.a9d).performClick();
        Intent page = AppStart.nextStarted(main, 5000);
        ServiceOrderWebViewActivity orders = Robolectric.buildActivity(ServiceOrderWebViewActivity.class, page).setup().get();
        // Locates the page's WebView by its class within the decor view tree.
        WebView web = (WebView) Orders.find(orders.getWindow().getDecorView(), WebView.class, false);
        // The loaded URL doubles as the assertion message, so a failure prints what was actually
        // loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("page/my-service-order-index.html"));
    }

    /**
     * Reads a TextView's text by id from a row view; a missing id gives a NullPointerException and
     * a non-TextView a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
