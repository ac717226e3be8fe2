/*
 * Singleton front to the HKPay plugin. initPay opens the plugin board with merchant settings, and
 * startBindCard launches card binding. startPay asks HKPay for an order, posts that order to the
 * server through queryPaymentSign, turns the returned data into channel-specific parameters, and
 * finally calls payWithParams. initPay, startBindCard and the channel 3 pay path read the
 * signature from preferences under ENCRYPTED_KEY, so PayLauncher.checkSignature must cache it
 * first. The signatureInfo, account, wallet and stage values come from the inherited
 * PayParamBuilder methods.
 */
package com.hk515.patient.common.baseModule.payment;

import android.app.Activity;
import android.content.Context;

import com.hk515.hkpay.HKPay;
import com.hk515.hkpay.callback.OrderCallback;
import com.hk515.b.request.BaseRequest;
import com.hk515.b.util.Logger;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平安支付 - 单例
 */
public class PayManager extends PayParamBuilder {

    private final String tag = "com.hk515.patient.hkpay.PayManager";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PayManager instance;
    /**
     * Application context from the first getInstance call; it is null if that call passed null,
     * and the HKPay.getInstance calls below then receive null.
     */
    private Context context;

    private PayManager() {
    }

    /**
     * Keeps the application context rather than the given one, so an Activity passed in is not
     * retained by the singleton.
     */
    private PayManager(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * 获取支付组件的单例。
     *
     * @param context 调用单例时需要的上下文。
     * @return 支付组件的单例。
     */
    public static PayManager getInstance(Context context) {
        // Double-checked locking: only the first call creates the instance, and the context given
        // to any later call is ignored.
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Uses the gContext argument for HKPay, not the stored context, and sends env, merchant number
     * and app id from PayConfig with the cached signature.
     */
    public void initPay(Context gContext) {
        HashMap<String, Object> params = new HashMap<>();
        String signature = "";
        HashMap<String, String> sigInfo;
        try {
            // A failure reading preferences is logged and the signature stays "", so the plugin
            // board is still opened.
            signature = PreferenceUtils.getString(BaseApplication.getInstance(), "ENCRYPTED_KEY", "");
        } catch (Exception e) {
            Logger.logWithTag(tag, e.getMessage());
        }
        // Null when no user is logged in, and the map then carries a null signatureInfo.
        sigInfo = getSignatureParams();
        params.put("env", PayConfig.getEnv());
        params.put("signature", signature);
        params.put("signatureInfo", sigInfo);
        params.put("merchantNo", PayConfig.getMerchantNo());
        params.put("merchantAppId", PayConfig.getAppId());
        HKPay.getInstance(gContext).startPluginBoard(gContext, params);
        try {
            // Reports only the parameter names, never their values.
            DataReportManager.getInstance().reportDeveloperTag("PAFInitParam", params.keySet().toString());
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
    }

    /**
     * 判断微信是否可用
     */
    public boolean isWechatAvailable(Activity context) {
        // Uses the stored context for the HKPay instance but hands the activity to the WeChat
        // check.
        return HKPay.getInstance(this.context).isWeChatInstalled(context, "YOUR_WECHAT_APP_ID");
    }

    /**
     * 开始绑定银行卡
     */
    public void startBindCard(final PayRequest request) {
        String signature = "";
        HashMap<String, String> sigInfo;
        HashMap<String, Object> params = new HashMap<>();

        try {
            signature = PreferenceUtils.getString(BaseApplication.getInstance(), "ENCRYPTED_KEY", "");
        } catch (Exception e) {
            Logger.logWithTag(tag, e.getMessage());
            // A read failure is both logged and reported, and binding continues with an empty
            // signature.
            DataReportManager.getInstance().reportDeveloperTag("PAFBandCardParam", " get signature error,msg:" + e.getMessage());
        }
        sigInfo = getSignatureParams();
        // Same pluginId and headerStyleId as the channel 3 branch of buildPayParams.
        params.put("pluginId", "B0000800");
        params.put("headerStyleId", "ps_000");
        params.put("accRelationInfo", buildAccountJson());
        params.put("dataInfo", buildWalletJson());
        // withPafStage(null) starts from {} and yields {"PAF_STAGE":8}.
        params.put("extraData", withPafStage(null));
        // 参数中含账户令牌和证件信息，只输出键名
        Logger.log("YQB bind card info:" + params.keySet().toString());
        // signature and signatureInfo are added after the log line, so the logged key set leaves
        // them out.
        params.put("signature", signature);
        params.put("signatureInfo", sigInfo);
        // The request goes to payWithParams with the map; no callback is set on it here.
        HKPay.getInstance(context).payWithParams(request, params);
        try {
            DataReportManager.getInstance().reportDeveloperTag("PAFBandCardParam", params.keySet().toString());
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
    }

    /**
     * Attaches an OrderCallback before calling pay, because that callback receives the order JSON
     * and continues into handlePayOrder. callback may be null, as in the self-pay retry from
     * showSelfPayDialog.
     */
    public void startPay(final PayRequest request, final JsonCallback callback) {
        request.setOrderCallback(new OrderCallback() {
            @Override
            public void onSuccess(BaseRequest baseRequest, JSONObject orderJson) {
                // A null order ends the flow: the caller gets onSuccess(null, null) and a toast is
                // shown.
                if (null == orderJson) {
                    if (null != callback) callback.onSuccess(null, null);
                    Logger.logWithTag(tag, "pay order json is null ");
                    ToastUtils.show("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a\u3002");
                    return;
                }
                Logger.logWithTag(tag, orderJson.toString());
                // The order JSON is passed on as a string to become the body of the sign request.
                handlePayOrder(request, baseRequest, orderJson.toString(), callback);
            }

            @Override
            public void onError(String errorString) {
                // The caller hears the error first; a null or empty message shows a fixed toast
                // instead of its own text.
                if (null != callback) callback.onError(errorString);
                if (null != errorString && !"".equals(errorString)) {
                    Logger.logWithTag(tag, errorString);
                    ToastUtils.show(errorString);
                } else {
                    ToastUtils.show("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                }
            }

        });
        HKPay.getInstance(context).pay(request);
    }

    /**
     * Posts the order JSON silently to queryPaymentSign. The wrapper callback forwards every
     * result to the caller first, then builds parameters and launches payment when data is
     * present. The caller's onSuccessWithData therefore runs before the plugin opens.
     */
    private void handlePayOrder(final PayRequest request, final BaseRequest baseRequest, String toGetXJson, final JsonCallback callback) {
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String result) {
                if (callback != null) {
                    callback.onSuccess(json, result);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            public void onSuccessWithData(JSONObject dataInfo, JSONObject s, String message) {
                if (callback != null) {
                    callback.onSuccessWithData(dataInfo, s, message);
                }

                // Only a null dataInfo reaches the else branch.
                if (null != dataInfo && !"".equals(dataInfo)) {
                    HashMap<String, Object> params = buildPayParams(baseRequest, dataInfo);

                    // Null means the channel's required key was missing. Calling this wrapper's
                    // own onSuccess forwards to the caller, so it receives onSuccess after the
                    // onSuccessWithData already passed on.
                    if (null == params) {
                        ToastUtils.show("\u670d\u52a1\u8fd4\u56de\u652f\u4ed8\u8ba2\u5355\u4fe1\u606f\u4e3a\u7a7a\u3002");
                        onSuccess(s, "\u670d\u52a1\u8fd4\u56de\u652f\u4ed8\u8ba2\u5355\u4fe1\u606f\u4e3a\u7a7a\u3002");
                    } else {
                        // Channel state 3 may switch to self-pay: isOwnExpense true shows the
                        // dialog instead of paying. A missing key reads as false and pays
                        // directly.
                        if (baseRequest.getPaymentChannelState() == 3) {
                            try {
                                boolean isOwnExpense = dataInfo.optBoolean("isOwnExpense");
                                if (isOwnExpense) {
                                    String desc = dataInfo.optString("singMsg");
                                    showSelfPayDialog(request, baseRequest.getActivity(), desc);
                                } else {
                                    HKPay.getInstance(context).payWithParams(baseRequest, params);
                                    DataReportManager.getInstance().reportDeveloperTag("PAFLaunchPayParam", params.keySet().toString());
                                }
                            } catch (Exception e) {
                                // Any exception in this branch is reported with the key names, and
                                // payment still starts with the same parameters.
                                Logger.logError(e.getMessage());
                                DataReportManager.getInstance().reportDeveloperTag("PAFLaunchPayParam", params.keySet().toString() + ";error:" + e.getMessage());
                                HKPay.getInstance(context).payWithParams(baseRequest, params);
                            }
                        } else {
                            // Other channel states launch directly; a state outside 1 to 3 gets
                            // the empty map from buildPayParams, not null, so payWithParams runs
                            // with no parameters.
                            HKPay.getInstance(context).payWithParams(baseRequest, params);
                        }
                    }
                } else {
                    ToastUtils.show("\u670d\u52a1\u8fd4\u56de\u652f\u4ed8\u8ba2\u5355\u4fe1\u606f\u4e3a\u7a7a\u3002");
                    onSuccess(s, "\u670d\u52a1\u8fd4\u56de\u652f\u4ed8\u8ba2\u5355\u4fe1\u606f\u4e3a\u7a7a\u3002");
                }
            }
        };
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setSilent(true);
        requestConfig.setActivity(baseRequest.getActivity());
        requestConfig.setErrorMessage("\u8bf7\u7a0d\u540e......");
        requestConfig.setBody(toGetXJson);
        requestConfig.setCallback(jsonCallback);
        HttpManager.getInstance(context).queryPaymentSign(requestConfig);
    }

    /**
     * Returns null when the key the channel needs is absent, for example state 1 without "sign".
     * States other than 1, 2 and 3 return an empty map.
     */
    private HashMap<String, Object> buildPayParams(BaseRequest baseRequest, JSONObject dataInfo) {
        HashMap<String, Object> params = new HashMap<>();
        if (baseRequest.getPaymentChannelState() == 2) {
            if (!dataInfo.has("weixinData")) {
                return null;
            } else {
                // The weixinData string becomes orderId, paired with the same fixed WeChat app id
                // that isWechatAvailable uses.
                params.put("orderId", dataInfo.optString("weixinData"));
                params.put("appId", "YOUR_WECHAT_APP_ID");
            }
        } else if (baseRequest.getPaymentChannelState() == 1) {
            if (!dataInfo.has("sign")) {
                return null;
            } else {
                params.put("orderId", dataInfo.optString("sign"));
            }
        } else if (baseRequest.getPaymentChannelState() == 3) {
            if (!dataInfo.has("sign")) {
                return null;
            } else {
                String singOrderNo = dataInfo.optString("sign");
                JSONObject dataInfoJo = new JSONObject();
                try {
                    // The sign value becomes protocolInfo's orderId through buildProtocolParams,
                    // which skips empty arguments; sign "" gives protocolInfo {} beside dest
                    // "cashier".
                    dataInfoJo.put("protocolInfo", buildProtocolParams(null, null, null, singOrderNo));
                    dataInfoJo.put("dest", "cashier");
                } catch (JSONException e) {
                    Logger.logError(e.getMessage());
                }
                String signature = "";
                try {
                    signature = PreferenceUtils.getString(BaseApplication.getInstance(), "ENCRYPTED_KEY", "");
                } catch (Exception e) {
                    Logger.logWithTag(tag, e.getMessage());
                }
                HashMap<String, String> sigInfo = getSignatureParams();
                params.put("signature", signature);
                params.put("signatureInfo", sigInfo);
                params.put("pluginId", "B0000800");
                params.put("headerStyleId", "ps_000");
                params.put("accRelationInfo", buildAccountJson());
                // dataInfo is passed as a JSON string, not a JSONObject.
                params.put("dataInfo", dataInfoJo.toString());
                params.put("extraData", withPafStage(null));
                // 参数中含签名和账户令牌，只输出键名
                Logger.log("YQB bind card info:" + params.keySet().toString());
            }
        }
        return params;
    }

    /**
     * Shows a confirm dialog whose message is desc, the server's singMsg, offering a retry without
     * insurance.
     */
    private void showSelfPayDialog(final PayRequest request, Activity activity, String desc) {
        // showDialogWithTitle must stay between the two setPendingGravity calls, which set 3 for
        // it and 1 afterwards.
        DialogUtils.setPendingGravity(3);
        DialogUtils.ConfirmCallback callback = new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Confirm acts only when DateUtils.isClickAllowed returns true. The retry turns
                // insurance off and calls startPay with a null callback, so the original caller
                // receives none of the retry's results.
                if (DateUtils.isClickAllowed()) {
                    request.setInsurance(false);// 不使用医保
                    startPay(request, null);
                }
            }
        };
        DialogUtils.showDialogWithTitle(activity, "\u533b\u4fdd\u652f\u4ed8\u5931\u8d25", desc, "\u81ea\u8d39\u652f\u4ed8", "\u53d6\u6d88",
                callback, null);
        DialogUtils.setPendingGravity(1);
    }
}
