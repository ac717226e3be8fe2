/*
 * Holds one shared detection engine that owns the native detector, the frame queue and the worker
 * thread. Callers get it with getInstance, load the model with initModel, call start to create a
 * fresh queue and worker, push decoded frames, and call stop to cancel the timer and interrupt the
 * worker. Its package-private flags and timer are shared with the worker, which reads and writes
 * them while it runs.
 */
package com.pingan.paeauth;

import com.pingan.paeauth.algorithm.CallFaceDetect;
import com.pingan.paeauth.model.DetectionResult;
import com.pingan.paeauth.model.Frame;

import java.util.Timer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

//对外展示一个人脸活体检测引擎接口
public final class FaceDetector {
	//使用单例
	private static FaceDetector instance = null;
	//人脸活体检测会话
	private SessionConfig config = null;
	// 人脸活体检测工作线程
	private DetectionThread worker = null;
	// 解码帧队列
	private BlockingDeque frameQueue = null;
	// 是否已经初始化检测模型
	private static Boolean initialized = false;
	/**
	 * Created on the first initModel call; start hands it to the worker, so initModel must succeed
	 * before start.
	 */
	private CallFaceDetect detector = null;
	
	// 检测超时计时器
	Timer timer = null;
	boolean stopped = false;
	// 是否要对帧做上下翻转
	boolean mirrored = false;
	// 用于配置是否发出方向类错误
	boolean directionHints = false;	

	private FaceDetector(SessionConfig config) {
		this.config = config;
	}

	//根据config获得相应的人脸检测活体引擎实例
	public synchronized static FaceDetector getInstance(SessionConfig config) {
		// A later call keeps the existing instance, queue and worker and only swaps in the new
		// config.
		if (null != instance) {
			instance.config = config;
			return instance;
		}
		instance = new FaceDetector(config);
		return instance;
	}

	/**
	 * 人脸检测。
	 * 
	 * @param gray_image	灰度图。
	 * @param nWidth		画面宽。
	 * @param nHeight		画面高。
	 * @return				人脸框。
	 */
	final synchronized int[] detectFace(final CallFaceDetect detector, final float[] gray_image, int nWidth, int nHeight) {
		int[] faceRect = detector.LMS_GetFaceRect(gray_image, nWidth, nHeight);
		return faceRect;
	}

	// 用帧数据和人脸框[x,y,宽,高]生成检测结果，无人脸框时置0。
	static DetectionResult createResult(byte[] data, int[] faceRect) {
		DetectionResult result = new DetectionResult();
		result.setImage(data);
		if (faceRect != null) {
			result.setFaceX(faceRect[0]);
			result.setFaceY(faceRect[1]);
			result.setFaceWidth(faceRect[2]);
			result.setFaceHeight(faceRect[3]);
		} else {
			result.setFaceX(0);
			result.setFaceY(0);
			result.setFaceWidth(0);
			result.setFaceHeight(0);
		}
		return result;
	}

	// 向四周扩大人脸框[x,y,宽,高]，并裁剪到画面范围内。
	int[] expandFaceRect(int width, int height, int[] faceRect) {
		// Grows left by 0.2 of width and up by 0.38 of height, width by 0.4 and height by 0.5,
		// e.g. [100,100,200,200] becomes [60,24,280,300].
		int[] expanded = {(int) (faceRect[0] - 0.2F * faceRect[2]), (int) (faceRect[1] - 0.38000000566244124 * faceRect[3]),
				(int) (faceRect[2] + 0.4F * faceRect[2]), (int) (faceRect[3] + 0.5000000074505806 * faceRect[3])};
		if (expanded[0] < 0) {
			expanded[0] = 0;
		}
		if (expanded[1] < 0) {
			expanded[1] = 0;
		}
		// Keeps x+width and y+height below the frame size, e.g. x 360 with width 280 in a 480-wide
		// frame gets width 119.
		if (expanded[2] + expanded[0] >= width) {
			expanded[2] = width - expanded[0] - 1;
		}
		if (expanded[3] + expanded[1] >= height) {
			expanded[3] = height - expanded[1] - 1;
		}
		return expanded;
	}

	// 外域把解码帧异步推到这里。
	public synchronized final int pushFrame(byte[] data, int nWidth, int nHeight) {
		++frameCounter;
		// Return codes: 1 before start, 2 if building the Frame throws, 3 when the bounded queue
		// is full, 4 on an exception while offering, 0 otherwise.
		if (null == frameQueue) {
			return 1;
		}
		Frame frame;
		// 封装帧数据
		try {
			frame = new Frame(data,nWidth,nHeight);
		} catch (Exception e) {
			return 2;
		}
        // 隔帧入队
		try {
			// Only even-numbered calls enqueue; odd ones drop the frame and return 0.
			if (0 == frameCounter % 2) {
				boolean offered = frameQueue.offer(frame);
				return offered ? 0 : 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 4;
		}
		return 0;
	}

	// 结束人脸检测。
	public final synchronized void stop() {
		if (timer != null)
			timer.cancel();
		if (null != worker) {
			// A worker blocked in take() leaves run through its InterruptedException handler.
			worker.interrupt();
		}
	}
	
	// 倒计时秒数
	int countdown = 0;
	public final void setCountdown(int seconds) {
		this.countdown =seconds;
	}
	// 启动人脸检测。创建帧队列和工作线程。
	public final void start(DetectListener listener) {
		frameQueue = new LinkedBlockingDeque(DetectionConfig.queueCapacity);
		frameCounter = 0;
		worker = new DetectionThread(this);
		worker.setConfig(config);
		worker.setFrameQueue(frameQueue);
		worker.setListener(listener);
		worker.setDetector(detector);
		worker.start();
	}

	public final void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	long frameCounter = 0;
	boolean thresholdSet = false;

	/**
	 * 初始化检测模型。
	 * 
	 * @param listener 检测回调。
	 * @return 初始化结果码。0：成功；5：检测器初始化失败。
	 */
	public synchronized final int initModel(final DetectListener listener) {
		// initialized is static, so a successful load counts for every later call.
		synchronized (initialized) {
			if (!initialized) {
				if (null == detector) {
					detector = new CallFaceDetect();
				}
				// 使用会话token初始化检测器
				int ret = detector.initModel(config.getToken());
				// On failure initialized stays false, so a retry runs the model init again.
				if (ret != 0)
					return 5;
				initialized = true;
			}
			return 0;
		}
	}
	
	public final void setDirectionHints(boolean directionHints) {
		this.directionHints = directionHints; 
	}
	
}
