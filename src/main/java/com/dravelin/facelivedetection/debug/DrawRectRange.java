/*
 * Returns a new rectangle on each call, so a caller may change it without affecting other callers;
 * its bounds are constants that do not depend on the Context.
 */
package com.dravelin.facelivedetection.debug;

import android.content.Context;

import com.dravelin.facedetectv1small.FaceDetect;

/** 引导框：480x640 检测画面中人脸须落入的范围（横向中间 70%，纵向 15%-80%）。 */
public class DrawRectRange {
	public DrawRectRange(Context context) {
	}

	public FaceDetect.THIDFaceRect getGuidRect() {
		FaceDetect.THIDFaceRect r = new FaceDetect.THIDFaceRect();
		r.left = 72;
		r.top = 96;
		r.right = 408;
		r.bottom = 512;
		return r;
	}
}
