/*
 * Robolectric tests for the older settings pages: the hub, personal data and its edit, my
 * hospitals, report hospitals, patient management, phone unbind and bind, the record preview,
 * order detail with its queue, and password change. Data the pages need is put in first either
 * through StandInServer or through the app's own requests sent with call, which waits for any
 * callback and returns its data. offlineCaptchaStaysClickable checks that a code request failing
 * for lack of network leaves the button usable. text reads a TextView of an activity by id.
 */
package com.hk515.patient.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.set.SetIndividualDataActivity;
import com.hk515.patient.set.SetMainActivity;
import com.hk515.patient.set.SetMyHospitalActivity;
import com.hk515.patient.set.SetPatientManagerActivity;
import com.hk515.patient.set.SetPhoneBindActivity;
import com.hk515.patient.set.SetPhoneRemoveActivity;
import com.hk515.patient.set.SetPreviewDossierActivity;
import com.hk515.patient.set.SetRegisterOrderDetailActivity;
import com.hk515.patient.set.SetRegisterQueueInfoActivity;
import com.hk515.patient.set.SetRepHospitalActivity;
import com.hk515.patient.set.SetSeePatientActivity;
import com.hk515.patient.set.SetUpPwdActivity;
import com.hk515.patient.user.UserLoginActivity;
import com.hk515.standin.StandInServer;
import com.hk515.util.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsV1Test {

    /** The settings hub shows the logged-in user, opens the password page and logs out. */
    @Test
    public void mainPage() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800161001", "张三");
        SetMainActivity a = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        assertEquals("张三", text(a, R.id.txt_userName));
        // lay_login is hidden for a logged-in user.
        assertEquals(View.GONE, a.findViewById(R.id.lay_login).getVisibility());
        a.findViewById(R.id.lay_pwd).performClick();
        assertEquals(SetUpPwdActivity.class.getName(), AppStart.nextStarted(a, 5000).getComponent().getClassName());
        // lay_cancel logs out and closes the hub.
        a.findViewById(R.id.lay_cancel).performClick();
        assertTrue(a.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /** Personal data from the server; 修改资料 edits the user's own record (an empty name is refused). */
    @Test
    public void personalDataEdit() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800161002", "张三");
        SetIndividualDataActivity a = Robolectric.buildActivity(SetIndividualDataActivity.class).setup().get();
        assertTrue(AppStart.idleUntil(() -> "张三".equals(text(a, R.id.txt_realName)), 10000));
        // The phone keeps its first three and last four digits: 13800161002 shows as 138****1002.
        assertEquals("138****1002", text(a, R.id.txt_phoneBind));
        assertEquals("女", text(a, R.id.txt_sex));
        assertEquals("1", text(a, R.id.txt_patientManager));
        a.findViewById(R.id.btn_upData).performClick();
        Intent started = AppStart.nextStarted(a, 5000);
        SetSeePatientActivity edit = Robolectric.buildActivity(SetSeePatientActivity.class, started).setup().get();
        EditText name = edit.findViewById(R.id.et_userNmae);
        assertEquals("张三", name.getText().toString());
        assertEquals("身份证", text(edit, R.id.txt_cardType));
        name.setText("");
        edit.findViewById(R.id.btnTopMore).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        name.setText("张四");
        edit.findViewById(R.id.btnTopMore).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing, 10000));
        // The record is read back through the app's request to confirm the new name reached the
        // server.
        assertEquals("张四", call(a, c -> HttpManager.getInstance(a).getPatientUserDetail(c, false, true), new HashMap<>()).optString("realName"));
    }

    /** My hospitals: the hospitals the user holds cards of. */
    @Test
    public void myHospitals() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800161003", "李四");
        // A plain Activity serves only as the context for direct requests.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> card = new HashMap<>();
        card.put("hospitalId", "1001");
        card.put("cardTypeId", "1");
        card.put("cardNum", "A7654321");
        // A card at hospital 1001 is bound first, so my hospitals has a row.
        call(plain, c -> HttpManager.getInstance(plain).bindTreatmentCard(c), card);
        SetMyHospitalActivity a = Robolectric.buildActivity(SetMyHospitalActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv);
        int first = list.getHeaderViewsCount(); // the list's pull header and the page's divider come first
        // Waiting on getItem(first) rather than a count means the first real row has loaded.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItem(first) != null, 10000));
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("深圳市人民医院", ((TextView) row.findViewById(R.id.txt_my_hospital_name)).getText().toString());
    }

    /** 检验报告 from the settings hub lists the hospitals the user registered at. */
    @Test
    public void reportHospitals() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800161008", "吴九");
        // Booking is tried for days 1 to 7 until the reply no longer starts with "error"; the
        // "error" start value makes the loop run at least once.
        String order = "error";
        for (int day = 1; day < 8 && order.startsWith("error"); day++) {
            order = StandInServer.book("13800161008", "", "2006", day);
        }
        SetMainActivity m = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        m.findViewById(R.id.lay_report).performClick();
        SetRepHospitalActivity a = Robolectric.buildActivity(SetRepHospitalActivity.class, AppStart.nextStarted(m, 5000)).setup().get();
        assertEquals("检验报告", text(a, R.id.topMenuTitle));
        ListView list = a.findViewById(R.id.lv);
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 10000));
        // The adapter's item is the hospital name itself.
        assertEquals("深圳市儿童医院", list.getAdapter().getItem(list.getHeaderViewsCount()));
    }

    /** Patients listed; a long press deletes one after the confirm; the last one can't be deleted. */
    @Test
    public void patientManagerDelete() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800161004", "王五");
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> member = new HashMap<>();
        member.put("realName", "王小五");
        member.put("identityCardType", 1);
        member.put("identityCardNumber", "110105198001010016");
        // A second patient is added, so the list holds the user and this member.
        call(plain, c -> HttpManager.getInstance(plain).addPatientMember(c), member);
        SetPatientManagerActivity a = Robolectric.buildActivity(SetPatientManagerActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_patientmanager);
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("王小五", ((TextView) row.findViewById(R.id.txt_value)).getText().toString());
        // The listener is called directly with position 1, the added member.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // With one patient left, a long press on row 0 is refused with this toast and no dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        assertEquals("至少需要保留一个就诊人，本人就诊人不能删除！", ShadowToast.getTextOfLatestToast());
    }

    /** Unbind with a code sent to the old phone (a wrong code is refused), then bind a new one with its code. */
    @Test
    public void phoneRemoveAndBind() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800161005", "赵六");
        SetPhoneRemoveActivity r = Robolectric.buildActivity(SetPhoneRemoveActivity.class).setup().get();
        assertEquals("13800161005", text(r, R.id.txt_phone));
        // Checked before the real request, so a failed request is seen to leave the button usable.
        assertTrue(offlineCaptchaStaysClickable(r, false));
        r.findViewById(R.id.btn_captcha).performClick();
        // The button text holds 秒 while the resend countdown runs.
        assertTrue(AppStart.idleUntil(() -> text(r, R.id.btn_captcha).contains("秒"), 10000));
        EditText code = r.findViewById(R.id.ed_captcha);
        // This value is refused as wrong by the page.
        code.setText("000000x");
        r.findViewById(R.id.btnTopMore).performClick();
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        // lastCode returns the code issued to the old phone.
        code.setText(StandInServer.lastCode("13800161005"));
        r.findViewById(R.id.btnTopMore).performClick();
        Intent started = AppStart.nextStarted(r, 5000);
        assertEquals(SetPhoneBindActivity.class.getName(), started.getComponent().getClassName());

        SetPhoneBindActivity b = Robolectric.buildActivity(SetPhoneBindActivity.class, started).setup().get();
        ((EditText) b.findViewById(R.id.ed_phone)).setText("13800161105");
        // On the bind page the network is cut only after the click, once its number check is sent.
        assertTrue(offlineCaptchaStaysClickable(b, true));
        b.findViewById(R.id.btn_captcha).performClick();
        assertTrue(AppStart.idleUntil(() -> text(b, R.id.btn_captcha).contains("秒"), 10000));
        ((EditText) b.findViewById(R.id.ed_captcha)).setText(StandInServer.lastCode("13800161105"));
        b.findViewById(R.id.btnTopMore).performClick();
        // The stored user phone changes only after the bind reply.
        assertTrue(AppStart.idleUntil(() -> "13800161105".equals(UserManager.getInstance().getUserInfo().getPhone()), 10000));
    }

    /** The record preview: the basic data and a group for the registration made. */
    @Test
    public void previewDossier() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800161006", "孙七");
        String order = "error";
        for (int day = 1; day < 8 && order.startsWith("error"); day++) {
            order = StandInServer.book("13800161006", "", "2006", day);
        }
        // The record needs a registration, so a failed booking stops the test here with the reply
        // as message.
        assertTrue(order, !order.startsWith("error"));
        SetPreviewDossierActivity a = Robolectric.buildActivity(SetPreviewDossierActivity.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.expandablelist);
        assertTrue(AppStart.idleUntil(() -> list.getExpandableListAdapter() != null, 10000));
        // Two groups: the basic data and the registration.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View basic = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("孙七", ((TextView) basic.findViewById(R.id.txt_name)).getText().toString());
        View log = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        assertTrue(((TextView) log.findViewById(R.id.seeDactorDate)).getText().toString().contains("深圳市儿童医院"));
    }

    /** The order detail shows the visit and opens the queue page, whose status switches. */
    @Test
    public void orderDetailAndQueue() throws Exception {
        AppStart.start();
        // Built with no login and no intent; the page shows its own visit data.
        SetRegisterOrderDetailActivity a = Robolectric.buildActivity(SetRegisterOrderDetailActivity.class).setup().get();
        assertEquals("新住院部二楼", text(a, R.id.txt_detail_visiting_location_content));
        a.findViewById(R.id.set_go_queue_status).performClick();
        Intent started = AppStart.nextStarted(a, 5000);
        SetRegisterQueueInfoActivity q = Robolectric.buildActivity(SetRegisterQueueInfoActivity.class, started).setup().get();
        assertEquals("口腔科", text(q, R.id.txt_queue_department_content));
        // The debug button switches the queue status; then no one is ahead and the hint group
        // shows.
        q.findViewById(R.id.debug_btn_change_status).performClick();
        assertEquals("0", text(q, R.id.txt_queue_before_number_content));
        assertEquals(View.VISIBLE, q.findViewById(R.id.queue_hint_group).getVisibility());
    }

    /** Change password: an empty old password is refused; a valid change reaches the server. */
    @Test
    public void changePassword() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800161007", "周八");
        SetUpPwdActivity a = Robolectric.buildActivity(SetUpPwdActivity.class).setup().get();
        a.findViewById(R.id.btnTopMore).performClick();
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        // the old page compares with the password its own login kept in the session
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText("13800161007");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        // The password is typed through this old login page, so the session holds it for the
        // comparison below.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppStart.idleUntil(login::isFinishing, 10000));
        SetUpPwdActivity page = Robolectric.buildActivity(SetUpPwdActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.ed_oldPwd)).setText("abc123");
        ((EditText) page.findViewById(R.id.ed_newPwd)).setText("xyz789");
        ((EditText) page.findViewById(R.id.ed_confirmPwd)).setText("xyz789");
        page.findViewById(R.id.btnTopMore).performClick();
        assertTrue(AppStart.idleUntil(page::isFinishing, 10000));
        HashMap<String, Object> p = new HashMap<>();
        p.put("passWord", "xyz789");
        // The server must accept the new password as the current one.
        assertTrue(call(page, c -> HttpManager.getInstance(page).validatePassword(c), p).optBoolean("objData"));
    }

    /**
     * Asks for a code with the network gone (on the bind page, gone once its number check is sent):
     * once the request fails, the button can be pressed again.
     */
    private static boolean offlineCaptchaStaysClickable(Activity a, boolean afterNumberCheck) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back at the end.
        NetworkInfo online = cm.getActiveNetworkInfo();
        if (!afterNumberCheck) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // Old toasts are cleared, so only a toast from this request can satisfy the wait.
        ShadowToast.reset();
        View button = a.findViewById(R.id.btn_captcha);
        button.performClick();
        // The network is cut again after the click in both cases, so the request fails whichever
        // path it takes.
        shadowOf(cm).setActiveNetworkInfo(null);
        boolean failed = AppStart.idleUntil(() -> "无法连接网络,请检查您的手机网络设置。".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The network is restored before returning, whatever the outcome, so later steps run
        // online.
        shadowOf(cm).setActiveNetworkInfo(online);
        // True only if the no-network toast appeared and the button is still clickable.
        return failed && button.isClickable();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The data of a main-version request made as the test's own call. */
    private static JSONObject call(Activity a, Consumer<RequestConfig> request, HashMap<String, Object> params) throws Exception {
        // A one-element array lets the anonymous callback hand its result out.
        JSONObject[] out = new JSONObject[1];
        request.accept(new RequestConfig().setActivity(a).setParams(params)
                .setCallback(new JsonCallback() {
                    // Every callback writes a non-null value, so the wait ends on any reply; null
                    // data becomes an empty object.
                    public void onSuccessWithData(JSONObject d, JSONObject raw, String m) { out[0] = d == null ? new JSONObject() : d; }
                    public void onSuccess(JSONObject d, String m) { out[0] = new JSONObject(); }
                    public void onError(String m) { out[0] = new JSONObject(); }
                }));
        // The wait's result is ignored; on timeout null is returned.
        AppStart.idleUntil(() -> out[0] != null, 10000);
        return out[0];
    }
}
