package com.hk515.patient.face;

import android.app.Activity;
import android.content.Intent;

import com.livedetect.LiveDetectActivity;
import com.valvabex.facedetector.PafFaceDetectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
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
}
