/*
 * Runs a camera barcode-scan screen and returns the decoded text to the caller. onCreate prepares
 * the camera manager, viewfinder and inactivity timer. onResume opens the camera at once when the
 * preview surface already exists, or later from surfaceCreated once it does. Opening the camera
 * creates the capture handler, which drives preview and decoding and reports back through
 * handleScanResult. onPause stops the handler and closes the camera, so each resume has to reopen
 * it, and the screen finishes after any result, empty or not.
 */
package com.hk515.patient.smart_hospital.zxing;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.utils.qrscan.CameraManager;
import com.hk515.patient.common.utils.qrscan.CaptureActivityHandler;
import com.hk515.patient.common.utils.qrscan.InactivityTimer;
import com.hk515.patient.common.utils.qrscan.ScanHost;
import com.hk515.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * @ClassName: MipcaActivityCapture
 * @Description: 二维码扫描
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, ScanHost {

    /**
     * Created by initCamera only after the camera driver opened, and set back to null in onPause
     * so the next resume builds a fresh one.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface exists, which decides in onResume whether the camera can
     * open now or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Decided again on each resume: false when the ringer is not in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(this);


    @Override
    protected void initView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture);

        // The camera manager has to be initialised here, before the CameraManager.get() calls in
        // initCamera and onPause.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        ((TextView) findViewById(R.id.topMenuTitle)).setText("扫一扫");
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new
                                                                          BackClickListener(this));
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // On the first resume the surface callback is registered and the camera opens later from
        // surfaceCreated. On later resumes, while the surface still exists, the camera is opened
        // directly.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate-only ringer modes disable the beep, but vibration below is still
        // enabled.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped first so preview and decoding halt before the camera driver is
        // closed under them.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Handler scan result
     *
     * @param resultString the decoded text
     */
    public void handleScanResult(String resultString) {
        // Resets the inactivity timer and signals the result with beep and vibration before
        // deciding success or failure.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        // An empty string counts as a failure: a toast is shown and setResult is skipped, so the
        // caller sees the default cancelled result. Otherwise the text goes back under the key
        // result with RESULT_OK.
        if (resultString.equals("")) {
            Toast.makeText(MipcaActivityCapture.this, "扫描失败!",
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
        }
        MipcaActivityCapture.this.finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Either kind of open failure returns early, so no handler is created and no scanning
        // starts on that resume.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        // The player is built once and kept across resumes. It is not built at all while playBeep
        // is false.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // Plays the raw beep at one tenth of full volume on the music stream, whose volume
                // keys this screen now controls.
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If setting the source or preparing fails, the player is dropped and
                // playBeepAndVibrate then skips the beep.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Each result vibrates for 200 milliseconds.
            vibrator.vibrate(200);
        }
    }


}
