/*
 * Stand-in for paeauth's native face algorithm (com.pingan.paeauth.algorithm.CallFaceDetect, a JNI
 * library not in the tree). Used by com.pingan.paeauth.FaceDetector and DetectionThread.
 * There is no camera and no face model here: the face in view (its box, eye, pose and mouth) comes
 * only from a test's own call (showFace, setPose, setMouthOpen); with none, no face is found.
 * Brightness and motion sharpness are measured on the frame itself. initModel accepts any
 * non-empty session token and refuses a missing one.
 */
package com.pingan.paeauth.algorithm;

public class CallFaceDetect {
	private static volatile int[] face;
	private static volatile float eyeScore = 1f, pitch, yaw, roll;
	private static volatile boolean mouthOpen;

	/** A test's call: one face in view at x,y of size w x h (detector coordinates, eyes open). */
	public static void showFace(int x, int y, int w, int h) {
		face = new int[] {x, y, w, h};
	}

	public static void hideFace() {
		face = null;
	}

	public static void setPose(float pitchDeg, float yawDeg, float rollDeg) {
		pitch = pitchDeg;
		yaw = yawDeg;
		roll = rollDeg;
	}

	public static void setMouthOpen(boolean open) {
		mouthOpen = open;
	}

	public int initModel(String token) {
		return token == null || token.isEmpty() ? -1 : 0;
	}

	public void initial_Global() {
	}

	/** {count, x, y, w + h, w - h}: the caller takes width and height as half the sum and difference. */
	public int[] LMS_GetFaceRect(float[] image, int width, int height) {
		int[] f = face;
		return f == null ? new int[5] : new int[] {1, f[0], f[1], f[2] + f[3], f[2] - f[3]};
	}

	public int[] LMS_TrackFaceRect(float[] image, int width, int height) {
		int[] f = face;
		return f == null ? new int[5] : new int[] {1, f[0], f[1], f[2], f[3]};
	}

	/** Mean grey level of the frame. */
	public float Brightness(float[] image, int width, int height, int x, int y, int w, int h) {
		double sum = 0;
		for (float v : image) {
			sum += v;
		}
		return image.length == 0 ? 0 : (float) (sum / image.length);
	}

	/** Sharpness: mean absolute difference of neighbouring pixels, 0..1 (a blurred frame is near 0). */
	public float getMotionBlurness(float[] image, int width, int height, int x, int y, int w, int h) {
		double sum = 0;
		for (int i = 1; i < image.length; i++) {
			sum += Math.abs(image[i] - image[i - 1]);
		}
		return image.length < 2 ? 0 : (float) (sum / (image.length - 1) / 255.0);
	}

	public int EyesActiveDetector(float threshold, float[] eye) {
		eye[0] = face == null ? 0 : eyeScore;
		return 0;
	}

	/** {error, pitch x100, (roll + 8) x100, yaw x100}. */
	public int[] Get_Pose_Detect(float[] poseResult) {
		return new int[] {0, Math.round(pitch * 100), Math.round((roll + 8) * 100), Math.round(yaw * 100)};
	}

	public int MouthActiveDetector(float threshold, float[] mouth) {
		mouth[0] = mouthOpen ? 1f : 0f;
		return mouthOpen ? 1 : 0;
	}

	/** 0 once the head is turned past 15 degrees. */
	public int HeadActiveDetector(float pitchDeg, float yawDeg, float rollDeg) {
		return Math.abs(yawDeg) > 15 ? 0 : -1;
	}

	public int VelocityEstimate(int x, int y, int w, int h, int a, int b, int c, int d, int limit, int flag) {
		return 0;
	}

	public int NoncontinuityAttack(int trackState) {
		return 0;
	}
}
