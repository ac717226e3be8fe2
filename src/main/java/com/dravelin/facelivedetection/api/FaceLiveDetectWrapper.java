/*
 * Passes the detection engine's calls straight to static native FaceLiveDetect methods and returns
 * their codes. The expected order is init (image size, frame limit, eye distance, actions), then
 * set or reset the action list as needed, then liveDetecting once per frame. Only liveDetecting
 * reshapes output, turning the engine's two-int result into the RetValueFromAlgo fields.
 */
package com.dravelin.facelivedetection.api;

import android.content.Context;
import android.graphics.PointF;

import com.dravelin.FaceSDK.FaceLiveDetect;
import com.dravelin.facedetectv1small.FaceDetect.THIDFaceRect;
import com.dravelin.facedetectv1small.LiveDetect;

/**
 * 活体检测引擎（FaceLiveDetect 本地库）的 Java 封装：初始化、设置/重置动作、逐帧检测。
 */
public class FaceLiveDetectWrapper {

	public static class LiveDetectParamStruct {
		public int imageWidth;
		public int imageHeight;
		public int ProcessMaxFrames;
		public int MaxEyeDis;
	}

	public static class RetValueFromAlgo {
		public LiveDetect.THIDMovementLiveState movementLiveState;
		public int faceNum;
	}

	/** 引擎的返回码：0 成功，-10 授权已到期，其余为初始化错误。 */
	public int liveDetectInit(Context context, LiveDetectParamStruct p, int[] methodsIdx) {
		return FaceLiveDetect.jniLiveDetectInit(p.imageWidth, p.imageHeight, p.ProcessMaxFrames, p.MaxEyeDis, methodsIdx);
	}

	public int liveDetectResetMethod(int[] resetParams) {
		return FaceLiveDetect.jniLiveDetectReset(resetParams);
	}

	public int liveDetectSetMethod(int[] methodsIdx) {
		return FaceLiveDetect.jniLiveDetectSetMethod(methodsIdx);
	}

	/** 检测一帧：结果状态与人脸数写入 result；人脸框与关键点由引擎填入 rect、point。 */
	public int liveDetecting(byte[] data, RetValueFromAlgo result, THIDFaceRect[] rect, PointF[] point) {
		// The engine fills ret with two ints: ret[0] indexes the THIDMovementLiveState constants
		// in declaration order, so a value outside that range throws
		// ArrayIndexOutOfBoundsException; ret[1] is the face count.
		int[] ret = new int[2];
		int code = FaceLiveDetect.jniLiveDetecting(data, ret);
		result.movementLiveState = LiveDetect.THIDMovementLiveState.values()[ret[0]];
		result.faceNum = ret[1];
		return code;
	}
}
