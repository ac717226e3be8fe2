/*
 * Stand-in for the native face detector (com.dravelin.facedetectv1small.FaceDetect, not in the
 * tree). There is no face model: faces are found only where a test's own call (showFaces) put
 * them; with none, no face. Grey conversion and the brightness part of the quality score are
 * computed on the image.
 */
package com.dravelin.facedetectv1small;

import android.graphics.Rect;

public class FaceDetect {
    private static volatile THIDFaceRect[] faces = new THIDFaceRect[0];

    public static class THIDFaceRect {
        public int left, top, right, bottom;
    }

    public static class THIDFaceQualityScore {
        public float totalScore, brightMean, clarity;
    }

    /** A test's call: the faces the detector will report. */
    public static void showFaces(THIDFaceRect... rects) {
        faces = rects;
    }

    public int THIDInitFaceDetect() {
        return 0;
    }

    public int THIDFaceDetectVer(int mode, byte[] gray, int width, int height, Rect roi, int minFaceSize, int stride, THIDFaceRect[] out, int[] faceNum) {
        THIDFaceRect[] f = faces;
        int n = Math.min(f.length, Math.min(out.length, faceNum[0]));
        for (int i = 0; i < n; i++) {
            out[i].left = f[i].left;
            out[i].top = f[i].top;
            out[i].right = f[i].right;
            out[i].bottom = f[i].bottom;
        }
        faceNum[0] = n;
        return 0;
    }

    /** 4 bytes a pixel (RGBA) to one grey byte. */
    public int ARGBtoGray(byte[] argb, byte[] gray, int width, int height) {
        if (argb == null) {
            return -1;
        }
        for (int i = 0; i < width * height && i * 4 + 2 < argb.length; i++) {
            gray[i] = (byte) (((argb[i * 4] & 0xff) * 299 + (argb[i * 4 + 1] & 0xff) * 587 + (argb[i * 4 + 2] & 0xff) * 114) / 1000);
        }
        return 0;
    }

    public int THIDGetFaceQualityFast(byte[] gray, int[] rect, THIDFaceQualityScore quality, int width, int height) {
        double sum = 0;
        int n = 0;
        for (int y = Math.max(0, rect[1]); y < Math.min(height, rect[3]); y++) {
            for (int x = Math.max(0, rect[0]); x < Math.min(width, rect[2]); x++) {
                sum += gray[y * width + x] & 0xff;
                n++;
            }
        }
        quality.brightMean = n == 0 ? 0 : (float) (sum / n);
        quality.totalScore = quality.brightMean;
        return n == 0 ? -1 : 0;
    }
}
