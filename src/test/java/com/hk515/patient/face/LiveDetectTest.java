package com.hk515.patient.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facelivedetection.api.LiveDetectHelper;
import com.dravelin.facelivedetection.utils.CameraUtils;
import com.dravelin.facelivedetection.utils.PgpUtil;
import com.livedetect.LiveDetectActivity;
import com.livedetect.util.ImageFileUtils;
import com.valvabex.facedetector.PafFaceDetectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveDetectTest {

    /** The liveness screen opened for a result checks the engine's licence first; the stand-in engine has none, so it refuses and closes. */
    @Test
    public void livenessScreenRefusesWithoutLicence() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PafFaceDetectUtil.startFaceLiveDetect(host);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveDetectActivity.class.getName(), open.getComponent().getClassName());
        LiveDetectActivity screen = Robolectric.buildActivity(LiveDetectActivity.class, open).create().get();
        assertEquals("sdk授权已到期", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** The front camera opens but its preview surface can't be attached: openCamera answers false, so the screen shows "camera not started" instead of waiting on a released camera. */
    @Test
    @Config(shadows = SurfaceLostCamera.class)
    public void cameraWithoutSurfaceIsNotOpen() {
        FrontCamera.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(CameraUtils.openCamera(host, new SurfaceView(host).getHolder()));
    }

    /** A public key file with the usual blank line after its armour header and at its end is read line by line. */
    @Test
    public void publicKeyWithBlankLinesIsRead() throws Exception {
        String key = "-----BEGIN PGP PUBLIC KEY BLOCK-----\n\nmQENBF\n-----END PGP PUBLIC KEY BLOCK-----\n\n";
        assertEquals("\rmQENBF\r\r", PgpUtil.readPublicKeyString(new ByteArrayInputStream(key.getBytes())));
    }

    /** The file-based guide check on ten evenly lit frames of a face inside the guide box: each new frame is saved, read back and found well lit. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileGuideCheckReadsEachNewFrame() {
        LiveDetectHelper.initSdk(Robolectric.buildActivity(Activity.class).get(), new int[] {0});
        FaceDetect.THIDFaceRect face = new FaceDetect.THIDFaceRect();
        face.left = 140;
        face.top = 200;
        face.right = 340;
        face.bottom = 440;
        FaceDetect.showFaces(face);
        FaceDetect.THIDFaceRect guide = new FaceDetect.THIDFaceRect();
        guide.right = 480;
        guide.bottom = 640;
        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(128, 128, 128));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AtomicInteger valid = new AtomicInteger();
        new LiveDetectHelper().setQualityCheckValidCallback(valid::incrementAndGet);
        ImageFileUtils.deleteFile(ImageFileUtils.getImageDir(), "0.jpg");
        for (int i = 0; i < 10; i++) {
            LiveDetectHelper.qualityCheckForGuide(jpeg.toByteArray(), guide, null);
        }
        FaceDetect.showFaces();
        assertEquals(10, valid.get());
    }

    /** The device's camera, whose preview surface has gone: attaching it answers an IOException. */
    @Implements(Camera.class)
    public static class SurfaceLostCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void setPreviewDisplay(SurfaceHolder holder) {
            LiveDetectTest.<RuntimeException>raise(new IOException("surface gone"));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable e) throws T {
        throw (T) e;
    }
}
