/*
 * Runs a face liveness check through an external auth SDK and uploads the captured photo.
 * startDetect configures a request with nod plus a random choice of mouth-open or head-shake and
 * launches it; the returned Intent is then handed to handleResult, which maps the status to a JSON
 * result or rotates and shrinks the photo and posts it through upload. The static needRotate flag
 * is set by startDetect, read by handleResult and reset at its end, so these calls must run in
 * that order, one detection at a time. Every outcome reaches the caller as a JSON string through
 * ResultCallback.
 */
package com.valvabex.facedetect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe.log.Logger;
import com.pingan.eauthsdk.launch.EAuthLauncher;
import com.pingan.eauthsdk.launch.EAuthPayload;
import com.pingan.eauthsdk.launch.EAuthRequest;
import com.pingan.eauthsdk.launch.EAuthResult;
import com.pingan.eauthsdk.launch.ResultCode;
import com.pingan.eauthsdk.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FaceDetectUtil {
    /**
     * Shared between startDetect and handleResult; true means the returned bitmap is turned 180
     * degrees before upload.
     */
    private static boolean needRotate = false;

    public static void startDetect(Activity activity) {
        EAuthRequest eauthRequest = new EAuthRequest();
        //眨眼检测
        eauthRequest.setEnableBlink(false);
        eauthRequest.setEnableSound(true);
        eauthRequest.setEnableNod(true);
        // A system property equal to "V6" marks the device for the 180-degree rotation.
        String value = DeviceInfo.getSystemProperty("ro.miui.ui.version.name");
        if ("V6".equals(value)) {
            needRotate = true;
        }
        String[] buildinfo = DeviceInfo.getDeviceInfo();
        // The length check guards index 2; any of the four listed model codes turns on rotation
        // and makes the request return on failure.
        if (buildinfo != null && buildinfo.length >= 3) {
            if ("ATH-AL00".equals(buildinfo[2]) ||
                    "ATH-TL00".equals(buildinfo[2]) ||
                    "ATH-CL00".equals(buildinfo[2]) ||
                    "ATH-UL00".equals(buildinfo[2])) {
                needRotate = true;
                eauthRequest.setReturnOnFail(true);
            }
        }
        // nextInt(2) yields 0 or 1 with even odds, so each run adds exactly one of mouth-open or
        // head-shake on top of nod.
        Random random = new Random();
        //随机张嘴 摇头
        if(random.nextInt(2) == 0){
            //张嘴
            eauthRequest.setEnableMouth(true);
        }else {
            //摇头
            eauthRequest.setEnableHeadShake(true);
        }
        EAuthLauncher.getInstance().startAuth(activity, eauthRequest, 303182354);
    }

    /**
     * isDestroyed exists only from API 17, hence the SDK_INT > 16 guard; a null, finishing or
     * destroyed activity counts as invalid.
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !(Build.VERSION.SDK_INT > 16 && activity.isDestroyed());
    }

    /**
     * Codes sent: -1003 when no Intent came back, -1002 when the payload or bitmap is missing,
     * -1001 for timeout, user quit or movement; on success the JSON comes from the upload instead.
     * Any other status matches no case, so the callback is not called.
     */
    public static void handleResult(Context activity, Intent data, FaceUploadParams uploadParams, ResultCallback callback) {
        if (data == null) {
            notifyResult(callback, buildResultJson(-1003, "活体检测不通过"), "intent返回为空");

        } else {
            EAuthResult result = data.getParcelableExtra("EauthResponseParcelable");
            ResultCode resultCode = result.getStatus();
            String msg = "";
            switch (resultCode) {
                case SUCCESS:
                    EAuthPayload payload = result.getPayload();
                    if (payload == null) {
                        notifyResult(callback, buildResultJson(-1002, "获取图片信息出错"), "获取图片信息出错faceinfo==null");
                        break;
                    } else {
                        Bitmap bm = null;
                        // Uses the flag left by startDetect; after a reset it is false and the
                        // bitmap is used as returned.
                        if (needRotate) {
                            bm = rotateBitmap(180, payload.getBitmap());
                        } else {
                            bm = payload.getBitmap();
                        }
                        if (bm == null) {
                            notifyResult(callback, buildResultJson(-1002, "获取图片信息出错"), "获取图片信息出错bm==null");
                        } else {
                            byte[] bytes = null;
                            ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            // Encoded first at full JPEG quality, then compressImage caps it at
                            // 100 KB before it is stored on uploadParams and sent.
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                            bytes = bao.toByteArray();
                            uploadParams.imageBytes = compressImage(bytes, 100);
                            upload(activity, uploadParams, callback);
                        }
                        break;
                    }
                case DETECT_TIMEOUT:
                    msg = "人脸识别超时";
                    notifyResult(callback, buildResultJson(-1001, msg), msg);
                    break;
                case SELF_QUIT:
                    msg = "放弃认证";
                    notifyResult(callback, buildResultJson(-1001, msg), msg);
                    break;
                case NON_CONTINUITY_ATTACK:
                    msg = "请保持手机平稳";
                    notifyResult(callback, buildResultJson(-1001, msg), msg);
                    break;
            }
        }
        // Reset so the next detection starts unrotated unless startDetect sets the flag again.
        needRotate = false;
    }


    /**
     * 图片旋转
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // A null input returns null; otherwise createBitmap makes a new rotated bitmap with
        // filtering on.
        Bitmap returnBm = null;
        if (bitmap != null) {
            //旋转图片动作
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // 创建新的图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return returnBm;
    }

    private static byte[] compressImage(byte[] src, int maxSizeKB) {
        int srcSize = src.length;
        // Size is compared in KB as a float: 102,400 bytes is 100.0 KB and is returned unchanged,
        // while 102,401 bytes is just over and gets re-encoded.
        if ((srcSize / 1024.0f) <= maxSizeKB) {
            Logger.error("facedetect", "src size = " + (srcSize / 1024) + "kb");
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bitmap = BitmapFactory.decodeByteArray(src, 0, srcSize);

            // Quality starts at 100 and drops by 10 per pass; each pass clears the stream first so
            // only the latest encoding is measured, e.g. 100, 90, 80 until the output fits.
            int options = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            while ((baos.size() / 1024.0f) > maxSizeKB) {
                baos.reset();
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                Logger.error("facedetect", "compress result size = " + (baos.toByteArray().length / 1024) + "kb, options = " + options);
            }
            src = baos.toByteArray();
        }
        return src;
    }

    /**
     * Picks the upload endpoint from the configured app environment: one host each for STABLE and
     * STG2, and the production host for every other value.
     */
    private static String getUploadUrl() {
        String host;
        switch (ConfigManager.getInstance().getAppEnv()) {
            case STABLE:
                host = "https://test-stable-mobile.stg.upload.example:8455/mtp-web/plugin/op_upload_file.json";
                break;
            case STG2:
                host = "https://test2-ms.stg.upload.example:6443/mtp-web/plugin/op_upload_file.json";
                break;
            default:
                host = "https://mobile.upload.example:443/mtp-web/plugin/op_upload_file.json";
        }

        return host;
    }

    private static void upload(Context activity, final FaceUploadParams uploadParams, final ResultCallback callback) {
        // A new client is built for each upload, with 30-second connect, write and read timeouts.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .build();
        // The image bytes form the raw request body; user fields travel as query parameters, and
        // the token and device info as headers.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadParams.imageBytes);

        StringBuilder urlSb = new StringBuilder(getUploadUrl());
        urlSb.append("?servId=").append("ssc_card");
        urlSb.append("&name=").append(uploadParams.name);
        urlSb.append("&idNo=").append(uploadParams.idNo);
        urlSb.append("&appId=").append(uploadParams.appId);
        urlSb.append("&deviceId=").append(uploadParams.deviceId);
        urlSb.append("&bioCheckFlag=").append(1);        //固定上送1
        urlSb.append("&deviceType=").append("android");
        urlSb.append("&deviceSystem=").append("android" + Build.VERSION.SDK_INT);
        Request request = new Request.Builder()
                .url(urlSb.toString())
                .addHeader("accessToken", uploadParams.accessToken)
                .addHeader("deviceInfo", com.valvabex.common.device.AppInfo.getDeviceInfo(activity))
                .post(fileBody).build();
        // enqueue returns at once and OkHttp runs these callbacks on its own worker thread, so
        // onResult is not called on the UI thread here.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String msg = "请求服务器失败";
                notifyResult(callback, buildResultJson(-1001, msg), msg + "，" + e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultJson = null;
                // A successful response's body is passed to the callback unchanged; a non-2xx
                // status yields a -1001 JSON and the unread body is closed.
                if (response.isSuccessful()) {
                    resultJson = response.body().string();
                } else {
                    resultJson = buildResultJson(-1001, "服务器返回数据为空");
                    response.body().close();
                }
                notifyResult(callback, resultJson, "服务器返回成功，" + resultJson);

            }
        });
    }

    /**
     * Always logs first; with a null callback the result is only logged.
     */
    private static void notifyResult(ResultCallback callback, String resultJson, String logStr) {
        Logger.info("PafFaceDetectUtil", logStr);
        if (callback != null) {
            callback.onResult(resultJson);
        }
    }

    /**
     * Produces {"resultCode":code,"resultMsg":msg}; if put throws, the stack trace is printed and
     * whatever was already added is still returned.
     */
    public static String buildResultJson(int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode", code);
            jsonObject.put("resultMsg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Receives the JSON result string from handleResult or from the upload callbacks.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

}
