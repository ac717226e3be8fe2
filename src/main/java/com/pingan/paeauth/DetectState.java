/*
 * Models engine prompts and results as fixed shared instances that are compared by identity, plus
 * countdown states that are built on demand. Every fixed state carries zero seconds. fromSeconds
 * makes a new COUNTDOWN state on each call, and toString appends the seconds only when they are
 * positive.
 */
package com.pingan.paeauth;

/**
 * 检测状态：引擎提示与结果，倒计时中的剩余秒数由 {@link #fromSeconds} 给出。
 */
public final class DetectState {
	/**
	 * Each constant here has 0 seconds, so getSeconds returns 0 for it.
	 */
	public static final DetectState DECTECT_START = new DetectState("DECTECT_START", 0);
	public static final DetectState DECTECT_MOUTH_START = new DetectState("DECTECT_MOUTH_START", 0);
	public static final DetectState DECTECT_HEAD_START = new DetectState("DECTECT_HEAD_START", 0);
	public static final DetectState HAS_FACE = new DetectState("HAS_FACE", 0);
	public static final DetectState NO_FACE = new DetectState("NO_FACE", 0);
	public static final DetectState MUTII_FACE = new DetectState("MUTII_FACE", 0);
	public static final DetectState TOO_NEAR = new DetectState("TOO_NEAR", 0);
	public static final DetectState TOO_LEFT = new DetectState("TOO_LEFT", 0);
	public static final DetectState TOO_RIGHT = new DetectState("TOO_RIGHT", 0);
	public static final DetectState TOO_UP = new DetectState("TOO_UP", 0);
	public static final DetectState TOO_DOWN = new DetectState("TOO_DOWN", 0);
	public static final DetectState TOO_DARK = new DetectState("TOO_DARK", 0);
	public static final DetectState TOO_LIGHT = new DetectState("TOO_LIGHT", 0);
	public static final DetectState TOO_BLUR = new DetectState("TOO_BLUR", 0);
	public static final DetectState DETECTION_SUCCESS = new DetectState("DETECTION_SUCCESS", 0);
	public static final DetectState DETECTION_TIMEOUT = new DetectState("DETECTION_TIMEOUT", 0);
	public static final DetectState DETECTION_FAILED_DISCONTINUITYATTACK = new DetectState("DETECTION_FAILED_DISCONTINUITYATTACK", 0);

	private final String name;
	private final int seconds;

	private DetectState(String name, int seconds) {
		this.name = name;
		this.seconds = seconds;
	}

	/** 倒计时提示：还剩 seconds 秒；秒数用完（0 及以下）为 null，即超时。 */
	public static DetectState fromSeconds(int seconds) {
		// Each call returns a new object, so two countdown states never match with ==. For
		// example, fromSeconds(3) prints as COUNTDOWN(3), while fromSeconds(0) or fromSeconds(-1)
		// returns null.
		return seconds > 0 ? new DetectState("COUNTDOWN", seconds) : null;
	}

	public int getSeconds() {
		return seconds;
	}

	@Override
	public String toString() {
		// Fixed states print only their name, because their seconds are 0.
		return seconds > 0 ? name + "(" + seconds + ")" : name;
	}
}
