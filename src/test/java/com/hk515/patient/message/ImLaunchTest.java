/*
 * Checks IM login across a relaunch and a logout. After a normal login, the test logs out only the
 * IM session and queues a doctor message, then calls AppStart.start again as a new launch. The
 * saved user is expected back on the IM server, launchFlags is expected to reach LOGINED, and the
 * waiting message is expected to become the user's one conversation. Logging out from the main
 * screen must then clear the IM account, the app login and the push alias.
 */
package com.hk515.patient.message;

import android.app.Dialog;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.im.base.ConversationStore;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.netease.nimlib.sdk.LocalImServer;
import com.netease.nimlib.sdk.StatusCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImLaunchTest {

    @Test
    public void launchLogsTheSavedUserIntoImAndLogoutTakesItOffline() throws Exception {
        AppStart.start();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.login(first, "13800006004");
        // Read before the relaunch so the later checks compare against this user's ids.
        String userId = LoginManager.getInstance().getUserInfo().getUserID();
        String accid = LoginManager.getInstance().getUserInfo().getAccid();

        // the app's process ends (its IM connection with it); a doctor's message waits on the IM server
        LocalImServer.get().logout();
        JSONObject d = new JSONObject().put("fromUserId", "2002").put("fromUserName", "李医生").put("messageType", 1).put("text", "复诊时间到了");
        // Received while nobody is logged in to IM, so the message can reach the app only after
        // the relaunch logs in again.
        LocalImServer.get().receive("doctor_2002", new JSONObject().put("type", 1).put("data", d).toString());

        // a new launch: the SDK starts logged out, BaseApplication's steps log the saved user in again and the message arrives
        AppStart.start();
        assertEquals(accid, LocalImServer.get().getAccount());
        // launchFlags is compared with StatusCode values, first LOGINED here and UNLOGIN after
        // logout.
        AppStart.idleUntil(() -> BaseApplication.launchFlags == StatusCode.LOGINED.getValue(), 2000);
        assertEquals(StatusCode.LOGINED.getValue(), BaseApplication.launchFlags);
        // Exactly one conversation is expected, holding the waiting message's text.
        AppStart.idleUntil(() -> ConversationStore.getConversations(userId).size() == 1, 2000);
        assertEquals("复诊时间到了", ConversationStore.getConversations(userId).get(0).getContent());

        // log out from the "mine" tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nu).performClick();
        // A never-true condition makes this a 200 ms idle, letting the tab switch settle before
        // the next click.
        AppStart.idleUntil(() -> false, 200);
        main.findViewById(R.id.a9f).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tn).performClick(); // "确定"
        AppStart.idleUntil(() -> BaseApplication.launchFlags == StatusCode.UNLOGIN.getValue(), 2000);
        assertNull(LocalImServer.get().getAccount());
        assertFalse(LoginManager.getInstance().isLogin());
        // An empty alias shows the push alias was cleared along with the logout.
        assertTrue(cn.jpush.android.api.JPushInterface.getAlias().isEmpty());
    }
}
