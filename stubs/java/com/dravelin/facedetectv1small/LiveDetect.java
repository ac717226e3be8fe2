/*
 * Stand-in for the liveness algorithm's result states (com.dravelin.facedetectv1small, a native
 * library not in the tree).
 */
package com.dravelin.facedetectv1small;

public class LiveDetect {
    public enum THIDMovementLiveState {
        IsLive, NoFace, NotSingleFace, Bad3DStructure, BadColor, BadContinuity, FaceDetectError, BadMovementType, LiveDetectError
    }
}
