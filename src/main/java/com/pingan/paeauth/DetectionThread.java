/*
 * Runs a worker thread that takes camera frames from a blocking queue and drives a native face
 * detector through a liveness check. Each frame becomes one float per pixel and may be flipped. It
 * is then checked for face count, position, size, brightness, blur, eye score and head pose, and
 * the least blurred frontal frame is kept as the best frame. After enough best-frame replacements
 * it either reports success or, depending on the session state, moves to a mouth-open or head-turn
 * step that tracks the face and checks for discontinuity. The stop flag, timer and threshold flag
 * live on the owning FaceDetector, and the setters must run before start().
 */
package com.pingan.paeauth;

import com.pingan.paeauth.algorithm.CallFaceDetect;
import com.pingan.paeauth.model.DetectionResult;
import com.pingan.paeauth.model.Frame;

import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.BlockingDeque;

//人脸活体检测线程
final class DetectionThread extends Thread {
	
	private SessionConfig config = null;
	
	private DetectListener listener = null;
	// 帧队列
	private BlockingDeque frameQueue = null;

	private CallFaceDetect detector;
	private FaceDetector owner;

	DetectionThread(FaceDetector owner) {
		this.owner = owner;
		new LinkedList<byte[]>();
		this.detector = null;
	}
    
    public final void setDetector(CallFaceDetect detector) {
    	this.detector = detector;
    }
	public final void setListener(DetectListener listener) {
		this.listener = listener;
	}
	
	public final void setConfig(SessionConfig config) {
		this.config = config;
	}
	//setFrameQueue在run()之前被调用
	
	public final void setFrameQueue(BlockingDeque frameQueue) {
		this.frameQueue = frameQueue;
	}
	
	
	// 最佳帧属性
	private Frame bestFrame = null;
	private float bestBlur = -100;
	/**
	 * Counts how many times the best frame was replaced, not how many frames passed; success needs
	 * DetectionConfig.minBestFrames of these.
	 */
	private int bestCount = 0;
	private int[] bestFaceRect = null;
	/**
	 * Brightness of the last frame that fell in the 55 to 200 range; it is copied into the result.
	 */
	private float brightness = 0;
	
	// 人脸框缓存
	private int[] faceRectBuffer = new int[4];
	
	/**
	 * Loops until owner.stopped is set, or until an InterruptedException from frameQueue.take()
	 * ends it, for example when FaceDetector.stop() interrupts the thread while it waits.
	 */
	@Override
	public final synchronized void run() {
			try {
				detector.initial_Global();

				bestBlur = -100;
				// 眨眼阈值，由开始阶段的眼睛活性均值算出
				float eyeThreshold = 0.2f;
				// Each later step resets the detector and announces itself only once, on its first
				// frame.
				boolean isFirstFrameForMouth = true;
				boolean isFirstFrameForHead = true;

				float[] pEye = new float[] { 0 };
				float[] poseResult = new float[3];
				
				// 初始化
				faceRectBuffer[0] = 0;
				faceRectBuffer[1] = 0;
				faceRectBuffer[2] = 0;
				faceRectBuffer[3] = 0;
				// 等待1秒
				long dStart = System.currentTimeMillis();
				while (System.currentTimeMillis() - dStart < 1000);
				// dStart is reset after the one-second wait, so the eye-baseline window below
				// covers the first second after the timer starts.
				dStart = System.currentTimeMillis();
				// 重置终止标志
				owner.stopped = false;
				// Cleared so the blink threshold is recomputed for this run.
				owner.thresholdSet = false;
				// 启动检测超时计时器
				owner.timer = new Timer();
				owner.timer.schedule(new CountdownTask(owner,listener), 1000,1000);
				int eyeFrameCount = 0;
				float eyeSum = 0;
				int blurCount = 0;
				int noFaceCount = 0;
				int badLightCount = 0;
				// 检测步骤：0 人脸+眨眼，1 张嘴，2 转头
				int eyeDetectState = 0;
				// Built once the blink step finishes, then reused by the mouth and head steps,
				// which add their scores to it.
				DetectionResult result = null;
				while (!owner.stopped) {
					if( eyeDetectState == 0 ) { // 步骤:人脸+眨眼
						// 线程阻塞，等帧数据
						Frame frame = (Frame) frameQueue.take();
						byte[] data = frame.getData();
						int nWidth = frame.getWidth();
						int nHeight = frame.getHeight();
						// JNI调用的参数类型是浮点数组
						float[] picturedata = new float[nWidth*nHeight];
			
						// picturedata is sized at one float per pixel of the frame.
						ImageUtils.bytesToFloats(picturedata ,data, nWidth, nHeight);
						if (owner.mirrored) {
							ImageUtils.flipVertical(picturedata, nWidth, nHeight);
						}
						
						// 检查人脸框
						int[] rect = owner.detectFace(detector, picturedata, nHeight, nWidth);
						// rect[0] is a face-count or status code and rect[1], rect[2] the corner;
						// width and height are half the sum and half the difference of rect[3] and
						// rect[4], e.g. 220 and 20 give width 120 and height 100.
						int[] faceInfo = { rect[0], rect[1], rect[2], (rect[3] + rect[4]) / 2, (rect[3] - rect[4]) / 2 };
						
						// Codes -1 and -2 drop the frame without any listener call.
						if (faceInfo[0] == -1 || faceInfo[0] == -2) {
							System.out.println((String) null);
							continue;
						}
						if (faceInfo[0] == 0 || faceInfo[0] == -3) {
							noFaceCount++;
							// Only every reportInterval-th frame without a face is reported, e.g.
							// with 5 on the 5th, 10th and so on; this counter is not reset during
							// the run.
							if (noFaceCount % DetectionConfig.reportInterval == 0) {
								listener.describeState(DetectState.NO_FACE);
							}
							continue;
						}
						// Only a frame with exactly one face gets past this point.
						if (faceInfo[0] > 1) {
							listener.describeState(DetectState.MUTII_FACE);
							continue;
						}
						listener.describeState(DetectState.HAS_FACE);

						// 检测边缘，确保完整人脸
						float outX = 480-faceInfo[1]-faceInfo[3];
						// outX mirrors x against a 480-pixel-wide frame; the checks below use
						// fixed 480 by 640 bounds whatever the frame's real size.
						float outY = faceInfo[2];
						float outWidth = faceInfo[3] ;
						float outHeight = faceInfo[4];

						// 按照原图像比例判断人脸大小
						if (outWidth / 480.0 > 0.4) {
							// Faces wider than 0.4 of 480, i.e. above 192 pixels, are rejected as
							// too near.
							listener.describeState(DetectState.TOO_NEAR);
							continue;
						}
						// The face needs a margin of half its width on each side and half its
						// height above and below; e.g. width 100 at outX 40 gives 40 - 50 < 0, so
						// TOO_LEFT, or NO_FACE when directionHints is off.
						if (outX - (0.5f) * outWidth < 0) {
							if(owner.directionHints) {
								listener.describeState(DetectState.TOO_LEFT);
							} else {
								listener.describeState(DetectState.NO_FACE);
							}
							
							continue;
						}
						if (outX + outWidth + outWidth * (0.5f) > 480.0f) {
							if(owner.directionHints) {
								listener.describeState(DetectState.TOO_RIGHT);
							} else {
								listener.describeState(DetectState.NO_FACE);
							}
							
							continue;
						}
						if (outY + outHeight + (0.5f) * outHeight > 640.0f) {
							if(owner.directionHints) {
								listener.describeState(DetectState.TOO_DOWN);
							} else {
								listener.describeState(DetectState.NO_FACE);
							}
							
							continue;
						}
						if (outY - (0.5f) * outHeight < 0) {
							if(owner.directionHints) {
								listener.describeState(DetectState.TOO_UP);
							} else {
								listener.describeState(DetectState.NO_FACE);
							}
							
							continue;
						}
						// 亮度检测
						float brightness = detector.Brightness(picturedata, nHeight, nWidth,
								faceInfo[1], faceInfo[2], faceInfo[3],
								faceInfo[4]);

						// Inclusive range; frames outside it fall through to the bad-light
						// counting at the end of this step.
						if (brightness >= 55 && brightness <= 200) {
							this.brightness = brightness;
							
							// 开始阶段只累计眼睛活性值
							if (System.currentTimeMillis() - dStart <= 1000) {
								// During the first second only the eye score is summed for the
								// baseline; blur and pose are not checked yet.
								detector.EyesActiveDetector(0.1f, pEye);
								eyeSum = pEye[0] + eyeSum;
								eyeFrameCount++;
								continue;
							}
	
							// 计算运动模糊
							float blurness = detector.getMotionBlurness(picturedata, nHeight, nWidth, faceInfo[1], faceInfo[2], faceInfo[3],faceInfo[4]);
							// Written as a negated test so a NaN blur is also counted as too
							// blurry.
							if (!(blurness >= 0.1f)) {
								blurCount++;
								if (blurCount % DetectionConfig.reportInterval == 0) {
									listener.describeState(DetectState.TOO_BLUR);
								}
								continue;
							}
							// Runs once per session: eye scores summing to 3.0 over 10 frames give
							// 0.3 * 0.8 = 0.24; with no baseline frames the threshold stays 0.2.
							if (!owner.thresholdSet) {
								// 使用前面帧的眼睛活性均值设定眨眼阈值
								eyeThreshold = eyeFrameCount > 0 ? eyeSum / eyeFrameCount * 0.8f : 0.2f;
								owner.thresholdSet = true;
							}
							detector.EyesActiveDetector(0.1f, pEye);
							// A frame whose eye score is below the threshold is skipped with no
							// further checks.
							if (!(pEye[0] < eyeThreshold)) {
								int[] pose = detector.Get_Pose_Detect(poseResult);
								if (pose[0] != 0) {
									// A nonzero pose status returns from run, ending the thread
									// without a listener call.
									System.out.println("call Get_Pose_Detect error: " + pose[0]);
									return;
								}
								// 将结果换成角度
								float yaw = pose[3] / 100.0f;
								float pitch = pose[1] / 100.0f;
								// Pose values are hundredths of a degree and roll has 8
								// subtracted, e.g. pose[2] = 2000 gives 12.0; all three angles
								// must lie within ±15 to count as frontal.
								float row = pose[2] / 100.0f - 8.0f;
								// 只接受正脸
								if (!(yaw > 15.0f) && !(yaw < -15.0f) && !(pitch > 15.0f) && !(pitch < -15.0f)
										&& !(row > 15.0f) && !(row < -15.0f)) {
									int[] faceRect = new int[4];
									for (int n = 0; n < 4; n++) {
										faceRect[0] = faceInfo[1];
										faceRect[1] = faceInfo[2];
										faceRect[2] = faceInfo[3];
										faceRect[3] = faceInfo[4];
									}
									// 保留运动模糊值最大的帧为最佳帧
									if (bestFrame == null) {
										bestFrame = frame;
										bestCount++;
										// The stored rect is the expanded, clipped one, not the
										// raw face box.
										bestFaceRect = owner.expandFaceRect(nWidth, nHeight, faceRect);
										bestBlur = blurness;
									} else if (blurness > bestBlur) {
										bestBlur = blurness;
										bestFrame = frame;
										bestCount++;
										bestFaceRect = owner.expandFaceRect(nWidth, nHeight, faceRect);
									}
									if (bestCount >= DetectionConfig.minBestFrames) {
										assert bestFrame != null;
										assert bestFaceRect != null;
										// The image comes from the best frame, while the eye score
										// and angles come from the current frame.
										result = FaceDetector.createResult(bestFrame.getData(), bestFaceRect);
										result.setBrightness(this.brightness);
										result.setEyeScore(pEye[0]);
										result.setBlurness(bestBlur);
										result.setPitch(pitch);
										result.setRoll(row);
										result.setYaw(yaw);
										// State 0 ends the session with success after the blink
										// step alone.
										if (config.getState() == 0) {
											owner.timer.cancel();
											listener.onDetectionResult(result, DetectState.DETECTION_SUCCESS);
											owner.stopped = true;
											Thread.currentThread().interrupt();
											break;
										}
										// 状态1进入张嘴检测，状态2随机进入张嘴或转头检测
										eyeDetectState = config.getState() == 1 ? 1
												: config.getState() == 2 ? (int) (Math.random() * 2.0) + 1 : eyeDetectState;
										// State 2 picks step 1 or 2 because Math.random()*2
										// truncates to 0 or 1; any other state keeps the step at
										// 0. A cancelled Timer cannot take new tasks, so a fresh
										// one is created and its countdown starts at once.
										owner.timer.cancel();
										owner.timer = null;
										owner.timer = new Timer();
										owner.timer.schedule(new CountdownTask(owner, listener), 0, 1000);
									}
								}
							}
							continue;
						}
						// One counter serves both dark and light frames; on every
						// reportInterval-th bad frame the local brightness decides which state is
						// sent.
						badLightCount++;
						if (badLightCount % DetectionConfig.reportInterval == 0) {
							if (brightness < 55) {
								listener.describeState(DetectState.TOO_DARK);
								continue;
							}
							listener.describeState(DetectState.TOO_LIGHT);
						}
						continue;
					} else if(eyeDetectState == 1) { // 步骤:张嘴

						if(isFirstFrameForMouth) {
							detector.initial_Global();
							listener.describeState(DetectState.DECTECT_MOUTH_START);
							isFirstFrameForMouth = false;
						}
						Frame frame = (Frame) frameQueue.take();	
						byte[] data = frame.getData();
						int nWidth = frame.getWidth();
						int nHeight = frame.getHeight();
						float[] picturedata = new float[ nWidth * nHeight ];
						ImageUtils.bytesToFloats(picturedata ,data, nWidth, nHeight);
						if (owner.mirrored) {
							ImageUtils.flipVertical(picturedata, nWidth, nHeight);
						}
						// This step tracks landmarks instead of calling detectFace and skips the
						// edge, light and blur checks.
						int[] shape = detector.LMS_TrackFaceRect(picturedata, nHeight, nWidth);
						
						// The mouth score is only computed when shape[0] is 1 and is written into
						// the result from the blink step.
						if(shape[0] == 1) {
							float[] pMouth = new float[] {3f};
							int mouthrn = detector.MouthActiveDetector(0.15f, pMouth);
							result.setMouthScore(pMouth[0]);
							if(mouthrn == 1) { // 检测到张嘴
								owner.timer.cancel();
								listener.onDetectionResult(result, DetectState.DETECTION_SUCCESS);
								owner.stopped = true;
								Thread.currentThread().interrupt();
								continue;
							}
						}
						// Every frame is checked for velocity and tracking discontinuity, and
						// either check failing ends the session with a failure state.
						if(detector.VelocityEstimate(shape[1], shape[2], shape[3], shape[4], 0, 0, 0, 0, 200, 0) != 0) {
							listener.describeState(DetectState.DETECTION_FAILED_DISCONTINUITYATTACK);
							owner.timer.cancel();
							owner.stopped = true;
							Thread.currentThread().interrupt();
							continue;
						}
						int trackState = shape[0];
						if(detector.NoncontinuityAttack(trackState) == 1) {
							listener.describeState(DetectState.DETECTION_FAILED_DISCONTINUITYATTACK);
							owner.timer.cancel();
							owner.stopped = true;
							Thread.currentThread().interrupt();
						}
						continue;
					} else if(eyeDetectState == 2) { // 步骤:转头

						if (isFirstFrameForHead) {
							detector.initial_Global();
							listener.describeState(DetectState.DECTECT_HEAD_START);
							isFirstFrameForHead = false;
						}
						Frame frame = (Frame) frameQueue.take();	
						byte[] data = frame.getData();
						int nWidth = frame.getWidth();
						int nHeight = frame.getHeight();
						float[] picturedata = new float[ nWidth * nHeight ];
						ImageUtils.bytesToFloats(picturedata ,data, nWidth, nHeight);
						if (owner.mirrored) {
							ImageUtils.flipVertical(picturedata, nWidth, nHeight);
						}
						int[] shape = detector.LMS_TrackFaceRect(picturedata, nHeight, nWidth);
						// Pose is read on every frame, and a nonzero status ends the thread as in
						// the blink step.
						int[] pose = detector.Get_Pose_Detect(poseResult);
						if (pose[0] != 0) {
							System.out.println("call Get_Pose_Detect error: " + pose[0]);
							return;
						}
						// 将结果换成角度
						float yaw = pose[3] / 100.0f;
						float pitch = pose[1] / 100.0f;
						float row = pose[2] / 100.0f - 8.0f;

						if (shape[0] == 1) {
							int headrn = detector.HeadActiveDetector(pitch, yaw, row);
							result.setHeadScore((float) headrn);
							// Here success is a return of 0, whereas the mouth step succeeds on 1.
							if (headrn == 0) {
								owner.timer.cancel();
								listener.onDetectionResult(result, DetectState.DETECTION_SUCCESS);
								owner.stopped = true;
								Thread.currentThread().interrupt();
								continue;
							}
						}
						if(detector.VelocityEstimate(shape[1], shape[2], shape[3], shape[4], 0, 0, 0, 0, 200, 0) != 0) {
							listener.describeState(DetectState.DETECTION_FAILED_DISCONTINUITYATTACK);
							owner.timer.cancel();
							owner.stopped = true;
							Thread.currentThread().interrupt();
							continue;
						}
						int trackState = shape[0];
						if(detector.NoncontinuityAttack(trackState) == 1) {
							listener.describeState(DetectState.DETECTION_FAILED_DISCONTINUITYATTACK);
							owner.timer.cancel();
							owner.stopped = true;
							Thread.currentThread().interrupt();
						}
						continue;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
}
