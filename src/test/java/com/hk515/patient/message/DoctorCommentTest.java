/*
 * Buys a paid consultation with user 2001 through the app's payment-sign request and ends it with
 * a doctor message. It then follows the end notice's link into the rating form and its checks, and
 * finally opens the doctor's comment list. buyConsultation runs on a throwaway doctor page; the
 * page built after it is the one whose view i opens the chat. Each refusal of the form is reported
 * by a toast, and the newly written comment must be the first DoctorComment on a fresh doctor
 * page's comment list.
 */
package com.hk515.patient.message;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.im.chat.DoctorCommentActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.service.DoctorCommentListActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.view.uiView.TextViewFixTouchConsume;
import com.hk515.patient.entity.DoctorComment;
import com.netease.nimlib.sdk.LocalImServer;
import com.hk515.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DoctorCommentTest {

    /** A paid one-off consultation with doctor 2001, bought through the app's own pay-sign request and paid by the test. */
    private static void buyConsultation(DoctorHomePageActivity a) throws Exception {
        // orderType 5 and the doctor id go to queryPaymentSign. Only onSuccessWithData keeps
        // anything: the orderId from the data object.
        HashMap<String, Object> p = new HashMap<>();
        p.put("orderType", 5);
        p.put("doctorId", "2001");
        String[] order = new String[1];
        HttpManager.getInstance(a).queryPaymentSign(new RequestConfig().setActivity(a).setParams(p).setCallback(new JsonCallback() {
            public void onSuccessWithData(JSONObject d, JSONObject raw, String m) { order[0] = d.optString("orderId"); }
            public void onSuccess(JSONObject d, String m) { }
            public void onError(String m) { }
        }));
        // Waits up to 10 s for the order id, which StandInServer.markPaid must then accept by
        // returning true.
        AppStart.idleUntil(() -> order[0] != null, 10000);
        assertTrue(StandInServer.markPaid(order[0]));
    }

    @Test
    public void rateTheDoctorFromTheEndedConsultation() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800006021", "孙评价");
        Intent open = new Intent().putExtra("DoctorId", "2001").putExtra("Doctor_Type", 1)
                .setClassName("com.hk515.patient", DoctorHomePageActivity.class.getName());
        // This first page only lends its activity to the request. The page built next is created
        // after the order is paid.
        buyConsultation(Robolectric.buildActivity(DoctorHomePageActivity.class, open).setup().get());
        DoctorHomePageActivity doctor = Robolectric.buildActivity(DoctorHomePageActivity.class, open).setup().get();
        AppStart.idleUntil(() -> doctor.findViewById(R.id.i) != null, 10000);
        doctor.findViewById(R.id.i).performClick(); // 单次咨询: in service, so the chat opens
        DoctorChatActivity chat = Robolectric.buildActivity(DoctorChatActivity.class, AppStart.nextStarted(doctor, 5000)).setup().windowFocusChanged(true).get();
        assertTrue(AppStart.idleUntil(chat::isInputEnabled, 5000));

        // the doctor ends the consultation: the chat shows the end notice with its "评价本次服务" link
        JSONObject end = new JSONObject().put("fromUserId", "2001").put("fromUserName", "王建国").put("fromUserType", 1).put("chatType", 1)
                .put("messageType", 1).put("contentType", 4).put("text", "医生已结束本次咨询")
                .put("remark", new JSONObject().put("didEndService", true).put("notificationType", 202).toString());
        LocalImServer.get().receive("doctor_2001", new JSONObject().put("type", 1).put("data", end).toString());
        assertTrue(AppStart.idleUntil(() -> !chat.isInputEnabled(), 5000));
        ListView rows = chat.findViewById(R.id.fg);
        // The last row's e2 text view carries the notice's link as a URLSpan. Calling its URL
        // listener with that URL plays a tap on the link.
        TextViewFixTouchConsume notice = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.e2);
        URLSpan link = ((Spanned) notice.getText()).getSpans(0, notice.length(), URLSpan.class)[0];
        notice.getmUrlClickListener().onUrlClick(notice, link.getURL());
        Intent rate = AppStart.nextStarted(chat, 5000);
        assertEquals(DoctorCommentActivity.class.getName(), rate.getComponent().getClassName());

        DoctorCommentActivity comment = Robolectric.buildActivity(DoctorCommentActivity.class, rate).setup().get();
        // The condition is never true, so this waits out the full 1.5 s.
        AppStart.idleUntil(() -> false, 1500); // the doctor's details load
        RatingBar service = comment.findViewById(R.id.j3);
        assertTrue(service.isShown() && service.getHeight() > 0); // the form stays shown once the status view is hidden
        // Sending is validated step by step. With no service rating the first click is refused by
        // a toast; with both ratings set but no text the next click is refused by another. Only
        // then is the form sent, and the screen finishes with a success toast.
        comment.findViewById(R.id.sr).performClick();
        assertEquals("请给医生的服务态度评分", ShadowToast.getTextOfLatestToast());
        service.setRating(5);
        ((RatingBar) comment.findViewById(R.id.j5)).setRating(4);
        comment.findViewById(R.id.sr).performClick();
        assertEquals("请输入对医生的评价", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.j8)).setText("王医生解答很耐心");
        comment.findViewById(R.id.sr).performClick();
        assertTrue(AppStart.idleUntil(comment::isFinishing, 10000));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // the doctor's comment list shows it first
        DoctorHomePageActivity again = Robolectric.buildActivity(DoctorHomePageActivity.class, open).setup().get();
        AppStart.idleUntil(() -> false, 1500);
        // kb opens the comment list from a fresh doctor page built after the rating was sent.
        again.findViewById(R.id.kb).performClick();
        DoctorCommentListActivity comments = Robolectric.buildActivity(DoctorCommentListActivity.class, AppStart.nextStarted(again, 5000)).setup().get();
        ListView cl = comments.findViewById(R.id.iy);
        assertTrue(AppStart.idleUntil(() -> cl.getAdapter() != null && cl.getAdapter().getCount() > 1, 10000));
        DoctorComment first = null;
        // The loop stops at the first adapter item that is a DoctorComment and skips any other
        // rows; first stays null if there is none.
        for (int i = 0; i < cl.getAdapter().getCount() && first == null; i++) {
            Object o = cl.getAdapter().getItem(i);
            first = o instanceof DoctorComment ? (DoctorComment) o : null;
        }
        assertNotNull(first);
        assertEquals("王医生解答很耐心", first.getCommentContent());
        // A fresh rating screen built from the same intent is handed to AppStart.backCloses.
        AppStart.backCloses(Robolectric.buildActivity(DoctorCommentActivity.class, rate).setup().get());
    }
}
