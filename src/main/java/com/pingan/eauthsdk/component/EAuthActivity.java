/*
 * Runs a face liveness check with the front-facing preview and returns an EAuthResult to the
 * caller. onCreate builds the screen in code and starts the FaceDetector with the request's
 * settings, and each preview frame is pushed to the detector. Detector callbacks are posted to the
 * main thread, where they update the top prompt or the bottom countdown, or end the screen.
 * finishWith is the single exit: it stops the detector, sets the result and finishes, once only.
 */
package com.pingan.eauthsdk.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pingan.eauthsdk.camera.CameraManager;
import com.pingan.eauthsdk.launch.EAuthPayload;
import com.pingan.eauthsdk.launch.EAuthRequest;
import com.pingan.eauthsdk.launch.EAuthResult;
import com.pingan.eauthsdk.launch.ResultCode;
import com.pingan.eauthsdk.util.ImageUtils;
import com.pingan.paeauth.DetectListener;
import com.pingan.paeauth.DetectState;
import com.pingan.paeauth.FaceDetector;
import com.pingan.paeauth.SessionConfig;
import com.pingan.paeauth.model.DetectionResult;

/**
 * 活体检测页（EAuthLauncher 启动）。前置摄像头的预览帧交给 FaceDetector，提示跟随检测状态；
 * 检测成功返回该帧图片，超时为 DETECT_TIMEOUT，画面不连续为 NON_CONTINUITY_ATTACK，用户返回为 SELF_QUIT。
 * 结果放在 "EauthResponseParcelable"。
 */
public class EAuthActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_REQUEST = "EauthRequestParcelable";
    public static final String EXTRA_RESPONSE = "EauthResponseParcelable";

    private static final String BLINK = "请正对屏幕，眨眨眼";
    private static final String MOUTH = "请正对屏幕，张张嘴";
    private static final String SHAKE = "请正对屏幕，摇摇头";

    /**
     * Detector callbacks are posted here, so views and finishWith run only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraManager cameraManager = new CameraManager();
    private FaceDetector detector;
    /**
     * Set from the camera's parameters on the first frame, before that frame is pushed, and used
     * again to decode the success image.
     */
    private Camera.Size previewSize;
    private TextView prompt;
    private TextView countdown;
    /**
     * The current action prompt; volatile because describeState, called by the detector, writes it
     * through stateText while onCreate reads it.
     */
    private volatile String step = BLINK;
    /**
     * Set by the first finishWith; it is touched only on the main thread, from posted runnables
     * and onBackPressed, so a plain boolean is enough.
     */
    private boolean finished;

    private final DetectListener listener = new DetectListener() {
        @Override
        public void onDetectionResult(final DetectionResult result, DetectState state) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishWith(ResultCode.SUCCESS, new EAuthPayload(ImageUtils.decodeYuv(result.getImage(),
                            previewSize.width, previewSize.height, false, 270)));
                }
            });
        }

        @Override
        public String describeState(final DetectState state) {
            // The text is worked out at once because the detector gets it as the return value;
            // only the screen updates wait for the main thread.
            final String text = stateText(state);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // End states are checked first: a timeout or a discontinuity finishes with its
                    // code and the text is not shown. Counting states go to the bottom line, all
                    // others to the top prompt.
                    if (state == DetectState.DETECTION_TIMEOUT) {
                        finishWith(ResultCode.DETECT_TIMEOUT, null);
                    } else if (state == DetectState.DETECTION_FAILED_DISCONTINUITYATTACK) {
                        finishWith(ResultCode.NON_CONTINUITY_ATTACK, null);
                    } else if (state.getSeconds() > 0) {
                        countdown.setText(text);
                    } else {
                        prompt.setText(text);
                    }
                }
            });
            return text;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a request, the defaults of a new EAuthRequest are used and the check still runs.
        EAuthRequest request = getIntent().getParcelableExtra(EXTRA_REQUEST);
        if (request == null) {
            request = new EAuthRequest();
        }
        FrameLayout screen = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        screen.addView(preview);
        prompt = new TextView(this);
        prompt.setGravity(Gravity.CENTER_HORIZONTAL);
        prompt.setTextColor(Color.WHITE);
        prompt.setText(step);
        screen.addView(prompt, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        countdown = new TextView(this);
        countdown.setGravity(Gravity.CENTER_HORIZONTAL);
        countdown.setTextColor(Color.WHITE);
        screen.addView(countdown, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(screen);

        SessionConfig config = new SessionConfig();
        config.setToken(request.getToken());
        // 眨眼之后：1 张嘴，2 随机张嘴或摇头
        config.setState(request.isEnableMouth() ? 1 : request.isEnableNod() ? 2 : 0);
        detector = FaceDetector.getInstance(config);
        // 请求中的令牌为预留（目前尚未使用），初始化结果不决定是否检测
        detector.initModel(listener);
        // The request's timeout becomes the detector's countdown; its expiry comes back through
        // describeState as DETECTION_TIMEOUT.
        detector.setCountdown(request.getTimeout());
        detector.start(listener);
    }

    private String stateText(DetectState state) {
        // The mouth and head start states also change step, so any later state without text of its
        // own shows the new action. Example: after DECTECT_HEAD_START, a state that none of the
        // checks match returns the shake prompt.
        if (state == DetectState.DECTECT_MOUTH_START) {
            return step = MOUTH;
        }
        if (state == DetectState.DECTECT_HEAD_START) {
            return step = SHAKE;
        }
        if (state == DetectState.NO_FACE) {
            return "未检测到人脸";
        }
        if (state == DetectState.MUTII_FACE) {
            return "请保持画面中只有一张人脸";
        }
        if (state == DetectState.TOO_NEAR) {
            return "请离远一点";
        }
        if (state == DetectState.TOO_LEFT || state == DetectState.TOO_RIGHT
                || state == DetectState.TOO_UP || state == DetectState.TOO_DOWN) {
            return "请将脸移到画面中间";
        }
        if (state == DetectState.TOO_DARK) {
            return "光线太暗";
        }
        if (state == DetectState.TOO_LIGHT) {
            return "光线太亮";
        }
        if (state == DetectState.TOO_BLUR) {
            return "请保持手机平稳";
        }
        // Any other state with seconds left reads as a count; for example, 3 gives "3秒".
        if (state.getSeconds() > 0) {
            return state.getSeconds() + "秒";
        }
        return step;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The camera is opened on each surface change; when openCamera returns null, the preview
        // stays off and no frames reach the detector.
        if (cameraManager.openCamera() == null) {
            return;
        }
        cameraManager.configurePreviewSize();
        cameraManager.setPreviewDisplay(holder);
        cameraManager.startPreview(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewSize == null) {
            previewSize = camera.getParameters().getPreviewSize();
        }
        detector.pushFrame(data, previewSize.width, previewSize.height);
    }

    @Override
    public void onBackPressed() {
        // Going back ends with SELF_QUIT instead of a plain finish, so the caller still gets a
        // result.
        finishWith(ResultCode.SELF_QUIT, null);
    }

    private void finishWith(ResultCode code, EAuthPayload payload) {
        // Later calls, from late detector callbacks or a back press, are ignored, so the result is
        // set and finish is called only once.
        if (finished) {
            return;
        }
        finished = true;
        detector.stop();
        EAuthResult result = new EAuthResult();
        result.setStatus(code);
        result.setPayload(payload);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESPONSE, result);
        // Only SUCCESS gives RESULT_OK; every other code gives RESULT_CANCELED, with the same
        // extra carrying its code.
        setResult(code == ResultCode.SUCCESS ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The detector is also stopped here for a screen that ends without going through
        // finishWith.
        detector.stop();
        super.onDestroy();
    }
}
