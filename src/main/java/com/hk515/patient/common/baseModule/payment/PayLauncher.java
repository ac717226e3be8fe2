/*
 * Starts the payment plugin, either to bind a card or to pay, after two checks that must pass in
 * order. Both public entry points feed checkServiceStatus. When insurance support is requested, it
 * asks the server whether the social-insurance service is enabled for the logged-in user's phone
 * number. checkSignature then uses the cached "ENCRYPTED_KEY" preference, or fetches and stores a
 * new one, and only after that does openPayPlugin hand the request to PayManager. Each network
 * step continues only from its onSuccessWithData callback, so a failed step shows a toast or
 * nothing and the flow stops there.
 */
package com.hk515.patient.common.baseModule.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.hk515.b.request.BaseRequest;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.patientInfo.EnsureInfoActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动支付流程
 */
public class PayLauncher {

    /**
     * Card-binding entry that keeps the calling activity open after the plugin reports an outcome.
     */
    public static void launchPlugin(BaseActivity activity, boolean insurance) {
        final boolean isExit = false;
        launchPluginWithExit(activity, isExit, insurance);
    }

    /**
     * Builds a PayRequest with channel state 3 and its own callback, then runs the checks with
     * needBandCard true, so the flow ends in PayManager.startBindCard rather than startPay. When
     * resetActiveAndExit is true, every callback outcome finishes the activity.
     */
    public static void launchPluginWithExit(final Activity activity, final boolean resetActiveAndExit, boolean insurance) {
        if (null == activity) return;
        PayCallback payCallback = new PayCallback() {
            @Override
            public void onSuccess(BaseRequest baseRequest, String responseInfo) {
                // Broadcasts "ACTION_EXIT_PLUGIN" through the application-wide
                // LocalBroadcastManager before the user details are reloaded.
                LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(new Intent("ACTION_EXIT_PLUGIN"));
                refreshUserInfo((BaseActivity) activity);
                if (resetActiveAndExit) activity.finish();
            }

            @Override
            public void onFail(BaseRequest baseRequest, String error) {
                try {
                    // The error string is parsed as JSON; a non-JSON error lands in the catch, is
                    // only logged, and the activity is still finished below if requested.
                    JSONObject errorObject = new JSONObject(error);
                    // Only resCode "2021" leads to EnsureInfoActivity; any other code falls
                    // through to the optional finish.
                    if ("2021".equals(errorObject.optString("resCode"))) {
                        ActivityNavigator.startActivity(activity, EnsureInfoActivity.class);
                    }
                } catch (JSONException e) {
                    AppLogger.e(e.getMessage());
                }
                if (resetActiveAndExit) activity.finish();
            }

            @Override
            public void onCancel(BaseRequest baseRequest, String s) {
                if (resetActiveAndExit) activity.finish();
            }

            @Override
            public void onProcessing(BaseRequest baseRequest, String s) {
                if (resetActiveAndExit) activity.finish();
            }
        };
        PayRequest payRequest = new PayRequest();
        payRequest.setPaymentChannelState(3);
        payRequest.setPayCallback(payCallback);
        payRequest.setActivity(activity);
        checkServiceStatus(activity, true, payRequest, null, insurance);
    }

    /**
     * Reloads the patient's details from the server and, when data comes back, passes it to
     * LoginManager so the cached user info is replaced; errors and successes without data are
     * ignored.
     */
    private static void refreshUserInfo(final BaseActivity activity) {
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject json, JSONObject allJson, String message) {
                if (json != null) LoginManager.getInstance().updateUserInfo(json);
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(JSONObject json, String message) {
            }
        };
        RequestConfig config = new RequestConfig();
        config.setActivity(activity);
        config.setErrorMessage("\u8bf7\u7a0d\u540e...");
        config.setCallback(callback);
        HttpManager.getInstance(activity).getPatientUserDetail(config, true, false);
    }

    /**
     * @param insurance 是否支持社保
     */
    public static void launchPayFlow(Activity activity, PayRequest request, JsonCallback callback, boolean insurance) {
        // Pay entry: needBandCard is false, so once the checks pass the request reaches
        // PayManager.startPay together with the given callback.
        checkServiceStatus(activity, false, request, callback, insurance);
    }

    /**
     * 检查社保服务状态
     *
     * @param activity      activity
     * @param needBandCard  是否需要绑卡
     * @param payRequest    支付请求
     * @param requestInsure 是否需要请求社保服务
     */
    private static void checkServiceStatus(final Activity activity, final boolean needBandCard,
                                           final PayRequest payRequest, final JsonCallback payCallback, boolean requestInsure) {
        // With requestInsure false the service query is skipped and the signature check runs at
        // once.
        if (requestInsure) {
            // 查询医保服务是否可用
            JsonCallback callback = new JsonCallback() {

                @Override
                public void onError(String message) {

                }

                @Override
                public void onSuccess(JSONObject json, String message) {
                }

                @Override
                public void onSuccessWithData(JSONObject dataInfo, JSONObject json, String message) {
                    if (null != dataInfo) {
                        // The service counts as enabled unless "disable" is true; a missing key
                        // reads as false, so it counts as enabled. When disabled, the server's
                        // returnMsg is shown and the flow stops.
                        boolean enabled = !dataInfo.optBoolean("disable");
                        String returnMsg = dataInfo.optString("returnMsg");
                        if (enabled)
                            checkSignature(activity, needBandCard, payRequest, payCallback);
                        else
                            ToastUtils.show(returnMsg);
                    } else
                        ToastUtils.show("\u5bf9\u4e0d\u8d77\uff0c\u670d\u52a1\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002");
                }
            };
            // The query sends the logged-in user's mobile number as phoneNumber.
            Map<String, Object> params = new HashMap<>();
            UserInfo userInfo = LoginManager.getInstance().getUserInfo();
            params.put("phoneNumber", userInfo.getMobileNumber());
            RequestConfig config = new RequestConfig();
            config.setActivity(activity).setParams(params)
                    .setErrorMessage("\u52a0\u8f7d\u4e2d...")
                    .setCallback(callback);
            HttpManager.getInstance(activity).querySocialSupport(config);
        } else {
            checkSignature(activity, needBandCard, payRequest, payCallback);
        }
    }

    /**
     * 检测签名
     */
    private static void checkSignature(final Activity activity, final boolean needBandCard,
                                       final PayRequest payRequest, final JsonCallback payCallback) {
        // 启动参数
        final String signature = PreferenceUtils.getString(activity, "ENCRYPTED_KEY", "");
        // An empty cached value triggers a server fetch; otherwise the cached value is used
        // directly and no request is made.
        if (StringUtils.isEmpty(signature)) {
            // 获取签名
            JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccess(JSONObject json, String result) {
                }

                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccessWithData(JSONObject dataInfo, JSONObject json, String message) {
                    if (null != dataInfo) {
                        String newSignature = dataInfo.optString("signature");
                        // An empty returned signature is not stored, so the next launch fetches
                        // again.
                        if (!StringUtils.isEmpty(newSignature)) {
                            // Stored before opening the plugin so later launches take the cached
                            // branch.
                            PreferenceUtils.putString(activity, "ENCRYPTED_KEY", newSignature);
                            openPayPlugin(activity, needBandCard, payRequest, payCallback);
                        } else {
                            ToastUtils.show("\u5bf9\u4e0d\u8d77\uff0c\u83b7\u53d6\u7b7e\u540d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002");
                        }
                    } else {
                        ToastUtils.show("\u5bf9\u4e0d\u8d77\uff0c\u670d\u52a1\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002");
                    }
                }
            };
            RequestConfig config = new RequestConfig();
            config.setActivity(activity).setErrorMessage("\u52a0\u8f7d\u4e2d...").setCallback(callback);
            HttpManager.getInstance(activity).queryPinganSignature(config, false);
        } else {
            openPayPlugin(activity, needBandCard, payRequest, payCallback);
            // Reports only the length of the cached value, not its content.
            DataReportManager.getInstance().reportDeveloperTag("PafKey", "startApp(); signatureTemp length:" + signature.length());
        }
    }

    /**
     * 启动支付插件
     */
    private static void openPayPlugin(Activity activity, boolean needBandCard,
                                      PayRequest payRequest, JsonCallback payCallback) {
        // needBandCard picks the plugin action; payCallback is passed only to startPay, so on the
        // binding path the PayRequest's own PayCallback receives the outcomes.
        if (needBandCard) {
            PayManager.getInstance(activity).startBindCard(payRequest);
        } else {
            PayManager.getInstance(activity).startPay(payRequest, payCallback);
        }
    }

}
