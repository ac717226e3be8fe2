/*
 * Owns the single back camera used for scanning; init creates it once with the application context
 * and get returns it. Calls are expected in this order: openDriver, startPreview, any number of
 * requestPreviewFrame and requestAutoFocus calls, and closeDriver last. The request methods do
 * nothing unless the camera is open and previewing. Each request stores the caller's Handler and
 * message code in fields that the matching camera callback reads and clears, so one request yields
 * at most one message. closeDriver clears both fields, so late callbacks send nothing.
 */
package com.hk515.patient.common.utils.qrscan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：打开（预览画到 SurfaceHolder，竖屏显示）、开始预览、按需取一帧预览数据、自动对焦、关闭。
 * 取到的帧以 Message(what, 帧宽, 帧高, byte[] NV21数据) 发给请求方的 Handler。
 */
public final class CameraManager {

    /** 两次自动对焦之间的间隔 */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private final Point screenResolution;
    private Camera camera;
    /** 预览帧尺寸（相机方向，横向） */
    private Point cameraResolution;
    private boolean previewing;

    private Handler previewHandler;
    private int previewMessage;
    private Handler focusHandler;
    private int focusMessage;

    /**
     * The handler is cleared before sending, so a frame arriving without a fresh request is
     * dropped. Frames are also dropped while no preview size is known.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler != null && cameraResolution != null) {
                handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data)
                        .sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = focusHandler;
            focusHandler = null;
            if (handler != null) {
                // The focus result travels as a Boolean in obj. The message is sent 1.5 seconds
                // after focusing ends.
                handler.sendMessageDelayed(handler.obtainMessage(focusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            // The screen size is measured once here, in whatever orientation the device had at
            // that moment.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        screenResolution = new Point();
        display.getSize(screenResolution);
    }

    /**
     * 打开相机并把预览画到 holder 上
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        // With no argument, Camera.open() opens the first back-facing camera and returns null when
        // the device has none.
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("没有可用的后置摄像头");
        }
        try {
            opened.setPreviewDisplay(holder);
            configure(opened);
        } catch (IOException | RuntimeException e) {
            // The camera is released before rethrowing and is assigned to the field only on
            // success, so a failed open leaves this manager closed and able to try again.
            opened.release();
            throw e;
        }
        camera = opened;
    }

    /**
     * 选和屏幕尺寸最接近的预览尺寸，预览顺时针转90度以竖屏显示
     */
    private void configure(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        int longSide = Math.max(screenResolution.x, screenResolution.y);
        int shortSide = Math.min(screenResolution.x, screenResolution.y);
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // The score is the summed distance of both sides from the screen's long and short
                // sides, and the earliest size wins a tie. Example: for a 1080x1920 screen,
                // 1920x1080 scores 0 and 1280x720 scores 640 + 360 = 1000.
                int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            // The size is read back after setParameters and stored as the frame size sent with
            // every preview frame.
            Camera.Size applied = camera.getParameters().getPreviewSize();
            cameraResolution = applied != null ? new Point(applied.width, applied.height)
                    : new Point(best.width, best.height);
        }
        // This rotates only what the surface shows. The preview callback data keeps the camera's
        // landscape layout, which DecodeHandler rotates itself.
        camera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
        previewHandler = null;
        focusHandler = null;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * 取下一帧预览数据，发给 handler 的 message 消息
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 对焦一次，完成后隔一会儿发 message 给 handler（由它决定是否再次对焦）
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            focusHandler = handler;
            focusMessage = message;
            try {
                // If autoFocus throws, the handler is cleared and no message is sent, so a focus
                // loop driven by that message stops.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // 不支持自动对焦的相机
                focusHandler = null;
            }
        }
    }

    /**
     * 屏幕尺寸（x 为宽、y 为高）
     */
    public Point getScreenResolution() {
        return screenResolution;
    }
}
