/*
 * Shows the latest of a burst of messages as a long Toast, posting from a background HandlerThread
 * and using the application context. Each showMessage adds to the list and reschedules a single
 * runnable after delayMillis, so calls that arrive within the delay collapse into one toast
 * showing the last text. One static instance is created lazily; destroy quits the looper and
 * clears the instance, so the next getInstance builds a fresh one.
 */
package com.valvabex.hybridframe.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Toast显示助手<br>
 * 		1.在快速显示Toast信息的时候，防止连续显示 <br>
 * 		2.防止Toast发生泄露
 * 
 */
public class ToastHelper {
	static ToastHelper instance;
	/**
	 * handler 消息队列
	 */
	Handler handler;
	/**
	 * 待显示的Toast信息的数据结构
	 */
	ArrayList<ToastMessage> messages = new ArrayList<ToastMessage>();
	/**
	 * 显示Toast前的延迟时长
	 */
	long delayMillis;
	/**
	 * 是否已经销毁
	 */
	boolean destroyed = false;
	/**
	 * 全局的Context的引用
	 * 	防止内存泄露
	 */
	Context appContext;
	/**
	 * 显示消息线程的实现
	 */
	Runnable showRunnable = new Runnable() {
		public void run() {
			synchronized (messages) {
				// Only the newest entry is shown, and an empty text shows nothing. The lock is
				// shared with showMessage and onResume, which change the list.
				if (!messages.isEmpty() && !TextUtils.isEmpty(messages.get(messages.size()-1).text))
				Toast.makeText(appContext, messages.get(messages.size()-1).text, Toast.LENGTH_LONG).show();
			}
		}
	};

	private ToastHelper(Context context) {
		appContext = context.getApplicationContext();
		// This thread's looper runs every toast post until destroy quits it.
		HandlerThread handlerThread = new HandlerThread("");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * 获取ToastHelper的实例
	 * 	并提供空间的Context
	 */
	public static ToastHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new ToastHelper(context);
		}

		return instance;
	}

	/**
	 * 显示Toast信息
	 * @param tag 信息表识
	 * @param msg 将要显示的信息
	 */
	public void showMessage(final String tag, final String msg) {
		if (!destroyed) {
			// The timestamp is the current time in milliseconds as a string.
			ToastMessage message = new ToastMessage(tag, System.currentTimeMillis() + "", msg);

			synchronized (messages) {
				messages.add(message);
			}

			// Removing the runnable before posting it keeps at most one pending run, which
			// restarts the delay.
			handler.removeCallbacks(showRunnable);
			handler.postDelayed(showRunnable, delayMillis);
		}
	}

	/**
	 * 销毁ToastHelper
	 * 	主要是防止内存泄漏
	 */
	/**
	 * 页面回到前台：丢弃暂停期间积压的提示
	 */
	public void onResume() {
		// Cancels any pending toast and clears the queued messages.
		handler.removeCallbacks(showRunnable);
		synchronized (messages) {
			messages.clear();
		}
	}

	public void destroy() {
		destroyed = true;
		// Once destroyed is true, showMessage does nothing.
		handler.getLooper().quit();
		instance = null;
	}

	/**
	 * Toast信息的数据结构
	 * 
	 */
	class ToastMessage {
		String tag;
		String timestamp;
		String text;

		public ToastMessage(final String tag, final String timestamp,
				final String text) {
			this.tag = tag;
			this.timestamp = timestamp;
			this.text = text;
		}

	}

}
