package com.pingan.paeauth;

import com.pingan.paeauth.model.DetectionResult;

/**
 * Callbacks run on the detection thread or the countdown timer thread, not the caller's thread.
 */
public abstract class DetectListener {
	//人脸检测的结果。
    public abstract void onDetectionResult(final DetectionResult result, final DetectState state);
	/**
	 * 获取人脸检测状态描述。
	 * 
	 * @param state	 检测状态。
	 * @return		 检测描述。
	 */
    public abstract String describeState(final DetectState state);
}
