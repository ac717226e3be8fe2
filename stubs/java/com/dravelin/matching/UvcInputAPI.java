/*
 * Stand-in for the native YUV helpers (com.dravelin.matching.UvcInputAPI, not in the tree). The
 * library is not loaded (isSoLoaded false), so the callers take their Java paths; the conversions
 * leave the data as it is.
 */
package com.dravelin.matching;

public class UvcInputAPI {
    public static boolean isSoLoaded = false;

    public static int UVCYuvtoRgb(int width, int height, byte[] yuv, byte[] rgb) {
        return -1;
    }

    public static int UVCYuvSPMirror(int width, int height, byte[] yuv, int degrees, int mirror) {
        return -1;
    }

    public static int UVCYuvFlip(int width, int height, byte[] yuv) {
        return -1;
    }
}
