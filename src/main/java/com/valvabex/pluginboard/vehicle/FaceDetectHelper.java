/*
 * Drives face detection for a hybrid page and reports each outcome both to the page's JavaScript
 * and to StatsReporter. configure stores the parameters in a static field that launchFaceDetect
 * and cancelFaceDetect share, so it must run before either of them; while that field is null, both
 * do nothing. On the result path, FaceDetectUtil receives the activity result intent, and its
 * callback passes the JSON result to the JavaScript function named by the stored getMobile value,
 * then picks a stats event from the resultCode.
 */
package com.valvabex.pluginboard.vehicle;

import android.app.Activity;
import android.content.Intent;

import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.facedetect.FaceDetectUtil;
import com.valvabex.facedetect.FaceUploadParams;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.hybridframe.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class FaceDetectHelper {
	
	/**
	 * Replaced on each configure call, and shared across all activities because it is static.
	 */
	private static FaceUploadParams config;

    public static void startFaceDetect(final Activity activity) {
        FaceDetectUtil.startDetect(activity);
        // 上报人脸识别启动事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", "启动人脸识别");
        // Reported right after detection starts, whether or not configure has been called.
        StatsReporter.reportWithParams("facedetect_start", 0, 0, map, "sdk_spileboard");
    }

	public static void configure(String appId, String merId, String sign,
			String realName, String serviceId, String certNo) {
		config = new FaceUploadParams(appId, merId, sign, realName, serviceId, certNo);
	}

	public static void launchFaceDetect(final Activity activity, Intent intent) {
		if (config != null) {
			final LoadingDialog dialog = new LoadingDialog(activity);
			dialog.show();

			// Copied to a final local so the callback uses the parameters in effect at launch,
			// even if configure runs again before the result arrives.
			final FaceUploadParams params = config;
			FaceDetectUtil.handleResult(activity, intent, params, new FaceDetectUtil.ResultCallback() {
                @Override
                public void onResult(String result) {
                    // 人脸识别结果回调
                    if (FaceDetectUtil.isActivityValid(activity)) {
                        dialog.dismiss();
                    }

                    Logger.error("test", "getResult:::javascript:" + params.getMobile() + "(" + result + ")");
                    ((LightCordovaActivity)activity).execJs("javascript:" + params.getMobile() + "(" + result + ")");

                    // 人脸识别结果上报
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("result", result);
                    String event = "facedetect_success";
                    try {
                        // 判断上报的SDK-resultCode, -1000: MTP校验失败; 1000: MTP校验成功; -1001: 网络异常
                        String resultCode = new JSONObject(result).optString("resultCode");
                        switch (Integer.parseInt(resultCode)) {
                            case -1000:
                                event = "facedetect_mtp_failed";
                                break;
                            case 1000:
                                event = "facedetect_mtp_success";
                                break;
                            case -1001:
                                event = "facedetect_server_or_neterr";
                                break;
                            case -1002:
                                event = "facedetect_local_get_pic_failed";
                                break;
                            case -1003:
                                event = "facedetect_local_detect_failed";
                                break;
                            default:
                                event = "facedetect_success";
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatsReporter.reportWithParams(event, 0, 0, map, "sdk_spileboard");
                }
            });
		}
	}

	public static void cancelFaceDetect(Activity activity) {
		if (config != null) {
			FaceUploadParams params = config;
			// The page receives the same -1001 result JSON that is reported below, and
			// buildResultJson builds it separately for each use.
			Logger.error("test", "cancleFaceDetect:::javascript:" + params.getMobile() + "(" + FaceDetectUtil.buildResultJson(-1001, "放弃认证") + ")");
			((LightCordovaActivity)activity).execJs("javascript:" + params.getMobile() + "(" + FaceDetectUtil.buildResultJson(-1001, "放弃认证") + ")");

            // 放弃人脸识别结果上报
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("result", FaceDetectUtil.buildResultJson(-1001, "放弃认证"));
            StatsReporter.reportWithParams("facedetect_cancle", 0, 0, map, "sdk_spileboard");
		}
	}
}
