package com.hk515.patient.wallet;

import android.webkit.WebView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.face.FrontCamera;
import com.pingan.eauthsdk.component.EAuthActivity;
import com.pingan.paeauth.algorithm.CallFaceDetect;
import com.valvabex.cordova.PluginCallback;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.pluginboard.vehicle.PluginBoardBridge;
import com.valvabex.standin.WalletServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceAuthTest {

    /** The plug-in page's pb_faceDetect opens the e-auth screen; the face the engine finds in the camera's frames is uploaded and the server's verdict handed to the page's callback; quitting the screen answers "放弃认证". */
    @Test
    public void pluginFaceDetectUploadsPhoto() throws Exception {
        Wallet.start("13900000111");
        FrontCamera.install();
        PafHybridframeActivity hybrid = Wallet.openFrame("13900000111");
        WebView page = ReflectionHelpers.getField(hybrid, "webView");
        int before = WalletServer.uploads();
        ShadowActivity.IntentForResult open = faceDetect(hybrid);
        EAuthActivity auth = Robolectric.buildActivity(EAuthActivity.class, open.intent).setup().get();
        TextView prompt = ReflectionHelpers.getField(auth, "prompt");
        CallFaceDetect.showFace(140, 200, 120, 120); // a face in view, eyes and mouth open
        CallFaceDetect.setMouthOpen(true);
        assertTrue(FrontCamera.showAndPushUntil(auth, () -> {
            if ("请正对屏幕，摇摇头".contentEquals(prompt.getText())) {
                CallFaceDetect.setPose(0, 30, 0); // shakes the head when asked
            }
            return auth.isFinishing();
        }, 15000));
        shadowOf(hybrid).receiveResult(open.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertTrue(AppStart.idleUntil(() -> WalletServer.uploads() == before + 1, 15000));
        assertEquals(1000, pageResult(page).getInt("resultCode"));

        open = faceDetect(hybrid);
        EAuthActivity quit = Robolectric.buildActivity(EAuthActivity.class, open.intent).setup().get();
        quit.onBackPressed();
        shadowOf(hybrid).receiveResult(open.intent, shadowOf(quit).getResultCode(), shadowOf(quit).getResultIntent());
        assertEquals("放弃认证", pageResult(page).getString("resultMsg"));
    }

    /** Calls pb_faceDetect as the plug-in page does (name, id number, token, JS callback); returns the e-auth screen's start. */
    private static ShadowActivity.IntentForResult faceDetect(PafHybridframeActivity hybrid) {
        JSONArray args = new JSONArray().put("pb_faceDetect").put(new JSONArray().put("张三").put("11010519491231002X").put("token").put("onFace"));
        ((PluginBoardBridge) hybrid.pluginHandler).execPluginCallback(hybrid, "PluginBoard", args, new PluginCallback("cb", null) {
            @Override
            public void success(String message) {
            }
        });
        ShadowActivity.IntentForResult open = shadowOf(hybrid).getNextStartedActivityForResult();
        assertEquals(EAuthActivity.class.getName(), open.intent.getComponent().getClassName());
        return open;
    }

    /** The result the page's callback got: the last script run in the page, javascript:onFace({...}). */
    private static JSONObject pageResult(WebView page) throws Exception {
        assertTrue(AppStart.idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onFace("), 5000));
        String js = shadowOf(page).getLastLoadedUrl();
        return new JSONObject(js.substring("javascript:onFace(".length(), js.length() - 1));
    }
}
