/*
 * Runs ImService against a real XMPP server that is started as a child process for the class.
 * startXmppServer launches the server script and waits until its client port accepts connections.
 * register adds accounts through the same script, and start runs the service and waits for its
 * login task on ImService's executor. The test shows that login fails until the patient's chat id
 * is registered with the IM token as password. It then checks that a doctor's message arrives as a
 * local broadcast and that a reply sent on ImService's connection reaches the doctor.
 */
package com.hk515.patient.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.hk515.patient.AppStart;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.im.ImService;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ImService against a real XMPP server: Debian's prosody, run by stubs/xmpp/prosody.sh. */
@RunWith(RobolectricTestRunner.class)
public class ImServiceTest {
    public static final String DOMAIN = "patient-app.example";
    /**
     * When this JDK property is set, the JDK resolves host names from that file, which is how
     * im.DOMAIN resolves for the socket probe and the connections. The same path is handed to the
     * script.
     */
    static final String HOSTS = System.getProperty("jdk.net.hosts.file");
    /**
     * Held so that stopXmppServer can destroy the same process that was started.
     */
    static Process prosody;

    @BeforeClass
    public static void startXmppServer() throws Exception {
        // inheritIO sends the server's output to the test's own console.
        prosody = new ProcessBuilder("bash", "stubs/xmpp/prosody.sh", HOSTS, "run").inheritIO().start();
        // Makes up to 100 connect attempts 100 ms apart, about 10 seconds in all. It returns at
        // the first successful TCP connect, and after the last failure it simply carries on.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket(InetAddress.getByName("im." + DOMAIN), 5222)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopXmppServer() {
        prosody.destroy();
    }

    public static void register(String user, String password) throws Exception {
        // waitFor blocks until the script exits, and any nonzero exit code fails the calling test.
        assertEquals(0, new ProcessBuilder("bash", "stubs/xmpp/prosody.sh", HOSTS, "register", user, DOMAIN, password)
                .inheritIO().start().waitFor());
    }

    /** Starts ImService as a caller would (an Intent naming it) and waits for its login task. */
    static void start(BaseApplication app) throws Exception {
        Robolectric.buildService(ImService.class, new Intent(app, ImService.class)).create().startCommand(0, 1);
        // An empty task is submitted and waited on, so start returns only once the executor
        // reaches it, after the login task queued before it if the executor runs tasks one at a
        // time in order.
        ImService.executor.submit(() -> { }).get();
    }

    @Test
    public void logsInWithTheImAccountThenReceivesAndSendsAChat() throws Exception {
        BaseApplication app = AppStart.start();
        AppStart.login(Robolectric.buildActivity(MainActivity.class).setup().get(), "13800007101");
        UserInfo user = LoginManager.getInstance().getUserInfo();

        // the IM server has no account for the user yet: the login fails
        start(app);
        // isLoggedIn is a static flag on the service, read right after start returns.
        assertFalse(ImService.isLoggedIn);

        register(user.getPatientChatId(), user.getImToken());
        start(app);
        assertTrue(ImService.isLoggedIn);

        // a doctor on the same server
        register("doctor_2002", "pw2002");
        XMPPTCPConnection doctor = new XMPPTCPConnection(new ConnectionConfiguration("im." + DOMAIN, 5222, DOMAIN));
        doctor.connect();
        doctor.login("doctor_2002", "pw2002", "test");
        String[] got = new String[2];
        doctor.addPacketListener(p -> got[1] = ((Message) p).getBody(), p -> p instanceof Message && ((Message) p).getBody() != null);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            // Records the broadcast as from, then ": ", then body. The sender comes out as the
            // doctor's full address including its test resource.
            public void onReceive(Context c, Intent i) { got[0] = i.getStringExtra("from") + ": " + i.getStringExtra("body"); }
        }, new IntentFilter("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED"));

        Message toPatient = new Message(user.getPatientChatId() + "@" + DOMAIN, Message.Type.chat);
        toPatient.setBody("复诊时间到了");
        doctor.sendPacket(toPatient);
        // Delivery happens on other threads, hence the wait before comparing.
        AppStart.idleUntil(() -> got[0] != null, 5000);
        assertEquals("doctor_2002@" + DOMAIN + "/test: 复诊时间到了", got[0]);

        // Sends from the service's own connection, so the reply comes from the patient's account.
        // The chat is created with no message listener.
        ChatManager.getInstanceFor(ImService.connection).createChat("doctor_2002@" + DOMAIN, null).sendMessage("好的，谢谢");
        AppStart.idleUntil(() -> got[1] != null, 5000);
        assertEquals("好的，谢谢", got[1]);
        doctor.disconnect();
    }
}
