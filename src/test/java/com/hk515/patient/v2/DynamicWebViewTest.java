/*
 * Robolectric tests of the in-app web page activity. Each test opens the page with a title and a
 * URL in the Intent. The tests then call the shadow WebView's chrome client and view client
 * directly, to feed in bridge prompts and link loads. The origin URL of each call decides whether
 * the bridge acts and whether the user's phone and certificate number are added to the link. A
 * custom-scheme doctor link is expected to start the doctor's page.
 */
package com.hk515.patient.v2;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.view.DynamicWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicWebViewTest {

    /** As HealthInformationActivity opens an article: the page loads its URL under the given title. */
    @Test
    public void loadsItsUrlUnderItsTitle() throws Exception {
        AppStart.start();
        String url = "https://service.example/patientapi/page/news.html?id=7";
        Intent intent = new Intent().putExtra("title", "健康资讯").putExtra("pageCode", "TWXX1100")
                .putExtra("webViewUrl", url).putExtra("HIDE_SHARE_ICON", true);
        DynamicWebViewActivity page = Robolectric.buildActivity(DynamicWebViewActivity.class, intent).setup().get();
        // The shadow records the last URL loaded, which must be the passed URL unchanged.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.a3i)).getLastLoadedUrl());
        assertEquals("健康资讯", ((TextView) page.findViewById(R.id.ck).findViewById(R.id.sp)).getText().toString());
        // NEVER_ALLOW blocks insecure resources on this https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.a3i)).getSettings().getMixedContentMode());
    }

    /** The bridge and the user's data serve the app's own pages; a page on another site gets neither. */
    @Test
    public void bridgeAndUserDataOnlyForTheAppsPages() throws Exception {
        AppStart.start();
        // The logged-in user supplies the phone number that the own-site link later carries.
        AppStart.loggedIn("13800034101", "王五");
        Intent intent = new Intent().putExtra("title", "健康资讯")
                .putExtra("webViewUrl", "https://service.example/patientapi/page/news.html?id=7").putExtra("HIDE_SHARE_ICON", true);
        DynamicWebViewActivity page = Robolectric.buildActivity(DynamicWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.a3i);
        // The confirm callback does nothing, because the test checks only what the prompt starts.
        JsPromptResult result = new JsPromptResult(r -> { });
        // The msg value is itself a JSON string, so the doctor id inside it is escaped twice.
        String call = "HKJSBridge://HKBridgeFun/hkJSCallToDoctorHomePage?{\"msg\":\"{\\\"doctorId\\\":\\\"2006\\\"}\"}";
        // The same call coming from another site's URL must start nothing.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://example.org/a.html", call, "", result);
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://service.example/patientapi/page/news.html?id=7", call, "", result);
        // getNextStartedActivity consumes each started Intent, so the earlier null check does not
        // hide this one.
        assertEquals(DoctorHomePageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        String link = "?hk_need_login=true&need_user_info=true";
        // The link asks for login and user info; on another site it loads unchanged, which the
        // next assertion checks.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a.html" + link);
        assertEquals("https://example.org/a.html" + link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://service.example/patientapi/page/a.html" + link);
        // On the app's own path, the phone number and certificate number are appended as query
        // parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&phone_number=13800034101&IDcard=11010519491231002X"));
    }

    /** An article's doctor link that gives only the doctor's id opens that doctor's page (as a HK doctor, type 1). */
    @Test
    public void doctorLinkWithoutTypeOpensDoctorPage() throws Exception {
        AppStart.start();
        Intent intent = new Intent().putExtra("title", "健康资讯")
                .putExtra("webViewUrl", "https://service.example/patientapi/page/news.html?id=7").putExtra("HIDE_SHARE_ICON", true);
        DynamicWebViewActivity page = Robolectric.buildActivity(DynamicWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.a3i);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hkjoybao://platformapi/doctorinfo?doctorid=2006");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DoctorHomePageActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a value of 1 shows that the type was set
        // explicitly.
        assertEquals("2006", next.getStringExtra("DoctorId"));
        assertEquals(1, next.getIntExtra("Doctor_Type", 0));
    }
}
