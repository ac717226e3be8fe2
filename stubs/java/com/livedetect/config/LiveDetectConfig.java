/*
 * Stand-in for the outside liveness SDK's settings (com.livedetect.config, not in the tree):
 * fixed plain values (counts of frames, exposure thresholds on a 0..255 grey scale).
 */
package com.livedetect.config;

public class LiveDetectConfig {
    public static int getProcessMaxFrames() { return 30; }
    public static int getMaxEyeDis() { return 200; }
    public static int getResetParam1() { return 0; }
    public static int getResetParam2() { return 0; }
    public static int getResetParam3() { return 0; }
    public static int getResetParam4() { return 0; }
    public static int getNoFaceMaxCount() { return 3; }
    public static boolean isNoFaceCheckEnabled() { return true; }
    public static int getNotSingleFaceMaxCount() { return 3; }
    public static boolean isNotSingleFaceCheckEnabled() { return true; }
    public static int getGuidePassCount() { return 3; }
    public static float getUnderExposureMeanThreshold() { return 60f; }
    public static float getUnderExposureRatioThreshold() { return 0.3f; }
    public static float getOverExposureMeanThreshold() { return 200f; }
    public static float getOverExposureRatioThreshold() { return 0.3f; }
    public static boolean isCropByFaceRect() { return true; }
    public static boolean isDebugSaveEnabled() { return false; }
}
