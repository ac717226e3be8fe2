/*
 * Stand-in for the outside liveness SDK's screen com.livedetect.LiveDetectActivity (not in the
 * tree), started by com.valvabex.facedetector.PafFaceDetectUtil. The tree holds the same vendor's
 * liveness screen (same "result" bundle: check_pass, pic_result) under com.dravelin; the stand-in
 * is that screen, with its licence check.
 */
package com.livedetect;

public class LiveDetectActivity extends com.dravelin.facelivedetection.LiveDetectActivity {
}
