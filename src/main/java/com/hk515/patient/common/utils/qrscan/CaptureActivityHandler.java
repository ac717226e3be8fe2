/*
 * Runs a camera scan loop: the constructor starts a DecodeThread and the preview, then requests
 * the first frame. R.id.e, r, h and g messages move a three-value State to repeat autofocus,
 * request another frame, or pass message.obj as a String to the ScanHost. quitSynchronously shuts
 * all of it down.
 */
package com.hk515.patient.common.utils.qrscan;

import android.os.Handler;
import android.os.Message;

import com.hk515.patient.R;

public final class CaptureActivityHandler extends Handler {

	DecodeThread decodeThread = null;
	ScanHost activity = null;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private State state;

	public CaptureActivityHandler(ScanHost activity) {
		this.activity = activity;
		this.decodeThread = new DecodeThread(activity);
		this.decodeThread.start();

		// restartPreviewAndDecode acts only in SUCCESS, so without this the first frame would
		// never be requested.
		state = State.SUCCESS;

		// Start ourselves capturing previews and decoding.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.e:
			// Autofocus repeats only in PREVIEW, so it stops after R.id.h or once
			// quitSynchronously sets DONE.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this,
						R.id.e);
			}
			break;
		case R.id.r:
			restartPreviewAndDecode();
			break;
		case R.id.h:
			state = State.SUCCESS;
			activity.handleScanResult((String) message.obj);
			break;
		case R.id.g:
			// Decoding failed: request the next preview frame
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(
					decodeThread.getHandler(), R.id.f);
			break;
		}
	}

	/**
	 * Closes the camera and removes all messages from the queue.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().closeDriver();
		// Quitting the looper lets join return; pending messages are then dropped so none run
		// after shutdown.
		decodeThread.getHandler().getLooper().quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}

		removeMessages(R.id.h);
		removeMessages(R.id.g);
		removeMessages(R.id.f);
		removeMessages(R.id.e);
		
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(
					decodeThread.getHandler(), R.id.f);
			CameraManager.get().requestAutoFocus(this, R.id.e);
		}
	}

}
