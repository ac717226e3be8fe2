/*
 * Checks that a system IM message reaches the message tab and leads onward. A hospital-account
 * payload is injected through LocalImServer and shown as one row with the hospital's name. Its
 * click opens that hospital's message list, and from there the hospital page. payload builds the
 * JSON body the app parses for such messages, and the test waits on the UI after each step because
 * delivery and loading happen asynchronously.
 */
package com.hk515.patient.message;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.im.pushMessage.HospitalMessageListActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.netease.nimlib.sdk.LocalImServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /** The IM payload a system account sends: {"type":1,"data":{...}} as CustomAttachParser reads it. */
    static String payload(String fromId, String fromName, int messageType, String text, JSONObject remark) throws Exception {
        // fromUserType, chatType and contentType are fixed for every payload; only sender, message
        // type, text and remark vary. A null remark becomes an empty string; otherwise the remark
        // object is nested as a JSON string, not as an object.
        JSONObject d = new JSONObject().put("fromUserId", fromId).put("fromUserName", fromName).put("fromUserType", 3)
                .put("chatType", 2).put("messageType", messageType).put("contentType", 1).put("text", text)
                .put("remark", remark == null ? "" : remark.toString());
        // The outer object carries type 1 and wraps the data object, the shape the comment above
        // names.
        return new JSONObject().put("type", 1).put("data", d).toString();
    }

    @Test
    public void hospitalMessageShowsInMessageTabAndOpensItsListAndHospital() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.login(main, "13800006001");
        // Switches to the message tab before any message arrives, so the list checked below is the
        // one on screen.
        main.findViewById(R.id.nr).performClick();

        JSONObject remark = new JSONObject().put("title", "挂号成功").put("content", "您已预约王建国医生").put("type", 1)
                .put("detailid", "AO1").put("cityId", "2157");
        // Delivers the payload as if received from the hospital_1001 account, with message type
        // 202 and the remark built above.
        LocalImServer.get().receive("hospital_1001", payload("1001", "深圳市人民医院", 202, "挂号成功", remark));
        ListView rows = main.findViewById(R.id.uc);
        // The count check follows on its own line, so a timeout shows as a failed assertion rather
        // than being ignored.
        AppStart.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000);
        assertEquals(1, rows.getAdapter().getCount());
        // Gives the ListView a size and lays it out so it creates child views; without this
        // getChildAt(0) would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("深圳市人民医院", ((TextView) rows.getChildAt(0).findViewById(R.id.zw)).getText().toString());

        // Passing the laid-out child fires the list's item listener for position 0.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = AppStart.nextStarted(main, 2000);
        assertNotNull(next);
        assertEquals(HospitalMessageListActivity.class.getName(), next.getComponent().getClassName());
        HospitalMessageListActivity list = Robolectric.buildActivity(HospitalMessageListActivity.class, next).setup().get();
        ListView messages = list.findViewById(R.id.gb);
        assertEquals(1, messages.getAdapter().getCount());
        // The g9 view turning visible is taken as the sign that the list screen finished loading.
        assertTrue(AppStart.idleUntil(() -> list.findViewById(R.id.g9).getVisibility() == android.view.View.VISIBLE, 5000));

        // pulling for older messages when there are none leaves the shown message on screen
        list.onRefresh(SwipyRefreshLayoutDirection.TOP);
        assertEquals("没有更多历史数据了", ShadowToast.getTextOfLatestToast());
        assertTrue(messages.isShown());

        // the title bar's function opens the hospital's page, with its hospital
        list.findViewById(R.id.sr).performClick();
        // The hospital page is built from the Intent that the title-bar click started, so it
        // receives the hospital chosen from the message.
        HospitalHomeActivity home = Robolectric.buildActivity(HospitalHomeActivity.class, AppStart.nextStarted(list, 2000)).setup().get();
        TextView hospital = home.findViewById(R.id.a6e);
        assertTrue(AppStart.idleUntil(() -> "深圳市人民医院".equals(hospital.getText().toString()), 10000));
    }
}
