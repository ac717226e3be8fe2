package com.hk515.patient.face;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.hk515.patient.AppStart;
import com.pingan.eauthsdk.component.EAuthActivity;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The device's front camera (Robolectric's camera shadow): the e-auth screen's preview gets the frames a test pushes. */
public final class FrontCamera {
    /**
     * Only static helpers; no instances.
     */
    private FrontCamera() {
    }

    /** The device has one camera, facing the user. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Mounting angle of the single camera, registered as id 0.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The screen's preview surface comes up; pushes 640x480 preview frames (a sharp, evenly lit picture) until done holds. */
    public static boolean showAndPushUntil(EAuthActivity screen, BooleanSupplier done, long timeoutMs) throws InterruptedException {
        ViewGroup content = screen.findViewById(android.R.id.content);
        SurfaceView preview = (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The surface is 480 wide and 640 tall, a portrait view of the 640x480 frames. The camera
        // is read only after this surface change.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "cameraManager"), "camera");
        // Preview buffer layout: 640*480 = 307200 luma bytes, then half as many chroma bytes,
        // 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Row parity plus column parity makes neighbours alternate both across and down. Every
            // byte from 307200 on is chroma, set to 128.
            frame[i] = (byte) (i >= 640 * 480 ? 128 : (i / 640 + i) % 2 == 0 ? 100 : 160); // checkerboard luma, grey chroma
        }
        // The same frame is pushed on every poll, so the screen keeps getting input until done
        // holds or timeoutMs passes.
        return AppStart.idleUntil(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return done.getAsBoolean();
        }, timeoutMs);
    }
}
