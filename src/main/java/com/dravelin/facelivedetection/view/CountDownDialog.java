/*
 * Shows a non-cancelable dialog that steps an ImageView through three drawables one second apart,
 * then dismisses itself and calls countDownDialogInterface.setResult. show() resets the counter
 * and posts the first tick, and the handler keeps re-posting until all three images have been
 * shown. The handler is bound to the looper of the thread that constructs the dialog, so ticks run
 * there. release() clears isCallable, so a countdown still running ends without dismissing or
 * calling back.
 */
package com.dravelin.facelivedetection.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dravelin.facelivedetection.utils.FileUtils;

public class CountDownDialog {

	private AlertDialog dialog = null;
	private View view = null;
	private ImageView img_wait = null;
	ImageView img_count = null;
	private Animation animation = null;
	/**
	 * Each STATE_START tick shows countArray[mCount] and schedules the next; on the fourth tick
	 * mCount is 3 and, if still callable, STATE_STOP follows 200 ms later.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STATE_START:

					if (mCount < 3) {
						mHandler.sendEmptyMessageDelayed(STATE_START, 1000);
						Drawable drawable = mContext.getResources().getDrawable(countArray[mCount]);
						img_count.setImageDrawable(drawable);
						mCount++;
					} else {
						if (isCallable){
							mHandler.sendEmptyMessageDelayed(STATE_STOP, 200);
						}
					}
					break;
				case STATE_STOP:
					dismisss();
					break;
				default:
					break;
			}
		}

	};
	Context mContext;
	int mCount = 0;
	int[] countArray = new int[3];
	/**
	 * Cleared by release, which stops the final tick from scheduling dismissal.
	 */
	boolean isCallable;
	public interface  CountDownDialogInterface{
		public void setResult();
	}

	public CountDownDialogInterface countDownDialogInterface=null;

	private final static int  STATE_START = 1;
	private final static int  STATE_STOP = 2;

    public CountDownDialog(Context context) {
        this.mContext = context;
        view = LayoutInflater.from(context).inflate(
                FileUtils.getResIdByTypeAndName("layout", "htjc_countdown_dialog"), null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        img_count = (ImageView) view.findViewById(FileUtils.getResIdByTypeAndName("id", "img_count"));
        animation = AnimationUtils.loadAnimation(context, FileUtils.getResIdByTypeAndName("drawable", "htjc_waiting_anim"));
        countArray = new int[]{
                FileUtils.getResIdByTypeAndName("drawable", "htjc_img_count_3"),
                FileUtils.getResIdByTypeAndName("drawable", "htjc_img_count_2"),
                FileUtils.getResIdByTypeAndName("drawable", "htjc_img_count_1")
        };
    }

    public void show() {
		isCallable = true;
		mCount = 0;
		dialog.show();
		dialog.setContentView(view);
		// The first tick comes 200 ms after show, so the total run is about 3.2 s plus the final
		// 200 ms. mCount is reset above, so each show() runs the full countdown.
		mHandler.sendEmptyMessageDelayed(STATE_START, 200);
	}

	/**
	 * Drops the dialog only while it is showing; a hidden dialog is kept for the next show.
	 */
	public void release() {
		isCallable = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * The callback is called even when the dialog reference has already been cleared.
	 */
	public void dismisss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (countDownDialogInterface!=null){
			countDownDialogInterface.setResult();
		}
	}
	public AlertDialog getDialog() {
		return dialog;
	}
}
