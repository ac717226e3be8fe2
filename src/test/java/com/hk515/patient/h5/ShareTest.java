/*
 * Follows a share request from an H5 page to WeChat and back. Home view a_q opens
 * DynamicH5WebViewActivity, and a hkJSCallToShareWithData bridge call with id 5 brings up
 * WeChatShareDialog. The sheet's a3n button first meets WeChat as not installed. After
 * WXAPIFactory.setWXAppInstalled(true), the same button sends a SendMessageToWX request. A posted
 * response that WXEntryActivity picks up produces the success toast and the page's onFinish answer
 * for id 5.
 */
package com.hk515.patient.h5;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.hk515.jsbridge.JsBridge;
import com.hk515.jsbridge.webView.HKWebView;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.common.h5.DynamicH5WebViewActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.common.view.uiView.WeChatShareDialog;
import com.hk515.patient.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** The page asks to share; the sheet sends it to WeChat, and WeChat's answer goes back to the page. */
    @Test
    public void pageSharesToWeChatAndHearsTheResult() throws Exception {
        AppStart.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the view and its click listener, because a click before the listener is
        // attached would start nothing.
        AppStart.idleUntil(() -> main.findViewById(R.id.a_q) != null && main.findViewById(R.id.a_q).hasOnClickListeners(), 10000);
        main.findViewById(R.id.a_q).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicH5WebViewActivity.class.getName(), open.getComponent().getClassName());
        DynamicH5WebViewActivity page = Robolectric.buildActivity(DynamicH5WebViewActivity.class, open).setup().get();
        WebView web = ((HKWebView) ((android.view.ViewGroup) page.findViewById(R.id.a67)).getChildAt(0)).webView;
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(open.getStringExtra("url")));

        // The msg carries title, link and share_code but no image. The share_code c9 is looked for
        // in the final answer.
        JsBridge.dispatch(web, "HKJSBridge://HKBridgeFun:5/hkJSCallToShareWithData?{\"msg\":\"{\\\"title\\\":\\\"义诊\\\",\\\"link\\\":\\\"https://service.example/p/1\\\",\\\"share_code\\\":\\\"c9\\\"}\"}");
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WeChatShareDialog, 10000);
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        // WeChat missing: the sheet says so and stays
        sheet.findViewById(R.id.a3n).performClick();
        assertEquals("您还没有安装微信，请安装后再分享", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());

        // The installed flag is static on WXAPIFactory, so the finally block resets it and later
        // tests in the same process see WeChat as not installed again.
        WXAPIFactory.setWXAppInstalled(true);
        try {
            sheet.findViewById(R.id.a3n).performClick();
            List<?> sent = WXAPIFactory.getSentRequests();
            // The last sent request is the one from this click. WXSceneSession means sending to a
            // chat, not the timeline.
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(sent.size() - 1);
            assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
            assertEquals("义诊", req.message.title);
            assertTrue(req.message.thumbData != null && req.message.thumbData.length > 0); // the page gave no image: the bundled ico_share.jpg

            SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
            // The response is queued before WXEntryActivity is built, and the activity picks it up
            // when it starts. A fresh Resp keeps the default errCode 0, which counts as success.
            WXAPIFactory.postResponse(ok);
            Robolectric.buildActivity(WXEntryActivity.class).setup();
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            AppStart.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:HKJSBridge.onFinish('5'"), 2000);
            String answer = shadowOf(web).getLastLoadedUrl();
            assertTrue(answer, answer.contains("\"shared_to\":1") && answer.contains("c9"));
        } finally {
            WXAPIFactory.setWXAppInstalled(false);
        }
    }
}
