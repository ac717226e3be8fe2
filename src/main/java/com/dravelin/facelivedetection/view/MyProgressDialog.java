/*
 * Shows a modal wait dialog with an animated image, then closes it on request and runs a callback.
 * show() displays the dialog, starts the animation and begins a Handler polling loop. While the
 * dialog is showing and controlDialog is STATE_START, the loop re-posts itself every 20 ms. Once a
 * caller sets STATE_STOP through setControlDialog, the loop schedules a single close message 100
 * ms later. That message calls dismiss(), which stops the animation, closes the dialog and invokes
 * the registered MyProgressDialogInterface.
 */
package com.dravelin.facelivedetection.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.hk515.patient.R;

public class MyProgressDialog {
	private AlertDialog dialog;
	private View v;
	private ImageView img_wait;
	private Animation animation;
	public static final int STATE_STOP = 0;
	public static final int STATE_START = 1;
	/**
	 * Shared between callers and the Handler loop: setting it to STATE_STOP is the only way the
	 * loop ends in a close.
	 */
	int controlDialog = STATE_START;

	private MyProgressDialogInterface myProgressDialogInterface = null;

	public interface MyProgressDialogInterface{
			void executeTask();
     }

	// 轮询 controlDialog，停止后延时关闭对话框
	Handler mHandler = new Handler() {
		// Message codes reuse the state constants: what == 1 (STATE_START) means poll again, what
		// == 0 (STATE_STOP) means close.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyProgressDialog.this.dismiss();
				break;
			case 1:
				// If the dialog was already closed some other way, polling just stops; dismiss()
				// is not called, so the callback does not run.
				if (!dialog.isShowing()) {
					break;
				}
				if (controlDialog == STATE_START) {
					mHandler.sendEmptyMessageDelayed(STATE_START, 20);
				} else {
					// Queues exactly one close message and no further poll, so the loop ends here.
					mHandler.sendEmptyMessageDelayed(STATE_STOP, 100);

				}
				break;

			default:
				break;
			}
		};
	};

    public void setMyProgressDialogInterface(MyProgressDialogInterface myProgressDialogInterface){
		this.myProgressDialogInterface = myProgressDialogInterface;
	 }


	public MyProgressDialog(Context context) {
		// The view must be stored before the findViewById calls below, which go through getView().
		setView(LayoutInflater.from(context).inflate(R.layout.my_progress_dialog, null));
		img_wait = (ImageView) getView().findViewById(R.id.img_wait);
		getView().findViewById(R.id.tv_content).setVisibility(View.GONE);
		dialog = new AlertDialog.Builder(context).create();
		animation = AnimationUtils.loadAnimation(context, R.drawable.anim_chat_voice_playing_left);
	}

	public void show() {
		controlDialog = STATE_START;
		if (controlDialog == STATE_START) {
			dialog.show();
			// The content view is set after show() on every call, so the same inflated layout is
			// reused each time.
			dialog.setContentView(getView());
			img_wait.startAnimation(animation);

			// The first poll runs 100 ms after showing; later polls run every 20 ms.
			mHandler.sendEmptyMessageDelayed(STATE_START, 100);
		}
	}

	public void dismiss() {
		img_wait.clearAnimation();
		dialog.dismiss();
    	// Runs on every dismiss, whether it came from the polling loop or from a direct call.
    	if(myProgressDialogInterface!=null){
           myProgressDialogInterface.executeTask();
		}

	}

	public int getControlDialog() {
		return controlDialog;
	}

	public void setControlDialog(int controlDialog) {
		this.controlDialog = controlDialog;
	}

	public void setView(View v) {
		this.v = v;
	}

	public View getView() {
		return v;
	}

	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}
	
}
