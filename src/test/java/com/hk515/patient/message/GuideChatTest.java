/*
 * Drives the guided-triage flow end to end under Robolectric. A logged-in user taps the home
 * entry, and the form refuses an empty question with a toast. A filled form opens the guide chat,
 * and LocalImServer is polled until both typed fields have arrived as two messages to a doctor
 * account. Each screen is built by hand from the Intent that AppStart.nextStarted reports, so the
 * steps must run in this order. Ending the chat through its confirm dialog disables input, after
 * which the home entry opens a fresh form again.
 */
package com.hk515.patient.message;

import android.content.Intent;
import android.widget.EditText;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.im.chat.GuideChatActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.register.guide.StartGuideActivity;
import com.netease.nimlib.sdk.LocalImServer;

import com.hk515.patient.activity.im.base.Conversation;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideChatTest {

    @Test
    public void guideFromHomeSendsTheQuestionToAGuideDoctor() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800006011", "赵导诊");
        // Waits for the IM account to be set so the later message query runs against a logged-in
        // session; this wait's result is not asserted.
        AppStart.idleUntil(() -> LocalImServer.get().getAccount() != null, 5000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppStart.idleUntil(() -> main.findViewById(R.id.a4a) != null, 10000));
        main.findViewById(R.id.a4a).performClick(); // 智能导诊
        Intent form = AppStart.nextStarted(main, 5000);
        assertEquals(StartGuideActivity.class.getName(), form.getComponent().getClassName());

        StartGuideActivity start = Robolectric.buildActivity(StartGuideActivity.class, form).setup().get();
        start.findViewById(R.id.sr).performClick();
        // The first submit has both fields empty, so the form answers with this toast asking for a
        // question description.
        assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());
        ((EditText) start.findViewById(R.id.l0)).setText("发烧挂什么科");
        ((EditText) start.findViewById(R.id.l4)).setText("孩子发烧两天，38度5");
        start.findViewById(R.id.sr).performClick();
        Intent chat = AppStart.nextStarted(start, 5000);
        assertEquals(GuideChatActivity.class.getName(), chat.getComponent().getClassName());

        GuideChatActivity guide = Robolectric.buildActivity(GuideChatActivity.class, chat).setup().get();
        // The chat's peer id comes from the Conversation extra the form put on the Intent; the
        // doctor_ prefix shows the guide was routed to a doctor account.
        String accid = ((Conversation) chat.getSerializableExtra("EXTRA_DATA")).getOppositeChatId();
        assertTrue(accid.startsWith("doctor_"));
        // One-slot array so the anonymous callback can hand its list out of the lambda, which may
        // only capture effectively final locals.
        List<IMMessage>[] sent = new List[1];
        // Reissues the query on each poll because the callback may arrive later. Polling stops
        // once exactly two messages exist, the title and the description; on timeout the lines
        // below fail on a null list or a missing index.
        AppStart.idleUntil(() -> {
            // An empty P2P message to the peer serves as the query anchor, asking for up to ten
            // messages in the old direction.
            LocalImServer.get().queryMessageListEx(MessageBuilder.createEmptyMessage(accid, SessionTypeEnum.P2P, 0),
                    QueryDirectionEnum.QUERY_OLD, 10, true).setCallback(new RequestCallback<List<IMMessage>>() {
                        public void onSuccess(List<IMMessage> r) { sent[0] = r; }
                        public void onFailed(int code) { }
                        public void onException(Throwable e) { }
                    });
            return sent[0] != null && sent[0].size() == 2;
        }, 5000);
        // Order matters: the title is expected first in the returned list and the description
        // second.
        assertTrue(sent[0].get(0).getAttachment().toJson(true).contains("发烧挂什么科"));
        assertTrue(sent[0].get(1).getAttachment().toJson(true).contains("孩子发烧两天"));

        // end the guide: the server closes the dialog, so the next 智能导诊 opens a new form
        guide.findViewById(R.id.sr).performClick();
        // Clicks R.id.tn in the latest dialog, the confirm button of the end-guide prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.tn).performClick();
        assertTrue(AppStart.idleUntil(() -> !guide.isInputEnabled(), 5000));
        main.findViewById(R.id.a4a).performClick();
        assertEquals(StartGuideActivity.class.getName(), AppStart.nextStarted(main, 5000).getComponent().getClassName());
    }
}
