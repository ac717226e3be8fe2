/*
 * Wraps the legacy android.hardware.Camera API around one cached device. openCamera picks the
 * first front or back camera according to useBackCamera and stores it in the camera field. The
 * other methods read that field and do nothing while it is null. A caller opens the camera,
 * attaches the display surface, sets the preview size and starts the preview with a frame
 * callback. closeCamera then releases the device and clears the field, so a later open chooses a
 * camera again.
 */
package com.pingan.eauthsdk.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraManager {

    /**
     * Chooses the display rotation in setPreviewDisplay: 270 degrees when true, 90 degrees when
     * false.
     */
    private boolean mirrored = false;
    /**
     * Read only inside openCamera when no camera is cached, so changing it after a successful open
     * has no effect until closeCamera has run.
     */
    private boolean useBackCamera = false;
    private Camera camera = null;
    /**
     * Filled by openCamera with the facing and orientation of the opened device; closeCamera
     * leaves it unchanged.
     */
    private CameraInfo cameraInfo = null;   //打开的摄像头的信息

    /**
     * Scans camera ids from 0 upward and returns the first one facing the front, or -1 when there
     * is none; one CameraInfo object is reused for every query.
     */
    private int findFrontCameraId() {
        int cameraId = -1;
        CameraInfo cameraInfo = new CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Same scan as findFrontCameraId, but for the back-facing camera; it also returns -1 when
     * there is none.
     */
    private int findBackCameraId() {
        int cameraId = -1;
        CameraInfo cameraInfo = new CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * 打开摄像头
     */
    public Camera openCamera() {
        try {
            // A second call returns the cached instance instead of opening the device again.
            if (camera != null)
                return camera;

            int cameraId = -1;

            if (!useBackCamera) {
                cameraId = findFrontCameraId();
                if (cameraId == -1)
                    return null;
            } else {
                cameraId = findBackCameraId();
                if (cameraId == -1)
                    return null;
            }

            camera = Camera.open(cameraId);
            cameraInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            // 如果打开的摄像头有问题，将其置空
            try {
                if (camera != null) {
                    // Reading the parameters checks that the opened object is usable; if it
                    // throws, the field is cleared and null is returned.
                    camera.getParameters();
                } else {
                    return null;
                }
            } catch (RuntimeException e) {
                camera = null;
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other failure, for example from Camera.open, ends with a null field and a null
            // return.
            camera = null;
        }
        return camera;
    }

    /**
     * 开始摄像头的预览
     */
    public void startPreview(final Camera.PreviewCallback callback) {
        try {
            if (camera != null) {
                // The callback receives each preview frame's bytes; it is set before startPreview
                // so it sees frames from the start.
                camera.setPreviewCallback(callback);  //回调Camera采集到的帧数据
                camera.startPreview();
            }
        } catch (Exception ex) {
            //预览失败，释放摄像头
            if (camera != null) {
                // After a failed start the device is released and forgotten, so openCamera must
                // run again before another preview.
                camera.release();
                camera = null;
            }
        }
    }

    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        try {
            if (camera != null) {
                if (mirrored)
                    camera.setDisplayOrientation(270);
                else
                    camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException ex) {
            // Only an IOException from attaching the surface is caught and logged; the camera
            // stays open.
            Log.e("ICamera", "setPreviewDisplay");
        }
    }

    public void setUseBackCamera(boolean value) {
        useBackCamera = value;
    }

    public void configurePreviewSize() {
        if (camera == null)
            return;

        // The size read back afterwards is logged to show what the driver actually accepted.
        Camera.Size bestPreviewSize = findBestPreviewSize();
        Log.w("ICamera", "bestPreviewSize.width = " + bestPreviewSize.width + ", bestPreviewSize.height = " + bestPreviewSize.height);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
        camera.setParameters(parameters);
        Camera.Size realPreviewSize = camera.getParameters().getPreviewSize();

        Log.w("ICamera", "previewSize.width===" + realPreviewSize.width + ", previewSize.height===" + realPreviewSize.height);
    }

    public void setMirrored(boolean value) {
        mirrored = value;
    }

    /**
     * 获取宽高比接近4:3且高度最接近480的预览Size
     */
    public Camera.Size findBestPreviewSize() {
        // Target width/height ratio is 4:3; a size is a candidate when its ratio lies within 0.1
        // of it, roughly 1.233 to 1.433.
        double bestWH = 1.3333333333333333;
        double deltaWH = 0.1;
        Camera.Size result = null;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        if (previewSizeList != null) {
            double min = Double.MAX_VALUE;
            Camera.Size previewSize = null;

            // Example: from 1280x720 (ratio 1.78, rejected), 800x600 (1.333, height off by 120)
            // and 640x480 (1.333, off by 0), the result is 640x480.
            for (Camera.Size size : previewSizeList) {
                double wh = (double) size.width / size.height;
                if (Math.abs(wh - bestWH) > deltaWH)
                    continue;
                // The strict comparison keeps the first of two equally close sizes.
                if (Math.abs(size.height - 480) < min) {
                    min = Math.abs(size.height - 480);
                    previewSize = size;
                }
            }

            // When no size is near 4:3, this second pass picks the size whose height is closest to
            // 480, whatever its ratio.
            if (previewSize == null) {
                min = Double.MAX_VALUE;
                for (Camera.Size size : previewSizeList) {
                    if (Math.abs(size.height - 480) < min) {
                        min = Math.abs(size.height - 480);
                        previewSize = size;
                    }
                }
            }
            result = previewSize;
        }
        return result;
    }

    public void closeCamera() {
        if (camera != null) {
            // The preview is stopped and the callback cleared before release, so no frame callback
            // arrives for a released camera.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
