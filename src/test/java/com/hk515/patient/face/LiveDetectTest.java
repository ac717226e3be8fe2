package com.hk515.patient.face;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravelin.facelivedetection.utils.CameraUtils;
import com.dravelin.facelivedetection.utils.PgpUtil;
import com.livedetect.LiveDetectActivity;
import com.valvabex.facedetector.PafFaceDetectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;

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
