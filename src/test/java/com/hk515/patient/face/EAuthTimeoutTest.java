package com.hk515.patient.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.TextView;

import com.pingan.eauthsdk.component.EAuthActivity;
import com.pingan.eauthsdk.launch.EAuthResult;
import com.pingan.eauthsdk.launch.ResultCode;
import com.pingan.eauthsdk.util.ImageUtils;
import com.pingan.paeauth.algorithm.CallFaceDetect;
import com.valvabex.facedetect.FaceDetectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EAuthTimeoutTest {

    /** The e-auth screen as FaceDetectUtil opens it: the camera sees no face, the engine's countdown (15 s) runs out and the screen answers DETECT_TIMEOUT. */
    @Test
    public void noFaceEndsInTimeout() throws Exception {
        FrontCamera.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceDetectUtil.startDetect(host);
        Intent open = shadowOf(host).getNextStartedActivity();
        EAuthActivity auth = Robolectric.buildActivity(EAuthActivity.class, open).setup().get();
        assertTrue(FrontCamera.showAndPushUntil(auth, auth::isFinishing, 25000));
        assertEquals("未检测到人脸", ((TextView) ReflectionHelpers.getField(auth, "prompt")).getText().toString());
        EAuthResult result = shadowOf(auth).getResultIntent().getParcelableExtra(EAuthActivity.EXTRA_RESPONSE);
        assertEquals(ResultCode.DETECT_TIMEOUT, result.getStatus());
    }

    /** A user whose open eyes score low (0.15, under the engine's fixed default of 0.2): the blink step calibrates the threshold on the user's own first second, so the screen goes on to the next step instead of timing out. */
    @Test
    public void lowEyeScorePassesBlinkStep() throws Exception {
        FrontCamera.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceDetectUtil.startDetect(host);
        EAuthActivity auth = Robolectric.buildActivity(EAuthActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView prompt = ReflectionHelpers.getField(auth, "prompt");
        CallFaceDetect.showFace(140, 200, 120, 120);
        ReflectionHelpers.setStaticField(CallFaceDetect.class, "eyeScore", 0.15f);
        try {
            assertTrue(FrontCamera.showAndPushUntil(auth, () -> auth.isFinishing()
                    || "请正对屏幕，张张嘴".contentEquals(prompt.getText()) || "请正对屏幕，摇摇头".contentEquals(prompt.getText()), 25000));
            assertFalse(auth.isFinishing());
        } finally {
            auth.onBackPressed();
            CallFaceDetect.hideFace();
            ReflectionHelpers.setStaticField(CallFaceDetect.class, "eyeScore", 1f);
        }
    }

    /** A face box 100 by 100 at (100, 200) in a 480 by 640 frame, cropped at scale 1: the crop is the mirrored box, x 280 to 380, y 200 to 300. */
    @Test
    public void cropFaceTakesTheMirroredBox() {
        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        frame.setPixel(280, 200, 0xffff0000);
        Bitmap crop = ImageUtils.cropFace(new RectF(100, 200, 200, 300), frame, 640, 480, 1f);
        assertEquals(101, crop.getWidth());
        assertEquals(101, crop.getHeight());
        assertEquals(0xffff0000, crop.getPixel(0, 0));
    }
}
