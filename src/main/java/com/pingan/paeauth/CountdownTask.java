/*
 * A per-second timer task that counts down from the owner's countdown value and reports a state
 * for each second through the listener. On its first tick it also announces the start of
 * detection. When DetectState.fromSeconds yields no state for the current second, it reports a
 * timeout, cancels the owner's timer, sets the owner's stopped flag and calls stop() to interrupt
 * the worker thread.
 */
package com.pingan.paeauth;

import java.util.TimerTask;

// 检测超时监控。内含倒计时的状态提示。
class CountdownTask extends TimerTask {
	/**
	 * A private copy of owner.countdown taken at construction, so restarting the timer with a new
	 * task restarts the count.
	 */
	private int countdown;
	private DetectListener listener;
	private FaceDetector owner;
	public CountdownTask(FaceDetector reference,DetectListener listener) {
		this.owner = reference;
		this.countdown = owner.countdown;
		this.listener = listener;
	}
	@Override
	public void run() {
		--countdown;
		// The value before this tick's decrement. With countdown 10, the first run leaves
		// countdown at 9 and gives nextDrop 10, which equals owner.countdown and so also triggers
		// the start message.
		int nextDrop = countdown + 1;
		DetectState state = DetectState.fromSeconds(nextDrop);
		if (nextDrop == owner.countdown) {
			listener.describeState(DetectState.DECTECT_START);
		}
		if (state != null) {
			listener.describeState(state);
		}
		else {
			listener.describeState(DetectState.DETECTION_TIMEOUT);
			owner.timer.cancel();
			owner.stopped = true;
			owner.stop();
		}
	}
}
