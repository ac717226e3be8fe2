/*
 * Runs a QR scan screen: a camera preview with an animated scan line inside a crop frame, plus the
 * server lookup of each decoded URL. The camera opens from onResume or from surfaceCreated,
 * whichever finds the surface ready. At that point the crop frame's on-screen position is scaled
 * into camera-resolution coordinates and kept in the crop fields. handleResult beeps and vibrates,
 * then posts the URL to parseQrCodeUrl. A doctor or hospital answer opens that page and finishes
 * this activity, while other answers show a dialog whose confirm sends R.id.r to captureHandler.
 * onPause tears down captureHandler and the camera driver, so the next resume rebuilds both.
 */
package com.hk515.patient.advice;

import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.qrscan.CameraManager;
import com.hk515.patient.utils.qrscan.CaptureActivityHandler;
import com.hk515.patient.utils.qrscan.ScanTimer;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.WebViewActivity;
import com.hk515.patient.visit.HospitalHomePageActivity;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    static {
        System.loadLibrary("iconv");
    }

    /**
     * Created in initCamera only after the driver opens, and set to null in onPause; getHandler
     * returns it, so it is null while paused or when opening the camera failed.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to decide whether to
     * open the camera now or wait for the surface callback.
     */
    private boolean hasSurface;
    private MediaPlayer beepPlayer;
    /**
     * Recomputed on each resume: false unless the ringer is in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Crop rectangle in camera-resolution pixels, written by initCamera; all four stay 0 until the
     * camera has opened once.
     */
    private int cropLeft = 0;
    private int cropTop = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;

    public int getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public int getCropTop() {
        return cropTop;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    private RelativeLayout previewFrame = null;
    private RelativeLayout cropFrame = null;
    boolean scanEnabled = true;
    private ScanTimer scanTimer;

    @Override
    protected void initView() {
        setContentView(R.layout.b8);
        ((TitleBar) findViewById(R.id.ck)).setTextTitle("扫一扫");
        ((TextView) findViewById(R.id.pd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("title", "帮助");
                b.putString("webViewUrl", getString(R.string.kx));
                IntentUtils.startActivity(CaptureActivity.this, WebViewActivity.class, b);
            }
        });

        // 初始化相机
        CameraManager.init(getApplication());
        // Starts false, so on the first resume the camera can only open from surfaceCreated.
        hasSurface = false;
        scanTimer = new ScanTimer(this);
        previewFrame = (RelativeLayout) findViewById(R.id.p5);
        cropFrame = (RelativeLayout) findViewById(R.id.p8);
        ImageView img = (ImageView) findViewById(R.id.p9);
        // X stays at full scale while Y grows from 0 to 1 about the default top-left pivot, so the
        // line image sweeps down from the top edge every 1200 ms and restarts.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        sa.setRepeatCount(Animation.INFINITE);
        sa.setRepeatMode(Animation.RESTART);
        sa.setInterpolator(new LinearInterpolator());
        sa.setDuration(1200);
        img.startAnimation(sa);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.p6);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the activity was only paused, the surface survives and surfaceCreated will not fire
        // again, so the camera is opened here.
        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // The push-buffer surface type is what camera preview needs on older Android versions.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // 是否自动播放
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off; vibration stays on in every mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Only builds the player on the first resume that allows beeping; later resumes reuse it.
        initBeepSound();
        // 是否启动震动
        vibrate = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // quitSynchronously runs before closeDriver and the handler reference is dropped, so the
        // next initCamera creates a fresh handler for the reopened camera.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // scanTimer was created in initView and is shut down only here, not in onPause.
        scanTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Entry point for a decoded code. The URL is sent to the server unchanged as the url
     * parameter, and the server's urlType decides what follows: 1 is a doctor card, 2 a hospital.
     */
    public void handleResult(String url) {
        // scanTimer is told about each result before the beep and the network request.
        scanTimer.onActivity();
        playBeepAndVibrate();
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", url);
        ResponseCallback requestCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonBody, JSONObject data, String message) {
                // A null body or any urlType other than 1 or 2 is treated as an unsupported code.
                if (jsonBody != null) {
                    switch (jsonBody.optInt("urlType")) {
                        case 1:
                            boolean isApproved = jsonBody.optBoolean("isApproved");
                            // An unapproved doctor gets a notice instead of the page; confirming
                            // it sends R.id.r to captureHandler, and the activity stays open.
                            if (isApproved) {
                                String doctorId = jsonBody.optString("userId");
                                int docType = jsonBody.optInt("doctorType");
                                Bundle bundle = new Bundle();
                                LogUtils.e("doctorId:" + doctorId);
                                bundle.putString("DoctorId", doctorId);
                                bundle.putInt("Doctor_Type", docType);
                                // Source_From 2 is passed to DoctorHomePageActivity as is.
                                // Finishing right after the start removes this scanner from the
                                // back stack.
                                bundle.putInt("Source_From", 2);
                                IntentUtils.startActivity(CaptureActivity.this, DoctorHomePageActivity.class, bundle);
                                CaptureActivity.this.finish();
                            } else {
                                DialogUtils2.showConfirmDialog(CaptureActivity.this, "该医生暂未通过就医宝认证。", "知道了", new DialogUtils2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        captureHandler.sendEmptyMessage(R.id.r);
                                    }
                                });
                            }
                            break;
                        case 2:
                            String hosId = jsonBody.optString("hospitalId");
                            Bundle bundle = new Bundle();
                            bundle.putString("HOS_ID", hosId);
                            IntentUtils.startActivity(CaptureActivity.this, HospitalHomePageActivity.class, bundle);
                            CaptureActivity.this.finish();
                            break;
                        default:
                            DialogUtils2.showConfirmDialog(CaptureActivity.this, "抱歉，只能扫描医院二维码和医生二维码名片", "知道了", new DialogUtils2.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    captureHandler.sendEmptyMessage(R.id.r);
                                }
                            });
                            break;
                    }
                } else {
                    DialogUtils2.showConfirmDialog(CaptureActivity.this, "抱歉，只能扫描医院二维码和医生二维码名片", "知道了", new DialogUtils2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            captureHandler.sendEmptyMessage(R.id.r);
                        }
                    });
                }
            }

            @Override
            public void onError(JSONObject jsonBody, String erroCode) {
                // A non-empty server error code is shown as the dialog text; an empty one, as
                // judged by StringUtils.isEmpty, falls back to the same unsupported-code text used
                // in onSuccess.
                DialogUtils2.showConfirmDialog(CaptureActivity.this, StringUtils.isEmpty(erroCode) ? "抱歉，只能扫描医院二维码和医生二维码名片" : erroCode, "知道了", new DialogUtils2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        captureHandler.sendEmptyMessage(R.id.r);
                    }
                });
            }

            @Override
            public void onFailure(String failMsg) {
                // A transport failure shows nothing and only sends R.id.r, skipped when onPause
                // has already torn the handler down.
                if (captureHandler != null) {
                    captureHandler.sendEmptyMessage(R.id.r);
                }
            }
        };
        RequestBuilder request = new RequestBuilder();
        // The request layer shows no loading indicator or message, so every outcome is handled by
        // requestCallback above.
        request.setShowLoading(false);
        request.setShowMessage(false);
        request.setContext(this);
        request.setParams(params);
        request.setCallback(requestCallback);
        RequestManager.getInstance(this).parseQrCodeUrl(request);
    }

    /**
     * Opens the camera on the given surface and maps the crop frame into camera coordinates. On
     * any failure it shows a toast and returns before creating captureHandler.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getCameraResolution();
            // The resolution's axes are swapped here: preview width is matched to point.y and
            // preview height to point.x.
            int width = point.y;
            int height = point.x;

            // Each value is scaled from view pixels to camera pixels, multiplying before dividing
            // to keep integer precision. Example: a point of (1280, 720) gives width 720; with
            // previewFrame 1080 px wide and cropFrame left at 180, x = 180 * 720 / 1080 = 120.
            int x = cropFrame.getLeft() * width / previewFrame.getWidth();
            int y = cropFrame.getTop() * height / previewFrame.getHeight();

            // Same scaling for size: a cropFrame 720 px wide in that 1080 px preview gives 720 *
            // 720 / 1080 = 480.
            int cropWidth = cropFrame.getWidth() * width / previewFrame.getWidth();
            int cropHeight = cropFrame.getHeight() * height / previewFrame.getHeight();
            setCropLeft(x);
            setCropTop(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
        } catch (IOException ioe) {
            Toast.makeText(this, "eer", Toast.LENGTH_SHORT).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
            // If the exception has no message, getMessage() returns null, which is logged as "null".
            LogUtils.e(String.valueOf(e.getMessage()));
            return;
        }
        // An existing handler is kept, so a second call without onPause in between reuses the
        // running one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Prevents opening the camera a second time when a surface is already recorded.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is closed in onPause, not here.
        hasSurface = false;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * Prepares a MediaPlayer on the music stream, with the raw beep at half volume.
     * setVolumeControlStream makes the hardware volume keys adjust that stream. If the data source
     * or prepare throws IOException, beepPlayer stays null and playBeepAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.a);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.5f, 0.5f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    /**
     * Beeps only when the ringer allowed it and the player was prepared. It vibrates for 200 ms
     * whenever vibrate is set, which onResume always does.
     */
    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // seekTo(0) keeps the player in its prepared state, so the next start() in
            // playBeepAndVibrate needs no new prepare call.
            player.seekTo(0);
        }
    };
}
