/*
 * Registers a broadcast receiver for screen-off events on the given context and passes them on to
 * one listener as lock presses. startWatch registers the current receiver and stopWatch
 * unregisters it, so stopWatch should only follow a matching startWatch; Android's
 * unregisterReceiver throws for a receiver that is not registered. The receiver can be replaced
 * through setmRecevier, but only before startWatch, so that the same object is registered and
 * later unregistered.
 */
package com.dravelin.facelivedetection.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 *  监听电源键（锁屏）
 * Watch power key pressed action
 *
 */
public class PowerWatcher {

	private static final String TAG = PowerWatcher.class.getSimpleName();
	private Context mContext;
	private IntentFilter mIntentFilter;
	private InnerRecevier mInnerRecevier;

	public PowerWatcher(Context context) {
		mContext = context;
		// The filter admits only ACTION_SCREEN_OFF, so the "reason" extra check in onReceive only
		// ever sees screen-off intents.
		mIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		mInnerRecevier = new InnerRecevier();
	}

	private OnPowerPressedListener mOnPowerPressedListener;

	public void setOnPowerPressedListener(OnPowerPressedListener listener) {
		mOnPowerPressedListener = listener;
	}

	public void startWatch() {
		if (mInnerRecevier != null) {
			mContext.registerReceiver(mInnerRecevier, mIntentFilter);
		}
	}

	public void stopWatch() {
		if (mInnerRecevier != null) {
			mContext.unregisterReceiver(mInnerRecevier);
		}
	}

	public InnerRecevier getmRecevier() {
		return mInnerRecevier;
	}

	public void setmRecevier(InnerRecevier mRecevier) {
		this.mInnerRecevier = mRecevier;
	}

	/**
	 * 广播接受者，用于监听锁屏或电源键按下的系统消息
	 *
	 */
	class InnerRecevier extends BroadcastReceiver {

		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// The listener is called directly, so setOnPowerPressedListener has to be called
				// before startWatch.
				mOnPowerPressedListener.onLockPressed();
			}

			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// A screen-off intent that also carries reason "lock" reaches both branches and fires
			// onLockPressed twice.
			if (reason != null && reason.equalsIgnoreCase("lock")) {
				mOnPowerPressedListener.onLockPressed();
			}
		}
	}

	/**
	 * 监听电源键时回调接口
	 *
	 */
	public interface OnPowerPressedListener {
		/**
		 * 锁屏
		 */
		void onLockPressed();
	}
}
