/*
 * Runs a camera liveness check and turns its outcome into one JSON string for the caller.
 * startFaceLiveDetect launches LiveDetectActivity for a result under a private request code. The
 * host passes the returned Intent to getCheckFaceResult, which reads the pass flag and the
 * captured picture, shrinks the picture to at most 100 KB of JPEG, stores it in the bean and
 * uploads it with the bean's identity fields. Local failures, network failures and server replies
 * all reach the caller through invokeCallBack. A null Intent returns without any callback.
 */
package com.valvabex.facedetector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.common.io.Files;
import com.livedetect.LiveDetectActivity;
import com.livedetect.utils.ImageFileUtils;
import com.valvabex.hybridframe.base.LOG;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.Env;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 主客户端同学会用到的方法类，目前写到一起方便使用
 */
public class PafFaceDetectUtil {
    private static final boolean DEBUG = false;
    private static final String TAG = "PafFaceDetectUtil";
    /**
     * Milliseconds; getHttpResult applies this same 30 000 ms limit separately to connecting,
     * writing the upload and reading the reply.
     */
    private static final long TIME_OUT_TIME = 30 * 1000;// 超时时间
    private static final String NORMAL_URL = "https://mobile.wallet.example/mtp-web/plugin/op_upload_file.json";// 线上地址
    private static final String TEST_URL_STABLE = "https://test-stable-mobile.stg.wallet.example:8455/mtp-web/plugin/op_upload_file.json";// stable 地址
    private static final String TEST_URL_STG2 = "https://test2-ms.stg.wallet.example:6443/mtp-web/plugin/op_upload_file.json";// Stg2地址

    // 错误code
    public static final int MTP_SUCCESS_CODE = 1000; //请求mtp接口 成功
    public static final int MTP_FAILED_CODE = -1000; //请求mtp接口 错误
    /**
     * Reported both for a network failure and for a non-2xx HTTP status, so callers can't tell
     * those two cases apart by code.
     */
    public static final int LOCAL_EXIT_CODE = -1001; //本地 退出
    /**
     * Sent when the liveness result carries no picture bytes or compression throws.
     */
    public static final int LOCAL_GET_PIC_FAILED_CODE = -1002;  //本地 抓拍
    /**
     * Sent when the result bundle reports check_pass as false or doesn't contain it.
     */
    public static final int LOCAL_LIVE_DETECT_FAILED_CODE = -1003;  //本地 活体检测


    // 专有的RequestCode
    private static final int PAF_FACE_DETECT_REQUEST_CODE = 303182354;

    // 回调实例 待客户端同学完成
    public interface PafFaceDetectCallback {
        /**
         * 获得最后的结果，结果是一个json串
         *
         * @param resultJSONStr
         */
        public void getResult(String resultJSONStr);
    }

    /**
     * 开始活体检测（摄像头）
     */
    public static void startFaceLiveDetect(Activity activity) {
        // Launching from a finishing or destroyed Activity is skipped without any callback, so no
        // result will come back to pass on.
        if (!isActivityActive(activity)) {
            return;
        }
        // Given the application context, which outlives the Activity passed in.
        ImageFileUtils.init(activity.getApplicationContext());
        Intent intent = new Intent(activity, LiveDetectActivity.class);
        // The host Activity's onActivityResult must match this private request code and hand the
        // returned Intent to getCheckFaceResult.
        activity.startActivityForResult(intent, PAF_FACE_DETECT_REQUEST_CODE);
    }

    /**
     * 简单判断Activity是否已经被destroy用来判断是否可以刷新界面
     *
     * @param activity
     * @return
     */
    public static boolean isActivityActive(Activity activity) {
        if (activity == null) {
            return false;
        }
        // isDestroyed exists only from API 17, hence the SDK_INT > 16 guard; on older devices only
        // isFinishing is checked.
        if (activity.isFinishing() || (Build.VERSION.SDK_INT > 16 && activity.isDestroyed())) {
            return false;
        }
        return true;
    }


    /**
     * 拼接终端处理后的结果
     *
     * @param resultCode
     * @param resultMsg
     * @return
     */
    public static String spliceTerminalResult(int resultCode, String resultMsg) {
        // Builds an object with resultCode and resultMsg; for example (-1003, msg) gives
        // {"resultCode":-1003,"resultMsg":msg}. A JSON error is only printed, and whatever was
        // already put is still returned.
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
            result.put("resultMsg", resultMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }


    /**
     * 获取活体检测的结果
     */
    public static void getCheckFaceResult(Intent data, final PafFaceDetectBean bean, final PafFaceDetectCallback callback) {
        // A null Intent returns without invoking the callback at all, so the caller gets no result
        // for it.
        if (data == null) {
            return;
        }
        // 1、获取本地活体检测结果
        Bundle bundle = data.getBundleExtra("result");
        // getBoolean defaults to false when the key is missing, which sends the flow to the
        // failed-liveness branch.
        boolean isCheckPass = bundle.getBoolean("check_pass");
        // 通过活体检测
        if (isCheckPass) {
            byte[] b = bundle.getByteArray("pic_result");

            // 2、压缩照片
            final byte[] photo64;
            if (b != null && b.length > 0) {
                try {
                    // If compression throws, the callback receives LOCAL_GET_PIC_FAILED_CODE and
                    // no upload is made.
                    photo64 = compressAndGenImage(b, 100);
                    // Stored on the bean because getHttpResult reads the upload body from
                    // bean.photo64, not from a parameter.
                    bean.photo64 = photo64;
                } catch (Exception e) {
                    e.printStackTrace();
                    invokeCallBack(callback, spliceTerminalResult(LOCAL_GET_PIC_FAILED_CODE, "获取图片信息出错"));
                    return;
                }

            } else {
                // Missing or empty picture bytes are reported as a capture failure, and no upload
                // is made.
                invokeCallBack(callback, spliceTerminalResult(LOCAL_GET_PIC_FAILED_CODE, "获取图片信息出错"));
                return;
            }

            // 4、调用mtp接口发送请求
            getHttpResult(bean, callback);
        } else {
            // 没有通过活体检测
            invokeCallBack(callback, spliceTerminalResult(LOCAL_LIVE_DETECT_FAILED_CODE, "活体检测不通过"));
        }
    }

    /**
     * 把二进制转成文件放入本地指定文件中
     *
     * @param imageData
     */
    private static void storeImage(byte[] imageData) {
        // Writes the raw bytes under ImageTest/ on external storage, in a file named from the
        // current time formatted with the hhMMss pattern; write errors are only printed.
        Log.d(TAG, "Image date length " + imageData.length);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hhMMss");
        String time = simpleDateFormat.format(new Date());
        File pictureFile = new File(Environment.getExternalStorageDirectory(), "ImageTest/" + time + ".jpg");
        if (!pictureFile.getParentFile().exists()) {
            pictureFile.getParentFile().mkdirs();
        }
        try {
            pictureFile.createNewFile();
            Files.asByteSink(pictureFile).write(imageData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩图片
     *
     * @param data             待处理的bitmap数据
     * @param qualityThreshold 图片最后不能超过的大小
     * @return
     */
    private static byte[] compressAndGenImage(byte[] data, int qualityThreshold) {
        int qualitySize;
        byte[] dstData = data;
        // Sizes are compared in KB (bytes / 1024). Input already at or under the threshold is
        // returned unchanged, with no decode or re-encode.
        if (data.length / 1024f <= qualityThreshold) {
            qualitySize = 100;
            LOG.e("facedetect", "src size = " + data.length / 1024 + "kb");
        } else {
            qualitySize = 100;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Larger input is decoded and re-encoded as JPEG, starting at quality 100 and dropping
            // 10 per pass until the output fits.
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            bmp.compress(Bitmap.CompressFormat.JPEG, qualitySize, out);
            // For example, with threshold 100: a 300 KB capture that encodes to 180 KB at quality
            // 100 and to 95 KB at 90 stops after one retry and returns the quality-90 bytes.
            while (out.size() / 1024f > qualityThreshold) {
                // Needed because compress appends to the stream; without reset each pass would add
                // to the previous output instead of replacing it.
                out.reset();
                qualitySize -= 10;
                bmp.compress(Bitmap.CompressFormat.JPEG, qualitySize, out);
                LOG.e("facedetect", "compress result size = " + out.toByteArray().length / 1024 + "kb, options = " + qualitySize);
            }
            dstData = out.toByteArray();
        }
        return dstData;
    }

    /**
     * 获取不同的所需要跳转的mtp路径
     *
     * @return
     */
    private static String getMtpUrl() {
        Env appEnv = ConfigManager.getInstance().getAppEnv();
        String url;
        // STABLE and STG2 each map to their own test endpoint; any other environment falls through
        // to the production endpoint.
        switch (appEnv) {
            case STABLE:
                url = TEST_URL_STABLE;
                break;
            case STG2:
                url = TEST_URL_STG2;
                break;
            default:
                url = NORMAL_URL;
        }
        return url;
    }

    /**
     * 获取http服务器上传后的返回值
     *
     * @param bean
     */
    private static void getHttpResult(final PafFaceDetectBean bean, final PafFaceDetectCallback callback) {
        // A new client is built for each upload, with the 30 s limit on each phase.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().
                connectTimeout(TIME_OUT_TIME, TimeUnit.MILLISECONDS).
                writeTimeout(TIME_OUT_TIME, TimeUnit.MILLISECONDS).
                readTimeout(TIME_OUT_TIME, TimeUnit.MILLISECONDS).
                build();
        // The body is the compressed JPEG bytes exactly as getCheckFaceResult stored them, sent as
        // application/octet-stream.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bean.photo64);

        // 拼接地址
        StringBuilder stringBuilder = new StringBuilder(getMtpUrl());
        String servId = "ssc_card";
        String accessToken = bean.accessToken;

        // Identity fields go in the query string, appended as given; the access token goes in a
        // header instead.
        stringBuilder.append("?servId=").append(servId)
                .append("&name=").append(bean.name)
                .append("&idNo=").append(bean.idNo)
                .append("&appId=").append(bean.appId)
                .append("&deviceId=").append(bean.deviceId);

        Request request = new Request
                .Builder()
                .url(stringBuilder.toString())
                .addHeader("accessToken", accessToken)
                .post(requestBody)
                .build();
        // enqueue runs the call asynchronously, so both methods below, and with them the caller's
        // getResult, run on an OkHttp worker thread rather than the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Any I/O failure, including a timeout, becomes LOCAL_EXIT_CODE JSON.
                invokeCallBack(callback, spliceTerminalResult(LOCAL_EXIT_CODE, "请求服务器失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 4、把返回数据处理后返回
                String terminalResult;

                // isSuccessful means an HTTP status from 200 to 299. The body is then forwarded
                // as-is, so its shape comes from the server, not from spliceTerminalResult.
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    terminalResult = data;
                } else {
                    terminalResult = spliceTerminalResult(LOCAL_EXIT_CODE, "请求服务器失败");
                }
                invokeCallBack(callback, terminalResult);
            }
        });
    }

    /**
     * 回调callback 唯一出口
     *
     * @param callback
     * @param result
     */
    private static void invokeCallBack(PafFaceDetectCallback callback, String result) {
        // Every reported result passes through here; with a null callback the result is dropped.
        if (callback != null) {
            callback.getResult(result);
        }
    }
}
