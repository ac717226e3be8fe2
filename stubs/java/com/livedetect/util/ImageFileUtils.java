/*
 * Stand-in for the outside liveness SDK's picture files (com.livedetect.util, not in the tree):
 * plain Bitmap and file work in a folder under the system temp directory (or one init sets).
 */
package com.livedetect.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelin.facedetectv1small.FaceDetect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageFileUtils {
    public interface ResultCallback {
        void onResult();
    }

    private static String dir = new File(System.getProperty("java.io.tmpdir"), "livedetect").getPath();
    private static int captureMode, captureIndex;
    private static final byte[] rgb = new byte[480 * 640 * 4];

    public static String getImageDir() {
        new File(dir).mkdirs();
        return dir;
    }

    public static String getRawImagePath() {
        return getImageDir() + File.separator + "raw.jpg";
    }

    public static void setCaptureMode(int mode) {
        captureMode = mode;
    }

    public static void setCaptureIndex(int index) {
        captureIndex = index;
    }

    public static byte[] getRgbBuffer() {
        return rgb;
    }

    /** Writes the frame (JPEG bytes) as captureIndex.jpg, then calls back. */
    public static void saveImageAsync(final byte[] data, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                write(data, getImageDir() + File.separator + captureIndex + ".jpg");
                if (callback != null) {
                    callback.onResult();
                }
            }
        }).start();
    }

    public static void saveRawData(byte[] data, String path) {
        write(data, path);
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path, int sampleSize) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, o);
    }

    public static Bitmap cropBitmap(String path, FaceDetect.THIDFaceRect r) {
        Bitmap b = BitmapFactory.decodeFile(path);
        if (b == null) {
            return null;
        }
        int l = Math.max(0, r.left), t = Math.max(0, r.top);
        int w = Math.min(b.getWidth(), r.right) - l, h = Math.min(b.getHeight(), r.bottom) - t;
        return w > 0 && h > 0 ? Bitmap.createBitmap(b, l, t, w, h) : null;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            DebugLog.log("ImageFileUtils", "not saved: " + e);
        }
    }

    public static void saveBitmap(Bitmap bitmap, int quality, String name) {
        saveBitmap(bitmap, getImageDir() + File.separator + name);
    }

    public static boolean deleteFile(String dirPath, String name) {
        return new File(dirPath, name).delete();
    }

    private static void write(byte[] data, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (Exception e) {
            DebugLog.log("ImageFileUtils", "not saved: " + e);
        }
    }
}
