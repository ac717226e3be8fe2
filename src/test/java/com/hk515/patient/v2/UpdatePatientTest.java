/*
 * Robolectric tests of the patient edit form, opened for the user's own record. open() starts the
 * form and waits for its content to load. The tests then click the title bar's save control and
 * check toasts, finishing and results. call() sends one of the app's own HTTP requests and waits
 * for the JSON reply, which confirms what the server stored. The card test first binds a card
 * through the API. It then follows the form into the card list and hands the list's result back to
 * the form.
 */
package com.hk515.patient.v2;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.mine.VisitCardManager;
import com.hk515.patient.mine.patient_manager.UpdatePatientActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatePatientTest {

    /** The user's own record, opened as the old "mine" screens open it: an empty name is refused, a new one saved. */
    @Test
    public void updateMainPatient() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800024001", "王五");
        UpdatePatientActivity a = open();
        EditText name = a.findViewById(R.id.edit_real_name);
        assertEquals("王五", name.getText().toString());
        // The certificate number is shown masked, with four characters kept at each end.
        assertEquals("1101**********002X", ((EditText) a.findViewById(R.id.edit_certificate_num)).getText().toString());

        name.setText("");
        // The save control sits inside the title bar, so the lookup goes through it.
        a.findViewById(R.id.title_bar).findViewById(R.id.sr).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

        // The stored name is checked without the space, so whitespace inside the name is dropped
        // before saving.
        name.setText("王 六");
        a.findViewById(R.id.title_bar).findViewById(R.id.sr).performClick();
        // Saving runs asynchronously, so the test waits for the form to finish.
        assertTrue(AppStart.idleUntil(a::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Reads the record back from the server to prove the name was stored, not just shown.
        assertEquals("王六", call(a, c -> HttpManager.getInstance(a).getPatientUserDetail(c, false, true), new HashMap<>()).optJSONObject("data").optString("realName"));
    }

    /** Saving with the add-card block open but no card hospital chosen says what is missing and saves nothing. */
    @Test
    public void addCardWithoutHospitalRefused() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800024003", "孙七");
        UpdatePatientActivity a = open();
        ((EditText) a.findViewById(R.id.edit_real_name)).setText("孙八");
        // Opening the add-card block makes a card hospital required when saving.
        a.findViewById(R.id.btn_add_patient_card).performClick();
        a.findViewById(R.id.title_bar).findViewById(R.id.sr).performClick();
        assertEquals("就诊卡医院不能为空", ShadowToast.getTextOfLatestToast());
        // When validation fails, the form stays open.
        assertTrue(!a.isFinishing());
    }

    /** The card manager row opens the card list; a long press unbinds the card and the form hears of it. */
    @Test
    public void cardListUnbind() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800024002", "赵六");
        HashMap<String, Object> card = new HashMap<>();
        card.put("hospitalId", "1001");
        card.put("cardTypeId", "1");
        card.put("cardNum", "A1234567");
        // A plain activity is enough to carry the request, since the form is not open yet.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // The card is bound on the server before the form opens, so the form starts with one card.
        call(plain, c -> HttpManager.getInstance(plain).bindTreatmentCard(c), card);

        UpdatePatientActivity a = open();
        View manager = a.findViewById(R.id.bar_patient_card_manager);
        // The card manager row is visible while one card is bound, and it is gone after the
        // unbind.
        assertEquals(View.VISIBLE, manager.getVisibility());
        manager.performClick();
        Intent started = AppStart.nextStarted(a, 5000);
        VisitCardManager cards = Robolectric.buildActivity(VisitCardManager.class, started).setup().get();
        ListView list = cards.findViewById(R.id.gb);
        // One bound card gives three rows, with the card at index 1. After unbinding, two rows
        // remain while the reported card count is 0, so two of the rows are not cards.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("A1234567", ((android.widget.TextView) row.findViewById(R.id.text_card_num)).getText().toString());

        android.widget.Button code = row.findViewById(R.id.btn_scan_code);
        assertEquals("二维码", code.getText().toString());
        code.performClick();
        row.performLongClick();
        // The long press opens a dialog, and clicking its control confirms the unbind.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tm).performClick();
        assertTrue(AppStart.idleUntil(() -> list.getAdapter().getCount() == 2, 10000));
        // Back goes through onKeyDown, which sets RESULT_OK with the new card count.
        cards.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        Intent result = shadowOf(cards).getResultIntent();
        assertEquals(0, result.getIntExtra("EXTRA_CARD_COUNT", -1));

        // Handing the list's result to the form is what hides the form's card manager row.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(View.GONE, manager.getVisibility());
        assertEquals(0, call(a, c -> HttpManager.getInstance(a).queryTreatmentCard(c), new HashMap<>()).optJSONArray("data").length());
    }

    /** Opened with the extra the old patient screens pass for the user's own record. */
    private static UpdatePatientActivity open() throws Exception {
        // EXTRA_MAIN_PATIENT set to true opens the user's own record.
        Intent intent = new Intent().putExtra("EXTRA_MAIN_PATIENT", true);
        UpdatePatientActivity a = Robolectric.buildActivity(UpdatePatientActivity.class, intent).setup().get();
        View content = a.findViewById(R.id.contentLayout);
        // The content becomes visible once the record has loaded, so callers can read the fields
        // right away.
        assertTrue(AppStart.idleUntil(() -> content.getVisibility() == View.VISIBLE, 10000));
        return a;
    }

    /**
     * Runs one request through the given HttpManager method with the given params, then waits up
     * to 10000 for its callback.
     */
    private static JSONObject call(Activity a, java.util.function.Consumer<RequestConfig> request, HashMap<String, Object> params) throws Exception {
        // A one-element array lets the anonymous callback hand back the reply.
        JSONObject[] out = new JSONObject[1];
        request.accept(new RequestConfig().setActivity(a).setParams(params)
                .setCallback(new JsonCallback() {
                    // Only a reply with data keeps the raw JSON. Other successes and errors give
                    // an empty object, so optJSONObject("data") on it returns null.
                    public void onSuccessWithData(JSONObject d, JSONObject raw, String m) { out[0] = raw; }
                    public void onSuccess(JSONObject d, String m) { out[0] = new JSONObject(); }
                    public void onError(String m) { out[0] = new JSONObject(); }
                }));
        // The wait's result is ignored, so on timeout the method returns null.
        AppStart.idleUntil(() -> out[0] != null, 10000);
        return out[0];
    }
}
