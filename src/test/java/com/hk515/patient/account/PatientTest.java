/*
 * Robolectric tests of the patient list: real-name verification of the account, then adding,
 * editing and deleting patients through PatientManagerActivity and its add and update screens.
 * fillAdult and rows hold the form filling and the row count used by both tests. Results of
 * finished screens reach the manager by hand through receiveResult, or through an onRefresh call,
 * because activities built one by one are not linked.
 */
package com.hk515.patient.account;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.activity.user.patientInfo.PatientManagerActivity;
import com.hk515.patient.activity.user.patientInfo.UpdatePatientInfoActivity;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.hk515.patient.account.AccountSteps.next;
import static com.hk515.patient.account.AccountSteps.text;
import static com.hk515.patient.account.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatientTest {

    /** Fills the adult form (name, ID card) of the screen's first page and saves it. */
    private static void fillAdult(android.app.Activity a, String name, String idCard) throws Exception {
        // fillAdult waits until e6's right text reads 身份证, meaning the form is set for an ID card.
        // Its idleUntil result is not asserted, so a timeout only shows later as a wrong toast or
        // a save that never finishes.
        AppStart.idleUntil(() -> "身份证".equals(((com.hk515.patient.common.view.uiView.MineOptionBar) a.findViewById(R.id.e6)).getRightText()), 8000);
        ((EditText) a.findViewById(R.id.e1)).setText(name);
        ((EditText) a.findViewById(R.id.e9)).setText(idCard);
        a.findViewById(R.id.u5).performClick();
    }

    private static int rows(ListView list) {
        // The adapter counts headers and footers too, so both are taken off; with one header, one
        // footer and two patients, getCount is 4 and this gives 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void realNameThenAddEditDeletePatients() throws Exception {
        AppStart.start();
        AccountSteps.loggedIn("13900000301");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nu).performClick();
        main.findViewById(R.id.a97).performClick();
        // not verified yet: the main account's own form opens first
        AddPatientInfoActivity self = next(main, AddPatientInfoActivity.class);
        // With name and ID card both empty, the name message must come first.
        fillAdult(self, "", "");
        assertEquals("真实姓名不能为空", toast());
        fillAdult(self, "张三丰", "110101199003074477");
        // Verification is read from LoginManager's user info and polled until it is set.
        assertTrue(AppStart.idleUntil(() -> LoginManager.getInstance().getUserInfo().isRealNameAuth(), 8000));
        AccountSteps.dialogClick(R.id.tn);
        PatientManagerActivity manager = next(self, PatientManagerActivity.class);
        ListView list = manager.findViewById(R.id.gb);
        // After verification the account holder alone is listed, as one row.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && rows(list) == 1, 8000));

        AccountSteps.function(manager);
        AddPatientInfoActivity add = next(manager, AddPatientInfoActivity.class);
        fillAdult(add, "李四", "110101198505121232");
        assertTrue(AppStart.idleUntil(add::isFinishing, 8000));
        // onRefresh is called directly with TOP, standing in for a pull from the top.
        manager.onRefresh(SwipyRefreshLayoutDirection.TOP);
        assertTrue(AppStart.idleUntil(() -> rows(list) == 2, 8000));
        TextView countText = manager.findViewById(R.id.u0);
        // Two patients listed and 3 more allowed make 5 in all.
        assertEquals("您还可以添加3位就诊人", text(countText));

        // edit the second patient's name
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        // The position is getHeaderViewsCount()+1: after the headers, index 0 is the verified
        // holder and 1 is 李四.
        android.content.Intent editIntent = AppStart.nextStarted(manager, 8000);
        UpdatePatientInfoActivity edit = Robolectric.buildActivity(UpdatePatientInfoActivity.class, editIntent).setup().get();
        assertTrue(AppStart.idleUntil(() -> edit.findViewById(R.id.e1) != null, 8000));
        assertEquals("李四", text((TextView) edit.findViewById(R.id.e1)));
        ((EditText) edit.findViewById(R.id.e1)).setText("李四光");
        edit.findViewById(R.id.u5).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing, 8000));
        // The result is delivered by hand as RESULT_OK with no data, because the manager is not
        // linked to the edit screen built here.
        shadowOf(manager).receiveResult(editIntent, android.app.Activity.RESULT_OK, null);
        // getChildAt(2) is a laid-out child, not an adapter position; the name is masked, so 李四光
        // shows as 李*光.
        assertTrue(AppStart.idleUntil(() -> "李*光".equals(text((TextView) list.getChildAt(2).findViewById(R.id.a07))), 8000));

        // delete it (long press, confirm)
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0);
        AccountSteps.dialogClick(R.id.tn);
        // Removing 李四光 leaves the holder alone, so the count falls back to 1.
        assertTrue(AppStart.idleUntil(() -> rows(list) == 1, 8000));
        assertEquals("就诊人删除成功", toast());
    }

    /** A patient added from the manager's 添加 is listed when the add screen returns, without a pull to refresh. */
    @Test
    public void addedPatientListedOnReturn() throws Exception {
        AppStart.start();
        AccountSteps.verified("13900000302", "张三丰", "110101199003074418");
        PatientManagerActivity manager = Robolectric.buildActivity(PatientManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.gb);
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && rows(list) == 1, 8000));
        AccountSteps.function(manager);
        // The start is polled because the click may open the screen later; peek leaves it queued
        // for the get on the next line.
        assertTrue(AppStart.idleUntil(() -> shadowOf(manager).peekNextStartedActivityForResult() != null, 8000));
        ShadowActivity.IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
        // Android hands a finished screen's result back only when it was started for one (request code 0 or more)
        assertTrue(started.requestCode >= 0);
        AddPatientInfoActivity add = Robolectric.buildActivity(AddPatientInfoActivity.class, started.intent).setup().get();
        fillAdult(add, "李四", "110101198505121259");
        assertTrue(AppStart.idleUntil(add::isFinishing, 8000));
        // The add screen's own result code and data are passed on, so the list has to reach 2 rows
        // without any onRefresh call.
        shadowOf(manager).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(AppStart.idleUntil(() -> rows(list) == 2, 8000));
    }
}
