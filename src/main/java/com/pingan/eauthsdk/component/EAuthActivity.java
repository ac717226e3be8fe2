package com.pingan.eauthsdk.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.pingan.eauthsdk.launch.EAuthPayload;
import com.pingan.eauthsdk.launch.EAuthRequest;
import com.pingan.eauthsdk.launch.EAuthResult;
import com.pingan.eauthsdk.launch.ResultCode;

/**
 * 活体检测页（EAuthLauncher 启动）。按请求提示用户做动作，在超时前收到人脸帧即成功；
 * 超时返回 DETECT_TIMEOUT，用户返回为 SELF_QUIT。结果放在 "EauthResponseParcelable"。
 * 人脸帧来自相机检测（设备端算法）或 {@link #onFaceDetected} 的调用。
 */
public class EAuthActivity extends Activity {

    public static final String EXTRA_REQUEST = "EauthRequestParcelable";
    public static final String EXTRA_RESPONSE = "EauthResponseParcelable";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EAuthRequest request;
    private boolean finished;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishWith(ResultCode.DETECT_TIMEOUT, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getIntent().getParcelableExtra(EXTRA_REQUEST);
        if (request == null) {
            request = new EAuthRequest();
        }
        TextView prompt = new TextView(this);
        prompt.setGravity(Gravity.CENTER);
        prompt.setTextColor(Color.WHITE);
        prompt.setBackgroundColor(Color.BLACK);
        prompt.setText(actionPrompt(request));
        setContentView(prompt);
        handler.postDelayed(timeout, request.getTimeout() * 1000L);
    }

    private static String actionPrompt(EAuthRequest request) {
        if (request.isEnableMouth()) {
            return "\u8bf7\u6b63\u5bf9\u5c4f\u5e55\uff0c\u5f20\u5f20\u5634";
        }
        if (request.isEnableNod()) {
            return "\u8bf7\u6b63\u5bf9\u5c4f\u5e55\uff0c\u70b9\u70b9\u5934";
        }
        if (request.isEnableEyeBlink()) {
            return "\u8bf7\u6b63\u5bf9\u5c4f\u5e55\uff0c\u7728\u7728\u773c";
        }
        return "\u8bf7\u6b63\u5bf9\u5c4f\u5e55\uff0c\u6447\u6447\u5934";
    }

    /**
     * 检测到完成动作的人脸：成功返回该图片
     */
    public void onFaceDetected(Bitmap face) {
        finishWith(ResultCode.SUCCESS, face == null ? null : new EAuthPayload(face));
    }

    /**
     * 检测过程中画面不连续（中途换人、移动过大）
     */
    public void onDiscontinuity() {
        finishWith(ResultCode.NON_CONTINUITY_ATTACK, null);
    }

    @Override
    public void onBackPressed() {
        finishWith(ResultCode.SELF_QUIT, null);
    }

    private void finishWith(ResultCode code, EAuthPayload payload) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeout);
        EAuthResult result = new EAuthResult();
        result.setStatus(code);
        result.setPayload(payload);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESPONSE, result);
        setResult(code == ResultCode.SUCCESS ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        super.onDestroy();
    }
}
