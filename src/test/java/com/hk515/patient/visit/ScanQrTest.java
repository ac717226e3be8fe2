package com.hk515.patient.visit;

import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.search.CaptureActivity;
import com.hk515.patient.common.utils.qrscan.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanQrTest {

    /** Home tab's scan: a code the server does not know keeps scanning with its message; a doctor's card opens the doctor page. */
    @Test
    public void scannedDoctorCardOpensDoctorPage() throws Exception {
        AppStart.start();
        // the device plays the beep (res/raw) as a 0.2 s sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.a7y).findViewById(R.id.st).performClick();
        CaptureActivity scan = VisitSteps.follow(main, CaptureActivity.class);
        // The condition never holds, so this idles the full 300 ms.
        AppStart.idleUntil(() -> false, 300); // laid out
        // the system makes the preview surface: the screen's holder callback opens the camera
        SurfaceView surface = scan.findViewById(R.id.p6);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // A handler exists only once the camera has opened and decoding has begun, which frame()
        // relies on.
        assertTrue("decoding not started", scan.getHandler() != null);

        frame("https://example.org/not-a-card");
        assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && VisitSteps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("只能扫描医院二维码和医生二维码名片"), 10000));
        Dialog sorry = ShadowDialog.getLatestDialog();
        sorry.findViewById(R.id.tn).performClick();

        frame("https://service.example/patientapi/qr/doctor/2001");
        DoctorHomePageActivity doctor = VisitSteps.follow(scan, DoctorHomePageActivity.class);
        TextView name = doctor.findViewById(R.id.jn);
        assertTrue(AppStart.idleUntil(() -> "王建国".equals(name.getText().toString()), 10000));
        // The scan screen finishes itself once the doctor page is started.
        assertTrue(scan.isFinishing());
    }

    /** Waits until the scanner asks the camera for a frame, then hands it one showing text's QR code (NV21, camera's landscape). */
    public static void frame(String text) throws Exception {
        // The manager's private camera is read so the frame goes to the same camera shadow the
        // scanner registered its callback on.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        // previewHandler is set only while the manager waits for a frame. Handing a frame in
        // earlier would reach no decoder.
        Field asked = CameraManager.class.getDeclaredField("previewHandler");
        asked.setAccessible(true);
        assertTrue("no frame asked for", AppStart.idleUntil(() -> {
            try {
                return asked.get(CameraManager.get()) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // Worked example for a 640×480 preview: side 160, buffer 460800 bytes, top 240, left 160.
        int side = Math.min(w, h) / 3;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is w*h luma bytes followed by w*h/2 interleaved chroma bytes. Luma 0xff is a white
        // background, and chroma 128 adds no colour.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        // the screen shows the frame turned 90° clockwise: the code sits in the middle of what it shows
        int top = (w - side) / 2;
        int left = (h - side) / 2;
        for (int r = 0; r < side; r++) {
            for (int c = 0; c < side; c++) {
                if (qr.get(c, r)) {
                    // After the clockwise turn, frame pixel (x, y) shows at column h-1-y, row x.
                    // So module (c, r) shows at column left+c, row top+r: upright and centred.
                    // Dark modules get luma 0.
                    nv21[(top + r) + (h - 1 - (left + c)) * w] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }
}
