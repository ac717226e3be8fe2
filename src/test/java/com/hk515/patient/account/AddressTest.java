/*
 * Robolectric tests of the address screens reached from settings, checked through toasts, view
 * text and list rows. Each test runs AppStart.start and logs in its own phone number before
 * building an activity. The first adds, edits and deletes an address through AddressListActivity
 * and AddressEditorActivity, handing each editor's result to the list by hand. The second fills
 * the region cache with two provinces whose cities share a name and checks what the region dialog
 * fills in.
 */
package com.hk515.patient.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.common.setting.SettingActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.address.AddressEditorActivity;
import com.hk515.patient.activity.user.address.AddressListActivity;
import com.hk515.patient.common.utils.cache.CacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.hk515.patient.account.AccountSteps.next;
import static com.hk515.patient.account.AccountSteps.text;
import static com.hk515.patient.account.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** A view of the first address row, as the list's adapter makes it. */
    private static View row(ListView list, int id) {
        // Position getHeaderViewsCount() is the first data row, because a ListView with headers
        // hands out an adapter that counts the headers first. A null convertView makes the adapter
        // build a fresh view.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(id);
    }

    @Test
    public void addEditDeleteAddressFromSettings() throws Exception {
        AppStart.start();
        AccountSteps.loggedIn("13900000401");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nu).performClick();
        main.findViewById(R.id.a9h).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.a7u).performClick();
        AddressListActivity list = next(setting, AddressListActivity.class);
        // a5k must be visible before anything is added; the last assertion waits for the same view
        // to show again after the only address is deleted.
        assertTrue(AppStart.idleUntil(() -> list.findViewById(R.id.a5k).getVisibility() == View.VISIBLE, 8000));

        list.findViewById(R.id.a5n).performClick();
        AddressEditorActivity add = next(list, AddressEditorActivity.class);
        // Saving an empty form must be refused with the receiver-name prompt, read at once with no
        // waiting.
        add.findViewById(R.id.a5e).performClick();
        assertEquals("请输入收货人姓名", toast());
        ((EditText) add.findViewById(R.id.a58)).setText("王五");
        ((EditText) add.findViewById(R.id.a5_)).setText("13700001111");
        add.findViewById(R.id.a5c).performClick();
        // The condition needs a89 found inside the latest dialog, because that is the view clicked
        // next.
        assertTrue(AppStart.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.a89) != null, 8000));
        AccountSteps.dialogClick(R.id.a89);
        // Confirming straight away gives province, city and district run together with no
        // separator.
        assertEquals("广东省深圳市福田区", text((TextView) add.findViewById(R.id.a5c)));
        ((EditText) add.findViewById(R.id.a5d)).setText("深南大道1001号");
        add.findViewById(R.id.a5e).performClick();
        // isFinishing turns true only once the editor has called finish, so the save has ended;
        // returnResult then gives its result to the list, since activities built separately are
        // not linked.
        assertTrue(AppStart.idleUntil(add::isFinishing, 8000));
        AccountSteps.returnResult(list, add);
        ListView rows = list.findViewById(R.id.a5j);
        // getCount includes header views, so the condition asks for more than 1; row() reads the
        // first row after the headers.
        assertTrue(AppStart.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1, 8000));
        // Region and street are joined without a separator.
        assertEquals("广东省深圳市福田区深南大道1001号", text((TextView) row(rows, R.id.a_9)));

        // The click goes to a_d on a freshly built row view, not one attached to the list, and
        // relies on the listener the adapter set on it.
        row(rows, R.id.a_d).performClick();
        AddressEditorActivity edit = next(list, AddressEditorActivity.class);
        ((EditText) edit.findViewById(R.id.a5d)).setText("深南大道2002号");
        edit.findViewById(R.id.a5e).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing, 8000));
        AccountSteps.returnResult(list, edit);
        // The condition repeats until the reloaded row ends with the new street number; the count
        // part keeps row() off an adapter that has no data row.
        assertTrue(AppStart.idleUntil(() -> rows.getAdapter().getCount() > 1 && text((TextView) row(rows, R.id.a_9)).endsWith("2002号"), 8000));

        row(rows, R.id.a_c).performClick();
        // a_c asks for confirmation in a dialog, and tn confirms it.
        AccountSteps.dialogClick(R.id.tn);
        // The delete toast comes later, so it is polled instead of read at once.
        assertTrue(AppStart.idleUntil(() -> "删除成功".equals(toast()), 8000));
        // the default address is gone: the list reloads and shows it has none
        assertTrue(AppStart.idleUntil(() -> list.findViewById(R.id.a5k).getVisibility() == View.VISIBLE, 8000));
    }

    /** Two provinces each with a city of the same name: the first one's city keeps its own districts. */
    @Test
    public void sameCityNameInTwoProvincesKeepsItsDistricts() throws Exception {
        AppStart.start();
        AccountSteps.loggedIn("13900000402");
        CacheManager cache = CacheManager.getInstance(BaseApplication.getInstance());
        cache.putString("CACHE_KEY_DATE", "" + System.currentTimeMillis());
        // The keys are unquoted and the strings single-quoted, which org.json's parser accepts;
        // both provinces hold a city named 市辖区.
        cache.putJSONObject("CACHE_KEY_ADDRESS", new JSONObject("{provinceList:["
                + "{areaName:'北京市',cityList:[{areaName:'市辖区',districtList:[{areaName:'东城区'},{areaName:'西城区'}]}]},"
                + "{areaName:'天津市',cityList:[{areaName:'市辖区',districtList:[{areaName:'和平区'}]}]}]}"));
        try {
            AddressEditorActivity add = Robolectric.buildActivity(AddressEditorActivity.class).setup().get();
            add.findViewById(R.id.a5c).performClick();
            assertTrue(AppStart.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.a89) != null, 8000));
            AccountSteps.dialogClick(R.id.a89);
            // The dialog must give 东城区, a district of the first province's 市辖区, and not 和平区, which
            // belongs to the second province.
            assertEquals("北京市市辖区东城区", text((TextView) add.findViewById(R.id.a5c)));
        } finally { // the cache outlives the test
            cache.remove("CACHE_KEY_ADDRESS");
            cache.remove("CACHE_KEY_DATE");
        }
    }
}
