/*
 * Opens a camera through the legacy android.hardware.Camera API, preferring a front-facing one,
 * binds it to a SurfaceHolder and rotates the preview to match the display. It then starts the
 * preview with a frame callback and schedules one delayed autofocus. Every method shares the
 * static camera handle and preview size, so the expected order is openCamera, then startPreView,
 * then stopCamera. Preview and picture sizes are chosen from the camera's own parameter strings,
 * aiming for a width of 640.
 */
package com.dravelin.facelivedetection.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;

public class CameraUtils {

    /**
     * Shared camera handle. Null means no camera is open, and every method checks it before use.
     */
    static Camera mCamera;
    /**
     * Output of getSuitableWidth, read by setCameraParameters right after each call. Both values
     * stay 0 until the first search runs.
     */
    private static int previewWidth;
    private static int previewHeight;

    // 为 true 时不再触发自动对焦
    private static boolean hasForbidden;

    private static final String TAG = CameraUtils.class.getSimpleName();

    /**
     * Check if this device has a camera
     * 检测系统相机
     */
    public static boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * The Angle argument is not read. The preview size is applied before the picture-size search
     * runs, because that search overwrites previewWidth and previewHeight. If a parameter string
     * is missing, the size from the previous search is applied again.
     */
    public static void setCameraParameters(int Angle) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            String sizeValues = params.get("preview-size-values");
            if (StringUtils.isNotNull(sizeValues)) {
                getSuitableWidth(sizeValues, 640, 480);
            }
            params.setPreviewSize(previewWidth, previewHeight);
            sizeValues = params.get("picture-size-values");
            if (StringUtils.isNotNull(sizeValues)) {
                getSuitableWidth(sizeValues, 640, 480);
            }
            params.setPictureSize(previewWidth, previewHeight);
            mCamera.setParameters(params);
        }
    }

    /**
     * Keeps the entry whose first field is nearest capW. Ties keep the earlier entry because the
     * comparison is strict. minDiff starts at 1000, so entries 1000 or more away are never chosen,
     * and if none is closer the result stays 0 by 0.
     */
    private static void getSuitableWidth(String sizeValues, int capW, int capH) {
        String[] sizes = sizeValues.split(",");
        int minDiff = 1000;
        int width = 0;
        int height = 0;
        int n = 0;
        ArrayList<ResultData> arrayList = new ArrayList<ResultData>();
        for (int i = 0; i < sizes.length; i++) {
            String[] dimensions = sizes[i].split("");
            int tmp = Math.abs(Integer.parseInt(dimensions[0]) - capW);
            if (minDiff > tmp) {
                width = Integer.parseInt(dimensions[0]);
                height = Integer.parseInt(dimensions[1]);
                minDiff = tmp;
            }
            if (tmp == 0) {
                ResultData rd = new ResultData();
                rd.targetWidth = Integer.parseInt(dimensions[0]);
                rd.targetHeight = Integer.parseInt(dimensions[1]);
                arrayList.add(rd);
            }
        }
        previewWidth = width;
        previewHeight = height;
        // Entries whose width equals capW exactly can only change the height, and only to capH
        // itself.
        n = arrayList.size();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                int heightTmp = arrayList.get(i).targetHeight;
                if (capH == heightTmp) {
                    previewHeight = heightTmp;
                }
            }
        }
    }

    /**
     * 开启摄像头
     */
    public static boolean openCamera(Context context, SurfaceHolder surfaceHolder) {
        // After the loop, info still describes the opened camera, because the loop breaks right
        // after opening. The angle below depends on this.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                try {
                    mCamera = Camera.open(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            } else if ((!Build.MODEL.equals("")
                    && !Build.MODEL.equals("") && !Build.MODEL.equals("")
                    && !Build.MODEL.equals("")
                    && !Build.MODEL.equals("OPPO N5117")
                    && !Build.MODEL.equals("OPPO N5207")
                    && !Build.MODEL.equals("OPPO N5209"))
                    || info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                // A back-facing camera is opened only when Build.MODEL equals one of the listed
                // model strings. Every other camera is skipped.
                continue;
            } else {
                try {
                    mCamera = Camera.open(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        if (mCamera != null && surfaceHolder != null) {
            try {
                mCamera.setPreviewDisplay(surfaceHolder);

                int angle = 0;
                // context must be an Activity. Any other Context fails this cast with a
                // ClassCastException, which the IOException handler does not catch.
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                // 获取手机方向并根据手机方向计算角度
                switch (display.getRotation()) {
                    case Surface.ROTATION_0:
                        angle = 0;
                        break;

                    case Surface.ROTATION_90:
                        angle = 90;
                        break;

                    case Surface.ROTATION_180:
                        angle = 180;
                        break;

                    case Surface.ROTATION_270:
                        angle = 270;
                        break;

                    default:

                        break;
                }
                // Turns the display rotation into a clockwise preview rotation, subtracting from
                // 360 for mirrored front cameras. Front camera, orientation 270, ROTATION_0: (360
                // - 270) % 360 = 90. Back camera, orientation 90, ROTATION_90: (90 - 90 + 360) %
                // 360 = 0.
                angle = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (angle + info.orientation) % 360) % 360 : (info.orientation - angle + 360) % 360;
                // 使用setDisplayOrientation顺时针旋转angle度
                mCamera.setDisplayOrientation(angle);
            } catch (IOException e) {
                e.printStackTrace();
                stopCamera();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 预览显示
     */
    public static void startPreView(Camera.PreviewCallback previewCallback, final Camera.AutoFocusCallback autoFocusCallback, Handler handler) {
        if (mCamera != null) {
            // Sizes must be set before startPreview. setCameraParameters does not read the 480.
            setCameraParameters(480);
            mCamera.setPreviewCallback(previewCallback);// 设置预览回调
            mCamera.startPreview();// 开启预览

            // One autofocus runs 3000 ms later on the handler's thread, and handler must be
            // non-null. The conditions are checked again when it fires, because stopCamera or
            // setHasForbidden may have been called in between.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mCamera != null && autoFocusCallback != null && !isHasForbidden()) {
                        mCamera.autoFocus(autoFocusCallback);
                    }
                }
            }, 3000);
        }

    }

    public static class ResultData {
        int targetWidth;
        int targetHeight;
    }

    /**
     * 停止摄像头
     */
    public static void stopCamera() {
        Log.d(TAG, "stopCamera() start");
        // Preview and callback are stopped before release, so no frame reaches the callback
        // afterwards. Setting null makes repeated calls do nothing.
        if (mCamera != null) {
            mCamera.stopPreview();// 停掉原来摄像头的预览
            mCamera.setPreviewCallback(null);// 取消原来摄像头的回调
            mCamera.release();// 释放资源
            mCamera = null;// 取消原来摄像头
            Log.d(TAG, "stopCamera() end");
        }

    }

    public static boolean isHasForbidden() {
        return hasForbidden;
    }

    /**
     * Read by the delayed autofocus task when it fires, so setting true before then cancels that
     * attempt.
     */
    public static void setHasForbidden(boolean hasForbidden) {
        CameraUtils.hasForbidden = hasForbidden;
    }
}
