/*
 * Follows a patient's chat with user 2001 through several steps. It opens the chat from the
 * messages tab, sends text and a picture, and receives replies. It then reopens the chat with its
 * stored history, switches conversation through a new intent, and checks that the screen closes
 * without a conversation or a login. Doctor messages are injected through LocalImServer.receive,
 * using envelopes from doctorSays. Rows of the chat list (fg) are looked up by text. The list ends
 * with an unbound-doctor notice that is shown but not stored, so assertRows expects one row more
 * than the stored messages.
 */
package com.hk515.patient.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.im.base.Conversation;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.netease.nimlib.sdk.LocalImServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorChatTest {

    /**
     * Wraps the text in a type 1 envelope whose data names user 2001 and sets contentType 1. The
     * rating test's end notice uses the same structure with contentType 4.
     */
    private static String doctorSays(String text) throws Exception {
        JSONObject d = new JSONObject().put("fromUserId", "2001").put("fromUserName", "王建国").put("fromUserType", 1)
                .put("chatType", 1).put("messageType", 1).put("contentType", 1).put("text", text);
        return new JSONObject().put("type", 1).put("data", d).toString();
    }

    private static ListView list(DoctorChatActivity chat) {
        return chat.findViewById(R.id.fg);
    }

    /**
     * Scans the adapter on every call and returns the first row whose text content equals the
     * given text, or null if none does.
     */
    private static ChatMessage find(DoctorChatActivity chat, String text) {
        for (int i = 0; i < list(chat).getAdapter().getCount(); i++) {
            ChatMessage m = (ChatMessage) list(chat).getAdapter().getItem(i);
            if (text.equals(m.getTextContent())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void sendAndReceiveTextWithDoctorKeepsHistory() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.login(main, "13800006002");
        main.findViewById(R.id.nr).performClick();
        LocalImServer.get().receive("doctor_2001", doctorSays("您好，请描述一下病情"));
        ListView rows = main.findViewById(R.id.uc);
        AppStart.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000);
        rows.performItemClick(null, 0, 0);
        Intent open = AppStart.nextStarted(main, 2000);
        assertEquals(DoctorChatActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<DoctorChatActivity> c = Robolectric.buildActivity(DoctorChatActivity.class, open).setup().windowFocusChanged(true);
        DoctorChatActivity chat = c.get();
        // sending is allowed once the server says the patient may consult (free consultations left);
        // not bound to the doctor yet, so the screen adds its notice after the doctor's message
        assertTrue(AppStart.idleUntil(chat::isInputEnabled, 5000));
        assertRows(chat, "您好，请描述一下病情");
        ((EditText) chat.findViewById(R.id.fj)).setText("头痛三天了");
        chat.findViewById(R.id.fk).performClick();
        assertTrue(AppStart.idleUntil(() -> find(chat, "头痛三天了") != null && find(chat, "头痛三天了").getSendState() == 0, 5000));
        // the updated conversation reaches the messages tab inside the app, and no system-wide broadcast carries it
        assertTrue(AppStart.idleUntil(() -> "头痛三天了".equals(((Conversation) rows.getAdapter().getItem(0)).getContent()), 2000));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "ACTION_PATIENT_XMPP_CHAT_MESSAGE_SENDED".equals(i.getAction())));
        // a picture from the gallery: compressed, uploaded to the server, then sent
        chat.findViewById(R.id.fo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wh).performClick();
        // ImageIO writes a 40x30 black PNG into the cache directory, and the gallery result points
        // at it as a file URI.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // One-element arrays let the lambda and the anonymous callback store results that the test
        // reads afterwards, since captured locals cannot be reassigned.
        ChatMessage[] picture = new ChatMessage[1];
        // The newest row must be a picture (content type 3) with send state 0 before the IM
        // history is queried.
        assertTrue(AppStart.idleUntil(() -> (picture[0] = (ChatMessage) list(chat).getAdapter().getItem(list(chat).getAdapter().getCount() - 1))
                .getMessageContentType() == 3 && picture[0].getSendState() == 0, 8000));
        List<IMMessage>[] sent = new List[1];
        // An empty message in session doctor_2001 anchors the query, which asks LocalImServer for
        // up to 10 older messages.
        LocalImServer.get().queryMessageListEx(MessageBuilder.createEmptyMessage("doctor_2001", SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_OLD, 10, true).setCallback(new com.netease.nimlib.sdk.RequestCallback<List<IMMessage>>() {
                    public void onSuccess(List<IMMessage> r) { sent[0] = r; }
                    public void onFailed(int code) { }
                    public void onException(Throwable e) { }
                });
        // the IM history of the session: the doctor's message, then ours, the picture with the server's address
        assertEquals(3, sent[0].size());
        assertTrue(sent[0].get(1).getAttachment().toJson(true).contains("头痛三天了"));
        assertTrue(picture[0].getMaxPictureUrl().contains("/image/upload-"));
        // The URL is matched with each slash written as \/, the form it takes inside the
        // attachment's JSON.
        assertTrue(sent[0].get(2).getAttachment().toJson(true).contains(picture[0].getMaxPictureUrl().replace("/", "\\/")));

        LocalImServer.get().receive("doctor_2001", doctorSays("建议来院检查"));
        assertTrue(AppStart.idleUntil(() -> find(chat, "建议来院检查") != null, 5000));
        // The first screen is destroyed and a new one is built from the same intent, so the rows
        // checked next can only come from stored history.
        c.pause().stop().destroy();

        // the history is kept: opening the chat again shows all four, then the notice
        ActivityController<DoctorChatActivity> a = Robolectric.buildActivity(DoctorChatActivity.class, open).setup().windowFocusChanged(true);
        DoctorChatActivity again = a.get();
        assertTrue(AppStart.idleUntil(again::isInputEnabled, 5000));
        // A null entry skips the text check for the picture row; that row's content type 3 is
        // checked next.
        assertRows(again, "您好，请描述一下病情", "头痛三天了", null, "建议来院检查");
        assertEquals(3, ((ChatMessage) list(again).getAdapter().getItem(2)).getMessageContentType());
        // a new chat reaching the open screen shows that conversation, not the one it opened with
        Conversation other = ((Conversation) open.getSerializableExtra("EXTRA_DATA")).clone();
        other.setName("李医生");
        a.newIntent(new Intent(open).putExtra("EXTRA_DATA", other));
        assertEquals("李医生", ((TextView) again.findViewById(R.id.ck).findViewById(R.id.sp)).getText().toString());

        // opened without a conversation, the chat closes as it opens
        assertTrue(Robolectric.buildActivity(DoctorChatActivity.class, new Intent()).setup().get().isFinishing());

        // logged out, the chat closes as it opens
        LoginManager.getInstance().logout();
        assertTrue(Robolectric.buildActivity(DoctorChatActivity.class, open).setup().get().isFinishing());
    }

    /** The stored messages in order (null: not text), then the unbound notice, which is not stored. */
    private static void assertRows(DoctorChatActivity chat, String... texts) {
        // Each call expects one row more than the texts passed in. For example, four texts expect
        // five rows, with the notice at index 4 having content type 4 and a fixed opening text.
        assertEquals(texts.length + 1, list(chat).getAdapter().getCount());
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                assertEquals(texts[i], ((ChatMessage) list(chat).getAdapter().getItem(i)).getTextContent());
            }
        }
        ChatMessage notice = (ChatMessage) list(chat).getAdapter().getItem(texts.length);
        assertEquals(4, notice.getMessageContentType());
        assertTrue(notice.getTextContent().startsWith("您还不是该医生的患者"));
    }
}
