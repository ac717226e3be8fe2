/*
 * Runs a camera-based code scanner screen. Once the preview surface exists, it opens the camera
 * and maps the on-screen scan frame into screen-resolution pixels. When a URL arrives through
 * handleScanResult, it beeps, vibrates and asks the server what the URL points to. A doctor or
 * hospital result opens the matching home page and closes this screen; other outcomes show a
 * dialog or simply post R.id.r to the handler. The handler exists only between a successful
 * initCamera and onPause, so every callback checks it for null, and surfaceReady tells onResume
 * whether to open the camera now or wait for surfaceCreated.
 */
package com.hk515.patient.activity.visit.doctor.search;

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
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.qrscan.CameraManager;
import com.hk515.patient.common.utils.qrscan.CaptureActivityHandler;
import com.hk515.patient.common.utils.qrscan.InactivityTimer;
import com.hk515.patient.common.utils.qrscan.ScanHost;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class CaptureActivity extends BaseActivity implements
        SurfaceHolder.Callback, ScanHost {

    static {
        // Loads the native library named iconv when the class is first initialised; if loading
        // fails, the class itself cannot initialise.
        System.loadLibrary("iconv");
    }

    /**
     * Created in initCamera after the driver opens and set back to null in onPause, so it is null
     * whenever the camera is closed or failed to open; that is why every dialog callback checks
     * it.
     */
    private CaptureActivityHandler handler;
    /**
     * Created in initView, told of each scan result through onActivity, and shut down in
     * onDestroy.
     */
    private InactivityTimer cameraManager;
    /**
     * Built once by initBeepSound and then reused; stays null until a resume finds the ringer in
     * normal mode and the sound loads without an IOException.
     */
    private MediaPlayer beepPlayer;
    /**
     * Recomputed on every resume: false when the ringer is silent or vibrate-only, so no beep
     * plays even if the player already exists.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
     * camera can be opened immediately.
     */
    private boolean surfaceReady;
    /**
     * 取景框左边的X
     */
    private int frameLeft = 0;

    /**
     * The frame values are in screen-resolution pixels written by initCamera, and they stay 0
     * until the camera opens successfully.
     */
    public int getFrameLeft() {
        return frameLeft;
    }

    public void setFrameLeft(int frameLeft) {
        this.frameLeft = frameLeft;
    }

    public int getFrameTop() {
        return frameTop;
    }

    public void setFrameTop(int frameTop) {
        this.frameTop = frameTop;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    /**
     * 取景框上边的Y
     */
    private int frameTop = 0;
    /**
     * 取景框的宽度
     */
    private int frameWidth = 0;
    /**
     * 取景框的高度
     */
    private int frameHeight = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.b8);
        ((TitleBar)findViewById(R.id.ck)).setTextTitle("扫一扫");
        ((TextView)findViewById(R.id.pd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url" , CaptureActivity.this.getString(R.string.kx));
                ActivityNavigator.startActivity(CaptureActivity.this, WebViewActivity.class , bundle);
            }
        });
        // CameraManager must be initialised here, before onResume reaches initCamera, which relies
        // on CameraManager.get().
        CameraManager.init(getApplication());
        // Starting false makes the first onResume register the surface callback instead of opening
        // the camera on a surface that does not exist yet.
        surfaceReady = false;
        cameraManager = new InactivityTimer(this);

        previewLayout =  (RelativeLayout)findViewById(R.id.p5);
        scanFrame =  (RelativeLayout)findViewById(R.id.p8);
        ImageView scanLine = (ImageView)findViewById(R.id.p9);
        // Scales only the Y axis from 0 to full height around the default top-left pivot, so the
        // line image grows downward over 1200 ms, restarts and repeats forever (-1 means
        // infinite).
        ScaleAnimation animation = new ScaleAnimation(1, 1, 0, 1);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1200);
        scanLine.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.p6);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface still exists from before a pause, the camera is reopened here; otherwise
        // surfaceCreated opens it once the surface appears.
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // The push-buffer type is required for camera preview on older platform versions and
            // ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // initBeepSound builds a player only when none exists, so repeated resumes reuse the first
        // one.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quits the handler before closing the driver; nulling it makes the next initCamera create
        // a fresh handler and makes pending dialog confirmations skip R.id.r.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Shuts the timer down before the base-class teardown runs.
        cameraManager.shutdown();
        super.onDestroy();
    }

    /**
     * Receives a decoded URL: notifies the timer, gives sound and vibration feedback, then posts
     * the URL to getQrCodeInfoByUrl, whose callback below decides what happens next.
     */
    public void handleScanResult(String scanUrl) {
        cameraManager.onActivity();
        playBeepAndVibrate();
        /*调用服务器接口,根据二维码（url）拿到信息*/
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", scanUrl);
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String message) {
                // A reply without a data object shows the server's message, or a fixed notice when
                // that message is empty, and posts R.id.r on confirm if the handler is still
                // alive.
                DialogUtils.showSingleButtonDialog(CaptureActivity.this, StringUtils.isEmpty(message) ? "抱歉，只能扫描医院二维码和医生二维码名片" : message, "知道了", new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (handler != null) {
                            handler.sendEmptyMessage(R.id.r);
                        }
                    }
                });
            }

            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
                // Fields are read from the top-level response, not from data; a missing urlType
                // reads as 0 through optInt and falls to the default branch.
                if (response != null) {
                    Bundle bundle = new Bundle();
                    // urlType 1 opens a doctor page and 2 a hospital page, both finishing this
                    // screen; any other value shows a notice and resumes scanning.
                    switch (response.optInt("urlType")) {
                        case 1://医生
                            // optBoolean yields false when isApproved is absent, so such a doctor
                            // is treated as not approved; the return skips finish and keeps the
                            // scanner open.
                            if (!response.optBoolean("isApproved")) {
                                DialogUtils.showSingleButtonDialog(CaptureActivity.this, "该医生暂未通过康途认证。", "知道了", new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(R.id.r);
                                        }
                                    }
                                });
                                return;
                            }
                            String doctorId = response.optString("userId");
                            int doctor_Type = response.optInt("doctorType");
                            bundle.putString("DoctorId", doctorId);
                            LogUtils.AppLogger.e("doctorId:" + doctorId);
                            bundle.putInt("Doctor_Type", doctor_Type);
                            bundle.putInt("Source_From", 2);
                            ActivityNavigator.startActivity(CaptureActivity.this, DoctorHomePageActivity.class, bundle);
                            finish();
                            break;
                        case 2://医院
                            String hosId = response.optString("hospitalId");
                            bundle.putString("HOS_ID", hosId);
                            ActivityNavigator.startActivity(CaptureActivity.this, HospitalHomeActivity.class, bundle);
                            finish();
                            break;
                        default:
                            DialogUtils.showSingleButtonDialog(CaptureActivity.this, "抱歉，只能扫描医院二维码和医生二维码名片", "知道了", new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(R.id.r);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    DialogUtils.showSingleButtonDialog(CaptureActivity.this, "抱歉，只能扫描医院二维码和医生二维码名片", "知道了", new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            if (handler != null) {
                                handler.sendEmptyMessage(R.id.r);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                // A failed request shows no dialog; R.id.r is posted straight away if the handler
                // still exists.
                if (handler != null) {
                    handler.sendEmptyMessage(R.id.r);
                }
            }
        };
        RequestConfig config = new RequestConfig();
        config.setSilent(false);
        config.setNeedLogin(false);
        config.setActivity(this);
        config.setParams(params);
        config.setCallback(callback);

        HttpManager.getInstance(this).getQrCodeInfoByUrl(config);
    }

    /**
     * Opens the camera on the given surface and converts the scanFrame view's rectangle into
     * screen-resolution pixels, with width taken from the resolution's y and height from its x, so
     * the axes are swapped. Example: a resolution of (1920, 1080), a previewLayout 720 wide and a
     * scanFrame left of 100 give x = 100 * 1080 / 720 = 150.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getScreenResolution();
            int width = point.y;
            int height = point.x;
            int x = scanFrame.getLeft() * width / previewLayout.getWidth();
            int y = scanFrame.getTop() * height / previewLayout.getHeight();

            // Multiplying before dividing means only the final integer division truncates. A
            // previewLayout not yet laid out (width or height 0) throws ArithmeticException, which
            // is caught below as a RuntimeException.
            int cropWidth = scanFrame.getWidth() * width / previewLayout.getWidth();
            int cropHeight = scanFrame.getHeight() * height / previewLayout.getHeight();
            setFrameLeft(x);
            setFrameTop(y);
            setFrameWidth(cropWidth);
            setFrameHeight(cropHeight);
        } catch (IOException ioe) {
            Toast.makeText(CaptureActivity.this, "eer", Toast.LENGTH_SHORT).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(CaptureActivity.this, "fail", Toast.LENGTH_SHORT).show();
            LogUtils.AppLogger.e(String.valueOf(e.getMessage()));
            return;
        }
        // An existing handler is kept; a new one is made on first open or after onPause has
        // cleared it.
        if (handler == null) {
            handler = new CaptureActivityHandler(CaptureActivity.this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag check keeps a repeated surfaceCreated from opening the camera a second time.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is reset here; the camera itself is closed in onPause.
        surfaceReady = false;
    }

    /**
     * Returns null whenever the camera is not open, so callers must check the result.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Routes volume keys to the music stream, loads the raw sound at half volume and prepares it
     * synchronously. On IOException the player is dropped, and playBeepAndVibrate then skips the
     * sound.
     */
    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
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

    private static final long VIBRATE_DURATION = 200L;

    /**
     * Beeps only when beeping is allowed and the player loaded; vibrates for 200 ms whenever
     * vibrate is set, which onResume always does.
     */
    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each play so the next start replays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Both layouts are assigned in initView, and initCamera divides by their sizes to scale the
     * scan frame.
     */
    private RelativeLayout previewLayout;
    private RelativeLayout scanFrame;
    boolean scanEnabled = true;

}
