/*
 * Checks settings screens end to end: adding a patient, adding and deleting a treatment card, and
 * the child-card choice. It also covers treatment logs in the dossier, the dossier's department
 * picker and form, complaints, the about page and the registration record tabs. Most form tests
 * first try to confirm with required input missing and expect a toast, then complete the input and
 * go on. What was saved is read back through a newly built page, a request or StandInServer, so
 * each check covers the round trip. Tests that log in each use a different phone number, so no two
 * tests share an account.
 */
package com.hk515.patient.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.entity.SetPatientInfo;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.request.ChangePwdRequest;
import com.hk515.patient.set.*;
import com.hk515.standin.StandInServer;
import com.hk515.util.ErrorMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The oldest version's settings screens of part A, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSetATest {

    @Test
    public void addPatientIsKeptByServer() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800150001", "张三");
        SetAddPatientActivity add = Robolectric.buildActivity(SetAddPatientActivity.class).setup().get();
        // Confirming with no name shows the empty-name toast.
        add.findViewById(R.id.btnTopMore).performClick();
        assertEquals(ErrorMessages.USER_NAME_EMPTY, ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_userNmae)).setText("李小四");
        ((TextView) add.findViewById(R.id.txt_birthDate)).setText("1990-03-07");
        ((EditText) add.findViewById(R.id.et_cardNum)).setText("110101199003071233");
        // With name, birth date and ID card filled in, confirming saves the patient, and the page
        // finishing marks success.
        add.findViewById(R.id.btnTopMore).performClick();
        assertTrue(AppStart.idleUntil(add::isFinishing, 10000));

        // getPatientList fills patients and reports through the main-looper Handler; the
        // one-element array lets the callback set a flag the wait can read.
        List<SetPatientInfo> patients = new ArrayList<>();
        boolean[] done = new boolean[1];
        ChangePwdRequest.getPatientList(add, new Handler(Looper.getMainLooper(), m -> done[0] = true), patients, 1, "");
        assertTrue(AppStart.idleUntil(() -> done[0], 10000));
        // The new patient is expected at index 1, after one entry already in the list.
        assertEquals("李小四", patients.get(1).getRealName());
        assertEquals("1990-03-07", patients.get(1).getBirthDate());
    }

    @Test
    public void treatmentCardAddedListedAndRemoved() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800150002", "张三");
        SetAddSeeDoctorActivity add = Robolectric.buildActivity(SetAddSeeDoctorActivity.class).setup().get();
        // The card form cannot be picked until a hospital is chosen.
        add.findViewById(R.id.rl_seedoctorform).performClick();
        assertEquals("请先选择医院", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rl_hospital).performClick();
        // Row 0 of the hospital picker, then row 1 of the card-form picker, set the two labels
        // that are checked below each pick.
        pick(add, 0);
        assertEquals("深圳市人民医院", ((TextView) add.findViewById(R.id.txt_hospital)).getText().toString());
        add.findViewById(R.id.rl_seedoctorform).performClick();
        pick(add, 1);
        assertEquals("深圳社保卡", ((TextView) add.findViewById(R.id.txt_seedoctorform)).getText().toString());
        ((EditText) add.findViewById(R.id.et_cd)).setText("88776655");
        add.findViewById(R.id.btnTopMore).performClick();
        assertTrue(AppStart.idleUntil(add::isFinishing, 10000));
        assertEquals(200, shadowOf(add).getResultCode());

        Intent mine = new Intent().putExtra("Is_UserId", true);
        SetSeeDoctorActivity cards = Robolectric.buildActivity(SetSeeDoctorActivity.class, mine).setup().get();
        ListView list = cards.findViewById(R.id.seedoctor_list);
        assertTrue(AppStart.idleUntil(() -> items(list) > 0, 10000));
        int row = list.getHeaderViewsCount();
        // The first data row must show the card number entered above.
        TextView number = list.getAdapter().getView(row, null, list).findViewById(R.id.see_doctor_card);
        assertEquals("88776655", number.getText().toString());
        // Tapping the row opens a dialog; its positive button deletes the card, and the list then
        // empties.
        list.performItemClick(null, row, row);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.idleUntil(() -> items(list) == 0, 10000));

        // A freshly built list page shows the deletion was kept. It waits only for an adapter,
        // because the expected count is 0 and items returns -1 until an adapter exists.
        SetSeeDoctorActivity again = Robolectric.buildActivity(SetSeeDoctorActivity.class, mine).setup().get();
        ListView list2 = again.findViewById(R.id.seedoctor_list);
        assertTrue(AppStart.idleUntil(() -> list2.getAdapter() != null, 10000));
        assertEquals(0, items(list2));
    }

    /** Rows of the list's data, without its header and footer views (-1 before it has an adapter). */
    private static int items(ListView list) {
        // ListView wraps its adapter when it has headers or footers, so getCount includes them: 5
        // entries with 1 header and 1 footer give 3 rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Opens the picker the add-card page started, takes its row and hands the result back. */
    private static void pick(SetAddSeeDoctorActivity add, int row) throws Exception {
        // The picker is built from the Intent the add page started, so that same Intent also
        // serves as the request for receiveResult.
        Intent intent = AppStart.nextStarted(add, 10000);
        SetSeeDoctorFromActivity from = Robolectric.buildActivity(SetSeeDoctorFromActivity.class, intent).setup().get();
        ListView list = from.findViewById(R.id.lv);
        // Waits until the picker has more than row data rows, then clicks that row shifted by the
        // header count.
        assertTrue(AppStart.idleUntil(() -> items(list) > row, 10000));
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        from.findViewById(R.id.btnTopMore).performClick();
        // After btnTopMore sets the picker's result, receiveResult hands that code and data to the
        // add page's result handling.
        shadowOf(add).receiveResult(intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void childCardChoiceGoesBack() throws Exception {
        AppStart.start();
        ChildrenCardActivity child = Robolectric.buildActivity(ChildrenCardActivity.class).setup().get();
        // Confirming with nothing entered asks for the child's ID number.
        child.findViewById(R.id.btnTopMore).performClick();
        assertEquals("请输入儿童身份证号码", ShadowToast.getTextOfLatestToast());
        // Choosing rl_children_no lets the page confirm with RESULT_OK; getBooleanExtra defaults
        // to true, so a missing isChildren extra would also fail the check.
        child.findViewById(R.id.rl_children_no).performClick();
        child.findViewById(R.id.btnTopMore).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        assertEquals(false, shadowOf(child).getResultIntent().getBooleanExtra("isChildren", true));
    }

    @Test
    public void treatmentLogShowsInDossier() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800150003", "张三");
        SetAddPatientLogActivity log = Robolectric.buildActivity(SetAddPatientLogActivity.class).setup().get();
        // Confirming with nothing filled in asks for the visit date and the diagnosis.
        log.findViewById(R.id.btnTopMore).performClick();
        assertEquals("请完善就诊时间和确诊疾病", ShadowToast.getTextOfLatestToast());
        ((TextView) log.findViewById(R.id.SeeDactorDate)).setText("2024-05-06");
        ((EditText) log.findViewById(R.id.hospitalName)).setText("深圳市人民医院");
        ((EditText) log.findViewById(R.id.Disease)).setText("感冒");
        log.findViewById(R.id.btnTopMore).performClick();
        assertTrue(AppStart.idleUntil(log::isFinishing, 10000));

        // The new dossier page lists the log, and its first row joins the visit date and the
        // hospital name with a space.
        SetDossierActivity dossier = Robolectric.buildActivity(SetDossierActivity.class).setup().get();
        ListView list = dossier.findViewById(R.id.setDossier_list);
        assertTrue(AppStart.idleUntil(() -> items(list) > 0, 10000));
        TextView first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.txt_value);
        assertEquals("2024-05-06 深圳市人民医院", first.getText().toString());
    }

    @Test
    public void dossierDepartmentPickedFromServerList() throws Exception {
        AppStart.start();
        // DptFlags 1 opens the department picker; its choice is expected in the hk_yy_dossier.txt
        // preferences.
        ChoiceDepartmentActivity pick = Robolectric.buildActivity(ChoiceDepartmentActivity.class,
                new Intent().putExtra("DptFlags", 1)).setup().get();
        ListView list = pick.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> items(list) > 0, 10000));
        // Confirming before any row is picked is refused with the choose-department toast.
        pick.findViewById(R.id.btnTopMore).performClick();
        assertEquals("请选择科室", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        pick.findViewById(R.id.btnTopMore).performClick();
        // Confirming after the pick finishes at once, with no wait, and stores the name; mode 0 is
        // MODE_PRIVATE.
        assertTrue(pick.isFinishing());
        assertEquals("心血管内科", pick.getSharedPreferences("hk_yy_dossier.txt", 0).getString("departmentName", ""));
    }

    @Test
    public void perfectDossierSavesRecordAndOpensIt() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800150004", "张三");
        PerfectDossierActivity form = Robolectric.buildActivity(PerfectDossierActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.txt_birthday)).setText("1980-02-03");
        ((TextView) form.findViewById(R.id.txt_city)).setText("深圳市");
        ((TextView) form.findViewById(R.id.txt_treatTime)).setText("2024-04-01");
        // With birthday, city and treatment time set but no diagnosis, confirming shows the
        // empty-diagnosis toast.
        form.findViewById(R.id.btnTopMore).performClick();
        assertEquals(ErrorMessages.EMPTY_DIAGNOSIS, ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_confirmIllness)).setText("胃炎");
        form.findViewById(R.id.btnTopMore).performClick();
        // With a diagnosis entered, confirming starts the dossier page, which is then built from
        // that Intent.
        Intent next = AppStart.nextStarted(form, 10000);
        assertEquals(SetDossierActivity.class.getName(), next.getComponent().getClassName());

        SetDossierActivity dossier = Robolectric.buildActivity(SetDossierActivity.class, next).setup().get();
        ListView list = dossier.findViewById(R.id.setDossier_list);
        assertTrue(AppStart.idleUntil(() -> items(list) > 0, 10000));
        // The first row joins the treatment time and the diagnosis with a space.
        assertEquals("2024-04-01 胃炎", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.txt_value)).getText().toString());
    }

    @Test
    public void complaintSentAndListedAgain() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800150005", "张三");
        SetComplainActivity page = Robolectric.buildActivity(SetComplainActivity.class).setup().get();
        EditText input = page.findViewById(R.id.et_input);
        // Four characters are one short of the five required; the toast is checked inside the wait
        // since it may appear later.
        input.setText("挂号太难");
        page.findViewById(R.id.rl_send).performClick();
        assertTrue(AppStart.idleUntil(() -> "反馈内容至少5个字".equals(ShadowToast.getTextOfLatestToast()), 10000));
        input.setText("挂号排队时间太长了");
        page.findViewById(R.id.rl_send).performClick();
        // A sent complaint clears the box, and StandInServer.feedback must hold its text.
        assertTrue(AppStart.idleUntil(() -> input.getText().length() == 0, 10000));
        assertTrue(StandInServer.feedback().contains("挂号排队时间太长了"));

        // A new complaint page lists the sent text as its first row.
        SetComplainActivity again = Robolectric.buildActivity(SetComplainActivity.class).setup().get();
        ListView list = again.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> items(list) > 0, 10000));
        TextView text = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.txt_content);
        assertEquals("挂号排队时间太长了", text.getText().toString());
    }

    @Test
    public void aboutShowsVersionAndText() throws Exception {
        AppStart.start();
        SetAboutActivity about = Robolectric.buildActivity(SetAboutActivity.class).setup().get();
        // The version label must equal the installed package's versionName.
        assertTrue(((TextView) about.findViewById(R.id.line)).getText().toString().contains("预约挂号"));
        assertEquals(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void registrationRecordTabsSplitServerOrders() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800150006", "张三");
        String id = "error";
        // Books an order, trying days 1 to 6 until the result no longer starts with "error". id
        // starts as "error", so at least one try runs. If day 1 fails and day 2 succeeds, the loop
        // stops with the ID from day 2.
        for (int day = 1; day < 7 && id.startsWith("error"); day++) {
            id = StandInServer.book("13800150006", "", "2006", day);
        }
        SetFragmentActivity host = Robolectric.buildActivity(SetFragmentActivity.class).setup().get();
        // The first tab's list must show exactly the one booked order and the second tab's list
        // none.
        assertTrue(AppStart.idleUntil(() -> rows(host, 0) == 1, 10000));
        assertEquals(0, rows(host, 1));
        host.findViewById(R.id.remote_btn_doc).performClick();
        assertTrue(host.findViewById(R.id.remote_btn_doc).isSelected());
    }

    /**
     * Returns the adapter count of the ListView at the root of the fragment at index page, or -1
     * if it has no view or adapter yet. The cast assumes that fragment's root view is a ListView.
     */
    private static int rows(SetFragmentActivity host, int page) {
        android.support.v4.app.Fragment f = host.getSupportFragmentManager().getFragments().get(page);
        ListView list = (ListView) f.getView();
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
