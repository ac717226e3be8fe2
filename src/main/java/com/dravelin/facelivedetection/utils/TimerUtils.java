/*
 * Runs a runnable once per second on a scheduled pool until stopTimer is called. restCount is a
 * public counter kept for callers and is not changed here. stopTimer shuts the executor down and
 * nulls it, so a later startTimer builds a fresh one.
 */
package com.dravelin.facelivedetection.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimerUtils {
	public int restCount;
	private Runnable mRunnable;
	private ScheduledThreadPoolExecutor mExecutor;

	/**
	 * 定时器
	 * 
	 * @param runnable
	 *            调用的函数
	 * @param restTimeCount
	 *            定时器时长
	 */
	public TimerUtils(Runnable runnable, int restTimeCount) {
		mRunnable = runnable;
		restCount = restTimeCount;
		mExecutor = new ScheduledThreadPoolExecutor(5);
	}

	public void startTimer() {
		if (mExecutor == null) {
			mExecutor = new ScheduledThreadPoolExecutor(5);
		}
		// The first run comes after one second and later runs follow every second. Calling this
		// twice without stopTimer schedules the runnable twice.
		mExecutor.scheduleAtFixedRate(mRunnable, 1l, 1l, TimeUnit.SECONDS);
	}

	public void stopTimer() {
		if (mExecutor != null) {
			// shutdownNow cancels pending runs and interrupts any run in progress.
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}
}
