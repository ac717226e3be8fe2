/*
 * Drives the XMPP chat path end to end against a real XMPP server that is started once for the
 * class. A logged-in patient's XmppService connects and authenticates, while a separate Smack
 * connection plays the doctor. loginAndDoctor builds that pair, reply sends a doctor message in
 * the JSON body shape the tests read back, and rows unwraps the chat list's adapter. One test
 * checks that an incoming doctor message is stored and raises one notification. The other sends
 * from ChatActivity through the free-consultation prompt, shows the reply and then rereads the
 * stored history.
 */
package com.hk515.patient.v1;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.db.ChatMessageManager;
import com.hk515.entity.ChatMessageInfo;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.mine.ChatActivity;
import com.hk515.patient.v2.ImServiceTest;
import com.hk515.util.UserManager;
import com.hk515.xmpp.XmppConnectionManager;
import com.hk515.xmpp.XmppService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.hk515.patient.v2.ImServiceTest.DOMAIN;
import static com.hk515.patient.v2.ImServiceTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The oldest version's XMPP chat (XmppService, ChatActivity) against Debian's prosody (stubs/xmpp/prosody.sh). */
@RunWith(RobolectricTestRunner.class)
public class XmppChatTest {
    /**
     * Reuses ImServiceTest's server start, so the server is up before any test's service tries to
     * log in.
     */
    @BeforeClass
    public static void startXmppServer() throws Exception {
        ImServiceTest.startXmppServer();
    }

    @AfterClass
    public static void stopXmppServer() {
        ImServiceTest.stopXmppServer();
    }

    /** A logged-in user whose XmppService has logged in; a doctor on the same server, its received bodies in got. */
    static XMPPTCPConnection loginAndDoctor(BaseApplication app, String phone, String doctorId, List<String> got) throws Exception {
        AppStart.loggedIn(phone, "李四");
        // The patient's XMPP account is named after the numeric user ID and uses the IM token as
        // its password, the account that XmppService is then waited on to authenticate.
        register(String.valueOf(UserManager.getInstance().getUserInfo().getUserID()),
                LoginManager.getInstance().getUserInfo().getImToken());
        if (XmppConnectionManager.getInstance(app).getConnection().isConnected()) {
            XmppConnectionManager.getInstance(app).getConnection().disconnect(); // the process's connection of an earlier test
        }
        // create followed by startCommand(0, 1) runs the service as a first start with start id 1.
        // The login then completes asynchronously, hence the wait on isAuthenticated with a 10000
        // limit.
        Robolectric.buildService(XmppService.class, new Intent(app, XmppService.class)).create().startCommand(0, 1);
        assertTrue(AppStart.idleUntil(() -> XmppConnectionManager.getInstance(app).getConnection().isAuthenticated(), 10000));
        // The doctor's password is "pw" followed by its id, so doctor 2002 logs in with pw2002.
        register(doctorId, "pw" + doctorId);
        // Connects to host im.DOMAIN on port 5222 with service name DOMAIN, so the doctor's
        // account lives on the same domain as the patient's.
        XMPPTCPConnection doctor = new XMPPTCPConnection(new ConnectionConfiguration("im." + DOMAIN, 5222, DOMAIN));
        doctor.connect();
        doctor.login(doctorId, "pw" + doctorId, "doc");
        // The filter passes only Message packets with a non-null body, so presence packets and
        // bodiless messages never reach got. Bodies are appended in arrival order.
        doctor.addPacketListener(p -> got.add(((Message) p).getBody()), p -> p instanceof Message && ((Message) p).getBody() != null);
        return doctor;
    }

    static void reply(XMPPTCPConnection doctor, long doctorId, String text) throws Exception {
        // Addressed to the patient's numeric user ID at DOMAIN, the account registered in
        // loginAndDoctor.
        Message m = new Message(UserManager.getInstance().getUserInfo().getUserID() + "@" + DOMAIN, Message.Type.chat);
        // The body is a JSON object carrying the sender id and name, ContentType 1, the text and a
        // send time. The tests later check only its Content.
        m.setBody(new JSONObject().put("SendUserID", doctorId).put("SendUserName", "王建国").put("ContentType", 1)
                .put("Content", text).put("SendTime", "2024-05-06 10:00:00").toString());
        doctor.sendPacket(m);
    }

    static Adapter rows(ListView list) {
        // The list's adapter is cast to HeaderViewListAdapter and unwrapped, so counts and
        // positions cover only the message rows and not any header or footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void serviceLogsInThenStoresAndNotifiesADoctorsMessage() throws Exception {
        BaseApplication app = AppStart.start();
        XMPPTCPConnection doctor = loginAndDoctor(app, "13800007401", "2002", new java.util.ArrayList<>());
        reply(doctor, 2002, "请按时服药");
        long uid = UserManager.getInstance().getUserInfo().getUserID();
        ChatMessageManager store = ChatMessageManager.getInstance(app);
        // Storing happens off the test thread, so the test waits until the store returns something
        // for this user and doctor 2002, then checks the first row's content.
        assertTrue(AppStart.idleUntil(() -> !store.queryMessages(uid, 2002, 0, 20).isEmpty(), 5000));
        assertEquals("请按时服药", store.queryMessages(uid, 2002, 0, 20).get(0).getContent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected for the single doctor message.
        assertTrue(AppStart.idleUntil(() -> shadowOf(nm).size() == 1, 5000));
        doctor.disconnect();
    }

    @Test
    public void chatSendsToTheDoctorAfterUsingAFreeConsultThenShowsTheReplyAndHistory() throws Exception {
        BaseApplication app = AppStart.start();
        List<String> got = new java.util.ArrayList<>();
        XMPPTCPConnection doctor = loginAndDoctor(app, "13800007402", "2001", got);
        Intent intent = new Intent(app, ChatActivity.class).putExtra("doctorID", 2001L).putExtra("doctorName", "王建国");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("王建国", ((TextView) chat.findViewById(R.id.topMenuTitle)).getText().toString());
        // Waits until the top-right button gets text, which is filled in after an asynchronous
        // load.
        AppStart.idleUntil(() -> ((TextView) chat.findViewById(R.id.btnTopMore)).getText().length() > 0, 5000);

        // no service order: the free consultation is offered first, and the text goes once it is used
        ((EditText) chat.findViewById(R.id.et_input)).setText("最近血压偏高怎么办");
        chat.findViewById(R.id.btn_send).performClick();
        // getLatestDialog returns the most recently shown dialog, here the free-consultation
        // prompt raised by the send click.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您还有3次免费咨询机会，是否使用一次向医生提问？", shadowOf(prompt).getMessage().toString());
        // Accepting uses up one free consultation, and only after that does the typed text go out,
        // so got is waited on rather than checked at once.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.idleUntil(() -> !got.isEmpty(), 10000));
        // The doctor receives a JSON body whose Content field carries the typed text.
        assertEquals("最近血压偏高怎么办", new JSONObject(got.get(0)).getString("Content"));

        reply(doctor, 2001, "少盐饮食，按时复查");
        ListView list = chat.findViewById(R.id.lv);
        // Two rows are expected: the patient's question at position 0 and the doctor's reply at
        // position 1.
        assertTrue(AppStart.idleUntil(() -> rows(list).getCount() == 2, 5000));
        TextView shown = rows(list).getView(1, null, list).findViewById(R.id.txt_content);
        assertEquals("少盐饮食，按时复查", shown.getText().toString());

        // the chat opened again shows the stored history
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // A fresh ChatActivity built from the same Intent is checked with no wait, so both
        // messages must already be there when setup ends.
        ListView history = again.findViewById(R.id.lv);
        assertEquals(2, rows(history).getCount());
        assertEquals("最近血压偏高怎么办", ((ChatMessageInfo) rows(history).getItem(0)).getContent());
        doctor.disconnect();
    }
}
