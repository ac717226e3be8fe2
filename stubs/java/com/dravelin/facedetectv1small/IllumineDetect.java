/*
 * Stand-in for the native lighting check (com.dravelin.facedetectv1small, not in the tree):
 * measured on the grey image itself: mean, variance, share of pixels above 240 and below 15.
 */
package com.dravelin.facedetectv1small;

public class IllumineDetect {
    public int THIDIllumineDetect(byte[] gray, int width, int height, float[] mean, float[] variance, float[] overRate, float[] underRate) {
        int n = Math.min(gray.length, width * height);
        double sum = 0, sq = 0;
        int over = 0, under = 0;
        for (int i = 0; i < n; i++) {
            int v = gray[i] & 0xff;
            sum += v;
            sq += v * v;
            over += v > 240 ? 1 : 0;
            under += v < 15 ? 1 : 0;
        }
        if (n == 0) {
            return -1;
        }
        mean[0] = (float) (sum / n);
        variance[0] = (float) (sq / n - mean[0] * mean[0]);
        overRate[0] = (float) over / n;
        underRate[0] = (float) under / n;
        return 0;
    }
}
