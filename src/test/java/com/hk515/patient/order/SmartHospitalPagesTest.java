/*
 * Three checks of smart-hospital screens. The first walks the Mine entries: without a treatment
 * card the queue entry asks for one in a dialog, a card is then bound through Orders.call, and the
 * queue, inspection and deposit entries open their H5 pages. A JS bridge pay call on the deposit
 * page starts PayServiceActivity with its price, and the hospital page's service grid opens the
 * take-number and inspection pages. The other tests check that the alarm's notification has a
 * small icon and that a family member with a document survives Intent parceling. page and web are
 * helpers that open an entry and find the WebView it loads into.
 */
package com.hk515.patient.order;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.entity.CertificateInfo;
import com.hk515.entity.FamilyInfo;
import com.hk515.jsbridge.JsBridge;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.activity.user.treatmentCard.AddCardActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.register.takeNum.TakeNumWebViewActivity;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.smart_hospital.AlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartHospitalPagesTest {

    /** Queue, inspection and inpatient deposit pages from Mine (a card first), take-number and inspection from the hospital's services. */
    @Test
    public void queueInspectionDepositAndTakeNumberPages() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800005401", "周九");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nu).performClick();
        // The af9 entry is clicked before any card exists, so a dialog asking to bind a hospital
        // card is expected.
        main.findViewById(R.id.af9).performClick(); // no card yet
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        // The dialog's texts are gathered from its whole view tree, so the prompt is matched
        // wherever it sits.
        assertTrue(Orders.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先绑定医院就诊卡?"));
        ShadowDialog.getLatestDialog().dismiss();
        // Binds a card at hospital 1001 through the API helper, so that the same af9 entry now
        // opens its page instead of the prompt.
        Orders.call(main, (h, c) -> h.bindTreatmentCard(c), "ofPatientRelationId", "", "hospitalId", "1001", "cardTypeId", "1",
                "cardTypeName", "院内就诊卡", "cardNum", "66005401");

        // page clicks the entry, checks the opened class and returns the URL loaded once the
        // screen is built.
        assertTrue(page(main, R.id.af9, PayWebViewActivity.class).contains("page/wd-queue-info.html"));
        assertTrue(page(main, R.id.afb, PayWebViewActivity.class).contains("page/wd-examine-check.html"));
        // The deposit entry does not go through page: its URL is read from the url extra, and the
        // built screen is kept for the bridge call.
        main.findViewById(R.id.afc).performClick();
        Intent deposit = AppStart.nextStarted(main, 5000);
        assertTrue(deposit.getStringExtra("url").contains("page/wd-hosp-pay.html"));
        PayWebViewActivity pay = Robolectric.buildActivity(PayWebViewActivity.class, deposit).setup().get();
        // Sends a bridge URL as the page's script would. The msg value is itself a JSON string,
        // hence the double escaping: one layer for Java and one for the nested JSON.
        JsBridge.dispatch(web(pay), "HKJSBridge://HKBridgeFun:4/hkJSCallToPayWithData?{\"msg\":\"{\\\"orderId\\\":\\\"Z1\\\",\\\"orderType\\\":5,"
                + "\\\"orderPrice\\\":1000,\\\"hospitalId\\\":\\\"1001\\\"}\"}");
        Intent payIntent = AppStart.nextStarted(pay, 5000);
        assertEquals(PayServiceActivity.class.getName(), payIntent.getComponent().getClassName());
        // The orderPrice of 1000 from the bridge payload must reach PayInfo unchanged; the 0 delta
        // makes this an exact comparison.
        assertEquals(1000, ((PayInfo) payIntent.getSerializableExtra(PayServiceActivity.payInfoKey)).getPrice(), 0);

        // Clicks the row in list v1 whose text matches the hospital name, opening that hospital's
        // home page.
        Orders.clickRow((ListView) main.findViewById(R.id.v1), "深圳市人民医院");
        HospitalHomeActivity home = Robolectric.buildActivity(HospitalHomeActivity.class, AppStart.nextStarted(main, 5000)).setup().get();
        // Grid cells are matched by label; 取号 is the take-number service.
        Orders.clickRow((GridView) home.findViewById(R.id.a6i), "取号");
        Intent take = AppStart.nextStarted(home, 10000);
        assertEquals(TakeNumWebViewActivity.class.getName(), take.getComponent().getClassName());
        TakeNumWebViewActivity takeNum = Robolectric.buildActivity(TakeNumWebViewActivity.class, take).setup().get();
        // The hospitalId=1001 query shows that the hospital id passed through from the hospital
        // page.
        assertTrue(shadowOf(web(takeNum)).getLastLoadedUrl().contains("page/take-numlist.html?hospitalId=1001"));
        // The add-card bridge call carries hospital 1001, which AddCardActivity is expected to
        // receive as HOSPITAL_ID.
        JsBridge.dispatch(web(takeNum), "HKJSBridge://HKBridgeFun:5/hkJSCallToAddMedicalCard?{\"msg\":\"{\\\"hospitalId\\\":\\\"1001\\\"}\"}");
        Intent addCard = AppStart.nextStarted(takeNum, 5000);
        // Class name and extra are joined in one string so a mismatch shows both.
        assertEquals(AddCardActivity.class.getName() + " 1001", addCard.getComponent().getClassName() + " " + addCard.getStringExtra("HOSPITAL_ID"));
        // home is reused for the next grid tap, since the take-number screen was only built, never
        // closed.
        Orders.clickRow((GridView) home.findViewById(R.id.a6i), "检验检查");
        Intent check = AppStart.nextStarted(home, 10000);
        assertEquals(H5WebViewAcitivty.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getStringExtra("url").contains("page/wd-examine-check.html?hospitalId=1001"));
    }

    /** The appointment alarm posts its notification with a small icon, which the platform requires. */
    @Test
    public void alarmNotificationHasSmallIcon() throws Exception {
        AppStart.start();
        // Building the screen through setup is expected to post the notification, which is read
        // back under id 0.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        NotificationManager notes = (NotificationManager) alarm.getSystemService(Context.NOTIFICATION_SERVICE);
        // An icon value of 0 means no small icon was set.
        assertTrue(shadowOf(notes).getNotification(0).icon != 0);
    }

    /** A family member with a kind of identity document goes to another screen as a serializable extra. */
    @Test
    public void familyWithDocumentKindPassesAsExtra() {
        FamilyInfo family = new FamilyInfo();
        // Adding a CertificateInfo makes the nested document part of the object graph that must
        // serialize.
        family.getList().add(new CertificateInfo());
        Parcel parcel = Parcel.obtain();
        // Writing the Intent to a Parcel forces the Serializable extra to actually be serialized,
        // which putExtra alone does not; any non-serializable field in the graph would throw here.
        new Intent().putExtra("FamilyCardListInfo", new ArrayList<>(Collections.singletonList(family))).writeToParcel(parcel, 0);
        // Rewinds the parcel so the Intent is read back from its start.
        parcel.setDataPosition(0);
        // Reading back a one-member list proves the list survived the round trip.
        assertEquals(1, ((ArrayList<?>) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("FamilyCardListInfo")).size());
        parcel.recycle();
    }

    /** Clicks a Mine entry and returns the URL the opened page loads. */
    private static String page(MainActivity main, int id, Class<? extends Activity> type) throws Exception {
        // Each call consumes one started activity, so calls must come in the order of the clicks.
        main.findViewById(id).performClick();
        Intent open = AppStart.nextStarted(main, 10000);
        assertEquals(type.getName(), open.getComponent().getClassName());
        // Builds the opened activity from its Intent and returns its WebView's last loaded URL;
        // the activity itself is not kept.
        return shadowOf(web(Robolectric.buildActivity(type, open).setup().get())).getLastLoadedUrl();
    }

    private static WebView web(Activity page) {
        // Finds the WebView inside the activity's decor view through Orders.find.
        return (WebView) Orders.find(page.getWindow().getDecorView(), WebView.class, false);
    }
}
