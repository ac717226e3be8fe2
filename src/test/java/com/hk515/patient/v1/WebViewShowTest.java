/*
 * Opens WebViewShowActivity with a URL and a title as extras, then checks that the title bar shows
 * that title, that the web view loaded exactly that URL with JavaScript enabled, and that pressing
 * the back button finishes the activity.
 */
package com.hk515.patient.v1;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.WebViewShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewShowTest {

    @Test
    public void showsTitleAndLoadsUrlThenBackCloses() throws Exception {
        AppStart.start();
        String url = "https://service.example/page/notice.html";
        // The assertions below compare against these same two extras, so the expected title and
        // URL are the values put in here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewShowActivity.class)
                .putExtra("webViewUrl", url).putExtra("title", "就诊须知");
        WebViewShowActivity activity = Robolectric.buildActivity(WebViewShowActivity.class, intent).setup().get();

        assertEquals("就诊须知", ((TextView) activity.findViewById(R.id.topMenuTitle)).getText().toString());
        WebView web = activity.findViewById(R.id.wv_adv);
        // getLastLoadedUrl comes from Robolectric's WebView shadow, which records the loadUrl
        // calls instead of fetching the page, so no network is used for this check.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
