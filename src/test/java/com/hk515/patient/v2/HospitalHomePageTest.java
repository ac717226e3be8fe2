/*
 * Checks that a custom-scheme hospitalinfo link inside a web page opens HospitalHomePageActivity,
 * and that this page shows the hospital loaded from the server. It also checks that favouriting
 * round-trips: the button switches to its cancel label, and a freshly opened page reads the same
 * state back. The link is fed straight to the web view client, so no page is actually fetched.
 */
package com.hk515.patient.v2;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.view.DynamicWebViewActivity;
import com.hk515.patient.visit.HospitalHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HospitalHomePageTest {

    /** A web page's hospital link opens the hospital page, which shows the server's hospital and favourites it. */
    @Test
    public void showsTheHospitalFromTheServerAndFavouritesIt() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800000851", "李四");
        DynamicWebViewActivity web = Robolectric.buildActivity(DynamicWebViewActivity.class,
                new Intent().putExtra("webViewUrl", "https://service.example/patientapi/page/news.html")).setup().get();
        WebView webView = web.findViewById(R.id.a3i);
        // Calls the client's shouldOverrideUrlLoading directly, as the WebView would for a click
        // on the link that names hospital 1001.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "hkjoybao://platformapi/hospitalinfo?hospitalid=1001");
        Intent intent = AppStart.nextStarted(web, 5000);
        assertEquals(HospitalHomePageActivity.class.getName(), intent.getComponent().getClassName());

        HospitalHomePageActivity page = Robolectric.buildActivity(HospitalHomePageActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.lj);
        // The name arrives from the server asynchronously, so it is waited on. The address is
        // checked without a wait, so it must already be set once the name shows.
        assertTrue(AppStart.idleUntil(() -> "深圳市人民医院".equals(name.getText().toString()), 10000));
        assertEquals("深圳市罗湖区东门北路1017号", ((TextView) page.findViewById(R.id.ll)).getText().toString());
        // The gb list must hold nine rows once the hospital has loaded.
        assertEquals(9, ((ListView) page.findViewById(R.id.gb)).getAdapter().getCount());
        TextView collect = page.findViewById(R.id.ck).findViewById(R.id.sr);
        // The label reads 收藏 (favourite) before the click and must change to 取消收藏 (remove
        // favourite) after the server accepts it.
        assertEquals("收藏", collect.getText().toString());
        collect.performClick();
        assertTrue(AppStart.idleUntil(() -> "取消收藏".equals(collect.getText().toString()), 10000));

        // opened again, the page reads the favourite back from the server
        HospitalHomePageActivity again = Robolectric.buildActivity(HospitalHomePageActivity.class, intent).setup().get();
        TextView collectAgain = again.findViewById(R.id.ck).findViewById(R.id.sr);
        assertTrue(AppStart.idleUntil(() -> "取消收藏".equals(collectAgain.getText().toString()), 10000));
    }
}
