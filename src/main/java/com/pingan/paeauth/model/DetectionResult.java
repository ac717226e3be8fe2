/*
 * Holds one detection result: the chosen frame's bytes, a face rectangle and several scores, all
 * filled through setters. Only the image, the rectangle and the brightness can be read back.
 */
package com.pingan.paeauth.model;

/** 检测结果：最佳帧、扩大后的人脸框及各项得分。 */
public class DetectionResult {
	private byte[] image;
	private int faceX, faceY, faceWidth, faceHeight;
	private float brightness, eyeScore, blurness, pitch, roll, yaw, mouthScore, headScore;

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		// Stores the caller's array itself, so later writes to that array show through getImage.
		this.image = image;
	}

	/**
	 * Builds a new array on each call, in the order x, y, width, height. Editing the returned
	 * array leaves the stored values unchanged.
	 */
	public int[] getFaceRect() {
		return new int[] {faceX, faceY, faceWidth, faceHeight};
	}

	public void setFaceX(int faceX) {
		this.faceX = faceX;
	}

	public void setFaceY(int faceY) {
		this.faceY = faceY;
	}

	public void setFaceWidth(int faceWidth) {
		this.faceWidth = faceWidth;
	}

	public void setFaceHeight(int faceHeight) {
		this.faceHeight = faceHeight;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public float getBrightness() {
		return brightness;
	}

	public void setEyeScore(float eyeScore) {
		this.eyeScore = eyeScore;
	}

	public void setBlurness(float blurness) {
		this.blurness = blurness;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setRoll(float roll) {
		this.roll = roll;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public void setMouthScore(float mouthScore) {
		this.mouthScore = mouthScore;
	}

	public void setHeadScore(float headScore) {
		this.headScore = headScore;
	}
}
