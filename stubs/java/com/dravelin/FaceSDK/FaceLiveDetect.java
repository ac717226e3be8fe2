/*
 * Stand-in for the liveness engine's JNI entry points (com.dravelin.FaceSDK.FaceLiveDetect, a
 * native library not in the tree), called through com.dravelin.facelivedetection.api's
 * FaceLiveDetectWrapper and by PgpUtil / LiveDetectHelper. The real engine carries the vendor's
 * time-limited licence inside the library; nothing in the app hands it a key. This stand-in has
 * no licence, so it REFUSES: init answers -10 ("licence expired"), and every later call answers
 * as an engine that was never initialised. No encryption is done (EncData answers -1).
 */
package com.dravelin.FaceSDK;

public class FaceLiveDetect {
    /** Engine answer for an expired or missing licence. */
    public static final int LICENSE_EXPIRED = -10;
    /** Engine answer for a call before a successful init. */
    public static final int NOT_INITIALISED = -1;

    public static int jniLiveDetectInit(int width, int height, int maxFrames, int maxEyeDis, int[] methods) {
        return LICENSE_EXPIRED;
    }

    public static int jniLiveDetectReset(int[] params) {
        return NOT_INITIALISED;
    }

    public static int jniLiveDetectSetMethod(int[] methods) {
        return NOT_INITIALISED;
    }

    /** Fills ret[0] with the movement state ordinal (LiveDetectError) and ret[1] with the face count (0). */
    public static int jniLiveDetecting(byte[] data, int[] ret) {
        ret[0] = com.dravelin.facedetectv1small.LiveDetect.THIDMovementLiveState.LiveDetectError.ordinal();
        ret[1] = 0;
        return NOT_INITIALISED;
    }

    public static int jniLiveDetectProcess(byte[] gray, int[] retFrame) {
        return NOT_INITIALISED;
    }

    public static int EncData(byte[] data, int len, byte[] publicKey, byte[] out) {
        return NOT_INITIALISED;
    }
}
