/*
 * Wraps one grayscale frame, one byte per pixel, together with its width and height. The
 * constructor checks that the buffer covers width times height.
 */
package com.pingan.paeauth.model;

/** 一帧灰度数据（每像素一字节）及其宽高。 */
public class Frame {
	private final byte[] data;
	private final int width;
	private final int height;

	public Frame(byte[] data, int width, int height) {
		// A larger buffer is accepted. For example, a 640x480 frame needs at least 307200 bytes.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			throw new IllegalArgumentException("frame data does not fill " + width + "x" + height);
		}
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public byte[] getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
