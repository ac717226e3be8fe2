/*
 * Seeds two favourites through HttpManager.addCollect, one for each collect type. It then opens
 * MyFavoritesActivity and checks that both tab counts come from the server and that the favourite
 * hospital is listed. collect blocks until its request reports success. listed scans the current
 * adapter, so the test can poll it.
 */
package com.hk515.patient.v2;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.mine.favorite.MyFavoritesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyFavoritesTest {

    /** Opened on the hospital tab as the mine page opens it: counts from the server, the favourite hospital listed. */
    @Test
    public void favouritesCountedAndListed() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800021002", "赵六");
        Activity any = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The tab counts of one each checked below depend on these two calls, one of type 1 and
        // one of type 2. Id 1001 is the same hospital that the other tests in this package use.
        collect(any, "2006", 1);
        collect(any, "1001", 2);

        Intent intent = new Intent().putExtra("", 1);
        MyFavoritesActivity a = Robolectric.buildActivity(MyFavoritesActivity.class, intent).setup().visible().get();
        ViewGroup tabs = a.findViewById(R.id.a2a);
        // Tab child 1 is awaited first because its count comes from the server. Once it shows the
        // expected text, child 0 is checked without a wait.
        assertTrue(AppStart.idleUntil(() -> ((TextView) tabs.getChildAt(1)).getText().toString().equals("收藏的医院(1)"), 10000));
        assertEquals("收藏的医生(1)", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(AppStart.idleUntil(() -> listed(a, "深圳市人民医院"), 10000));
    }

    private static void collect(Activity a, String id, int type) throws Exception {
        HashMap<String, Object> p = new HashMap<>();
        p.put("beCollectedId", id);
        p.put("collectedType", type);
        boolean[] done = new boolean[1];
        // Only onSuccessWithData sets done, so a plain onSuccess or an error makes the assertion
        // after the wait fail.
        HttpManager.getInstance(a).addCollect(new RequestConfig().setActivity(a).setParams(p)
                .setCallback(new com.hk515.patient.common.baseModule.request.JsonCallback() {
                    public void onSuccessWithData(org.json.JSONObject d, org.json.JSONObject raw, String m) { done[0] = true; }
                    public void onSuccess(org.json.JSONObject d, String m) { }
                    public void onError(String m) { }
                }));
        assertTrue(AppStart.idleUntil(() -> done[0], 10000));
    }

    private static boolean listed(Activity a, String text) {
        ListView list = a.findViewById(R.id.v0);
        // Each pass of the loop checks for a missing list or adapter and returns false instead of
        // throwing, so idleUntil can keep polling until the data loads.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not HospitalInfo are skipped by the instanceof check.
            if (item instanceof HospitalInfo && text.equals(((HospitalInfo) item).getHospitalName())) {
                return true;
            }
        }
        return false;
    }
}
