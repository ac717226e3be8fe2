package com.hk515.patient.h5;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hk515.jsbridge.JsBridge;
import com.hk515.jsbridge.webView.HKWebView;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.common.h5.DynamicH5WebViewActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.address.AddressEditorActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    /** Home icon advert -> H5 page; the page's bridge calls are dispatched and answered. */
    @Test
    public void homeAdvertOpensH5PageWhoseBridgeCallsAreAnswered() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.idleUntil(() -> main.findViewById(R.id.a4c) != null, 10000);
        View icon = main.findViewById(R.id.a4c);
        icon.performClick();
        Intent open = AppStart.nextStarted(main, 2000);
        assertEquals(H5WebViewAcitivty.class.getName(), open.getComponent().getClassName());

        ActivityController<H5WebViewAcitivty> c = Robolectric.buildActivity(H5WebViewAcitivty.class, open).setup();
        H5WebViewAcitivty page = c.get();
        // Child 0 of the a67 container is the HKWebView. Its webView field is the WebView the
        // bridge loads into, and every later check goes through this one instance.
        WebView web = ((com.hk515.jsbridge.webView.HKWebView) ((android.view.ViewGroup) page.findViewById(R.id.a67)).getChildAt(0)).webView;
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(open.getStringExtra("url")));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // a call with a callback: encrypt, then the answer goes back to the page
        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun:7/hkJSCallToEncryptOrDecrpty?{\"msg\":\"{\\\"oldValue\\\":\\\"abc\\\",\\\"encryptType\\\":1}\"}");
        AppStart.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:HKJSBridge.onFinish('7'"), 2000);
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.contains("newValue"));
        // the same call without its msg is still answered, with the failure code
        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun:8/hkJSCallToEncryptOrDecrpty?{}");
        assertTrue(AppStart.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:HKJSBridge.onFinish('8'"), 2000));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("\"code\":-1"));

        // a call without callback opens the doctor's page
        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun/hkJSCallToDoctorHomePage?{\"msg\":\"{\\\"doctorId\\\":\\\"d1\\\"}\"}");
        Intent doctor = shadowOf(page).getNextStartedActivity();
        assertEquals(DoctorHomePageActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("d1", doctor.getStringExtra("DoctorId"));

        // a call that waits for a screen: answered when the page shows again
        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun:9/hkJSCallToAddAddress?{}");
        Intent add = shadowOf(page).getNextStartedActivity();
        assertEquals(AddressEditorActivity.class.getName(), add.getComponent().getClassName());
        // The address call answers id 9 only when the page resumes, so pausing and resuming the
        // controller plays the return from AddressEditorActivity.
        c.pause().resume();
        AppStart.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:HKJSBridge.onFinish('9'"), 2000);

        // an unknown method is refused with the bridge's own message
        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun:3/noSuchCall?{}");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("noSuchCall"));

        // a link to an app that is not installed leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business/?t=abc"));
    }

    /** A logged-in user's token and data go to the app's own pages, not to a page on another site. */
    @Test
    public void userDataOnlyForTheAppsPages() throws Exception {
        AppStart.start();
        AppStart.loggedIn("13800034201", "王五");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.idleUntil(() -> main.findViewById(R.id.a_q) != null && main.findViewById(R.id.a_q).hasOnClickListeners(), 10000);
        main.findViewById(R.id.a_q).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        DynamicH5WebViewActivity page = Robolectric.buildActivity(DynamicH5WebViewActivity.class, open).setup().get();
        WebView web = ((HKWebView) ((android.view.ViewGroup) page.findViewById(R.id.a67)).getChildAt(0)).webView;

        // The same flags go onto two URLs that differ only in host and path, so any difference in
        // the loaded URL or cookies comes from where the link points.
        String link = "?hk_need_login=true&need_user_info=true";
        // For the outside host the URL loads exactly as given and no token= cookie is set for that
        // site; a null cookie string also passes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a.html" + link);
        assertEquals("https://example.org/a.html" + link, shadowOf(web).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie("https://example.org/");
        assertTrue(cookie, cookie == null || !cookie.contains("token="));
        // For the app's own patientapi page, the logged-in user's phone number and ID card are
        // appended to the query and a token= cookie is set for that host.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://service.example/patientapi/page/a.html" + link);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&phone_number=13800034201&IDcard=11010519491231002X"));
        assertTrue(CookieManager.getInstance().getCookie("https://service.example/").contains("token="));
    }
}
