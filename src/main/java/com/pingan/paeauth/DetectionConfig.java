/*
 * Global tuning values held as mutable statics, such as the frame queue capacity, how often
 * repeated per-frame errors are reported, the minimum number of best frames, and time limits.
 */
package com.pingan.paeauth;

class DetectionConfig {
	
	//人脸检测解码帧队列大小。
	public static int queueCapacity = 1;
	
	public static int stabilityFrames = 3;
	public static int startupDelay = 1;
	
	public static int maxMouthFrames = 8;
	
	//人脸检测返回错误信息时的返回间隔。
	public static int reportInterval = 5;
	
	//最佳帧的最少数量。
	public static int minBestFrames = 1;
	
	public static int detectionTimeoutMs = 11000;
	
	public static int timeoutMs = 10000;
	
	public static int totalTimeoutMs = 11000;
}
