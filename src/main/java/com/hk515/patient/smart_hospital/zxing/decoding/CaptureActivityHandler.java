/*
 * Runs the barcode scan loop on the UI thread. The constructor starts a decode thread and the
 * camera preview. Each preview frame goes to the decode thread's handler as a decode message, and
 * its decode_succeeded or decode_failed reply comes back here. The state field is shared by every
 * step: PREVIEW means a frame request is outstanding, SUCCESS means a result was delivered and
 * nothing new is requested until restart_preview, and DONE is set by quitSynchronously.
 * quitSynchronously stops the preview and blocks until the decode thread exits.
 */
package com.hk515.patient.smart_hospital.zxing.decoding;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.zxing.MipcaActivityCapture;
import com.hk515.patient.smart_hospital.zxing.camera.CameraManager;
import com.hk515.view.ViewfinderResultPointCallback;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    private final MipcaActivityCapture activity;
    private final DecodeThread decodeThread;
    private State state;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureActivityHandler(MipcaActivityCapture activity,
                           Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(activity.getViewfinderView()));
        decodeThread.start();
        // restartPreviewAndDecode only acts in SUCCESS, so starting in that state is what lets it
        // issue the first frame request.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

            case R.id.auto_focus:
                // Keep requesting auto focus while previewing.
                if (state == State.PREVIEW) {
                    // Focus is re-requested only in PREVIEW, so the focus loop stops by itself
                    // once a result arrives or the handler is shut down.
                    CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
                }
                break;
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                // In SUCCESS no further frame is requested, so scanning pauses until a
                // restart_preview message arrives.
                state = State.SUCCESS;
                // The cast assumes the sender put a Result in obj; any other object throws
                // ClassCastException.
                Result result = (Result) message.obj;
                activity.handleScanResult(result.getText());
                break;
            case R.id.decode_failed:
                // When one decode fails, start another.
                state = State.PREVIEW;
                // Asks for the next frame straight away, keeping one decode in flight after each
                // failure.
                CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;
            case R.id.return_scan_result:
                activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                activity.finish();
                break;
            case R.id.launch_product_query:
                String url = (String) message.obj;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                activity.startActivity(intent);

                break;
        }
    }

    public void quitSynchronously() {
        // DONE is set first so that an auto_focus message still queued afterwards no longer
        // re-requests focus.
        state = State.DONE;
        CameraManager.getInstance().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Blocks the calling thread until the decode thread has handled quit; an interrupt is
            // ignored so cleanup still runs.
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // The guard keeps at most one frame request outstanding; a restart while already in
        // PREVIEW does nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }

}
