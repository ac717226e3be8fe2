/*
 * Helpers for camera frames and device checks: reading a system property via the getprop command,
 * turning a YUV frame with V before U into a mirrored, rotated bitmap, rotating bitmaps, cropping
 * a scaled face box, and probing the camera. decodeYuv runs yuvToArgb, then a matrix from
 * applyTransform, then recycles the intermediate bitmap. Out-of-memory while building bitmaps
 * yields null in rotateBitmap and decodeYuv.
 */
package com.pingan.eauthsdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ImageUtils {

    static String prefix = "";
    static String imageExtension = ".jpg";
    static String suffix = "";

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Only the first output line is read; it is null when there is no output, and an
            // IOException returns null.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    public static Bitmap rotateBitmap(Bitmap origin, int degrees) {
        Matrix m = new Matrix();
        // Rotating about the centre keeps the image centred; filtering smooths the resampled
        // pixels.
        m.setRotate(degrees, (float)origin.getWidth() / 2, (float)origin.getHeight() / 2);
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {}
        return newBitmap;
    }

    static private void yuvToArgb(int[] argb,  byte[] yuv, int width, int height) {
        final int frameSize = width*height;

        for (int j = 0, yp = 0; j < height; j++) {
            // Each chroma row is shared by two luma rows and holds width bytes of V,U pairs; with
            // width 4, rows 0 and 1 both start at frameSize.
            int uvp = frameSize + (j>>1)*width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & ((int) yuv[yp])) - 16;
                if (y < 0)
                    y = 0;
                // A new V,U pair is read on even columns, so one pair colours two horizontal
                // pixels.
                if ((i&1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                // The coefficients are fixed-point, scaled by 1024, so each channel lands in an
                // 18-bit range.
                int y1192 = 1192*y;
                int r = (y1192 + 1634*v);
                int g = (y1192 - 833*v - 400*u);
                int b = (y1192 + 2066*u);

                // Clamping to 262143, the largest 18-bit value, keeps the shifts below from
                // bleeding into other channels.
                if (r<0)
                    r = 0;
                else if(r>262143)
                    r = 262143;
                if (g<0)
                    g = 0;
                else if (g>262143)
                    g = 262143;
                if (b<0)
                    b = 0;
                else if (b>262143)
                    b = 262143;

                // Each shift keeps bits 10 to 17 of its channel as the 8-bit colour, with alpha
                // fixed opaque.
                argb[yp] = 0xff000000 | ((r<<6) & 0xff0000) | ((g>>2) & 0xff00)|((b>>10) & 0xff);
            }
        }
    }

    public static Bitmap decodeYuv(byte[] image, int width, int height, boolean mirrored, int rotation) {
        // image must hold width*height luma bytes plus the interleaved chroma rows after them.
        int[] rgb = new int[width*height];
        yuvToArgb(rgb, image, width, height);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return null;
        }
        Matrix m = new Matrix();
        applyTransform(m, mirrored, rotation);
        Bitmap returnValue = null;
        try {
            returnValue = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            returnValue = null;
        } finally {
            // 释放中间位图，但不能释放要返回的位图
            if (bitmap != null && !bitmap.isRecycled() && !bitmap.equals(returnValue))
                bitmap.recycle();
        }

        return returnValue;
    }

    private static void applyTransform(Matrix matrix, boolean mirrored, int rotation) {
        // setScale resets the matrix, so mirroring is applied first and postRotate turns the
        // flipped image.
        if (mirrored)
            matrix.setScale(-1, 1);
        else
            matrix.setScale(1, 1);
        matrix.postRotate(rotation);
    }

    /**
     * 通过使用指定中心某个区域的大小裁减图片
     * @param rect
     *            矩形框
     * @param bitmap
     *            裁减对象
     * @param scale
     *            裁减矩形框的缩放系数
     * @return bitmap 裁减后的图片
     */

    public static Bitmap cropFace(RectF rect, Bitmap bitmap, int cameraHeight, int cameraWidth, float scale) {
        // w and h start as the box's width and height and then become its right and bottom edges.
        // The x range is flipped around a fixed 480 width, while clamping uses cameraWidth. Each
        // pair is converted back to a width or height only after clamping.
        int x = (int) rect.left;
        int y = (int) rect.top;
        int w = (int) rect.width();
        int h = (int) rect.height();
        // For left 100, width 100, scale 1.2: x = 480-100-100-10 = 270, right edge 270+120 = 390,
        // width 390-270+1 = 121 when cameraWidth exceeds 391.
        x = (int) (480 - x - w - w * (scale - 1) * 0.5);
        w = (int) (x + w * scale);
        if (x < 0)
            x = 0;
        if (w > cameraWidth - 1)
            w = cameraWidth - 1;
        w = w - x + 1;

        // Vertically the box grows upward by (scale-1) of its height, and its height by 1.5 times
        // that, so it also grows downward by half of it.
        y = (int) (y - h * (scale - 1));
        // For top 100, height 100, scale 1.2: y = 100-20 = 80, bottom 80+130 = 210, height
        // 210-80+1 = 131.
        h = (int) (y + h * (1.0 + (scale - 1) * 1.5));
        if (y < 0)
            y = 0;
        if (h > cameraHeight - 1)
            h = cameraHeight - 1;
        h = h - y + 1;

        // createBitmap throws if the crop runs past the bitmap, so the bitmap must cover the
        // clamped camera-sized area.
        bitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
        return bitmap;
    }

    public static boolean canOpenCamera() {
        Camera camera = null;
        boolean ret = false;
        try {
            // Camera.open returns null without a back-facing camera; the following call then
            // throws, leaving ret false.
            camera = Camera.open();
            Camera.Parameters camPara = camera.getParameters();
            // Writing the parameters back checks the camera accepts configuration; any exception
            // counts as unavailable.
            camera.setParameters(camPara);
            ret = true;
        } catch (Exception ex) {
        }

        // Release runs whether or not the probe passed, freeing the camera for the real capture.
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
