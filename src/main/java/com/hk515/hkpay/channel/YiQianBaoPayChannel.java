/*
 * Connects the app to a plugin payment platform through the Portals library. startPluginBoard
 * registers merchant details, an environment and a signature creator, and pay opens a plugin whose
 * JSON reply is mapped to the request's pay callback. The encrypted signing key and the signature
 * parameters are kept as shared state. Each startPluginBoard call, and each pay call that reaches
 * payViaPlugin, refreshes them, and SignatureCreator reads them whenever the platform asks for a
 * signature for a plugin id. The channel is a lazily created singleton.
 */
package com.hk515.hkpay.channel;

import android.content.Context;

import com.hk515.b.request.BaseRequest;
import com.hk515.b.util.Logger;
import com.hk515.b.util.RsaSigner;
import com.hk515.b.util.TripleDesUtil;
import com.hk515.hkpay.callback.PayResultCallback;
import com.valvabex.hybridframe_support.Env;
import com.valvabex.pluginboard.portals.DataMaker;
import com.valvabex.pluginboard.portals.Portals;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 易钱包助手
 */
public class YiQianBaoPayChannel {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile YiQianBaoPayChannel instance;

    private YiQianBaoPayChannel() {

    }

    public static YiQianBaoPayChannel getInstance() {
        if (instance == null) {
            synchronized (YiQianBaoPayChannel.class) {
                if (instance == null) {
                    instance = new YiQianBaoPayChannel();
                }
            }
        }
        return instance;
    }

    /**
     * 加密的签名密钥
     */
    private static String signature = "";
    /**
     * 签名信息
     */
    private HashMap<String, String> signatureInfo = new HashMap<>();

    /**
     * 启动插件化
     */
    public void startPluginBoard(Context context, HashMap<String, Object> params) {
        // Null or empty params return silently with nothing registered. Otherwise merchantNo and
        // merchantAppId must be present, because their toString values are read directly.
        if (params == null || params.isEmpty()) {
            return;
        }
        //商户编号
        String merchantn_no = params.get("merchantNo").toString();
        //商户APPId
        String merchant_app_id = params.get("merchantAppId").toString();
        // A missing signature becomes an empty string. signatureInfo is cast to a string map
        // without a check and may be null, in which case getSignature returns an empty signature.
        signature = params.get("signature") == null ? "" : params.get("signature").toString();
        //签名信息
        signatureInfo = (HashMap<String, String>) params.get("signatureInfo");
        //环境值
        Env env = Env.PRD;
        // Only an env value equal to "1" after trimming selects STABLE; any other value, or none,
        // keeps PRD.
        if (params.get("env") != null && "1".equals(params.get("env").toString().trim()))
            env = Env.STABLE;

        Logger.log("com.hk515.hkpay.payChannel.YiQianBaoPayManager", "env is:" + env);

        //商户编号，商户AppId，签名生成器
        Portals.startSpileBoard(context, env, merchantn_no,
                merchant_app_id, new SignatureCreator());
    }


    /**
     * A null map is reported as a failure only when a pay callback exists; without one the call
     * does nothing.
     */
    public void pay(BaseRequest request, HashMap<String, Object> aliPayInfo) {
        if (aliPayInfo != null) {
            payViaPlugin(request, aliPayInfo);
        } else if (request.getPayCallback() != null) {
            request.getPayCallback().onFail(request, "\u7ed1\u5361\u6216\u652f\u4ed8\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a\u3002");
        }
    }

    /**
     * 启动插件化支付
     */
    private void payViaPlugin(BaseRequest request, HashMap<String, Object> aliPayInfo) {

        final PayResultCallback callback = request.getPayCallback();
        // An empty map fails here, and this path uses the pay callback directly, so the callback
        // must be set.
        if (aliPayInfo == null || aliPayInfo.isEmpty()) {
            callback.onFail(request, "\u7ed1\u5361\u6216\u652f\u4ed8\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a\u3002");
            return;
        }
        //加密的签名密钥
        signature = aliPayInfo.get("signature") == null ? "" : aliPayInfo.get("signature").toString();
        //签名信息
        signatureInfo = (HashMap<String, String>) aliPayInfo.get("signatureInfo");
        //插件配置
        String pluginId = aliPayInfo.get("pluginId") == null ? "" : aliPayInfo.get("pluginId").toString();//插件Id
        // Like pluginId, each optional plugin field falls back to an empty string when absent. The
        // signature and signatureInfo stored just above replace the values from startPluginBoard,
        // so later signature requests use this payment's key and parameters.
        String headerStyleId = aliPayInfo.get("headerStyleId") == null ? "" : aliPayInfo.get("headerStyleId").toString();//样式Id
        String accRelationInfo = aliPayInfo.get("accRelationInfo") == null ? "" : aliPayInfo.get("accRelationInfo").toString();//关联账户信息
        String dataInfo = aliPayInfo.get("dataInfo") == null ? "" : aliPayInfo.get("dataInfo").toString();//业务数据
        String extraData = aliPayInfo.get("extraData") == null ? "" : aliPayInfo.get("extraData").toString();//扩展信息
        Portals.PAFPluginCallback cb = new Portals.PAFPluginCallback() {
            @Override
            public void onPluginCallback(String result) {
                try {
                    Logger.log("com.hk515.hkpay.payChannel.YiQianBaoPayManager", result);
                    JSONObject json = new JSONObject(result);
                    String resultCode = json.optString("resultCode");
                    // Every callback receives the raw reply string rather than a parsed field.
                    // resultCode 1000 means success, -1001 cancel and -1002 processing; any other
                    // code, or a missing one, is a failure.
                    if ("1000".equals(resultCode)) {
                        // 支付成功,
                        callback.onSuccess(request, result);
                    } else if ("-1001".equals(resultCode)) {
                        //中途取消
                        callback.onCancel(request, result);
                    } else if ("-1002".equals(resultCode)) {
                        //处理中【正在支付处理中】
                        callback.onProcessing(request, result);
                    } else {
                        // 支付失败
                        callback.onFail(request, result);
                    }
                } catch (JSONException e) {
                    Logger.error(e.getMessage());
                    // A reply that is not valid JSON is logged and reported as a failure with a
                    // fixed message.
                    callback.onFail(request, "\u7ed1\u5361\u6216\u652f\u4ed8\u56de\u8c03\u6570\u636e\u89e3\u6790\u5f02\u5e38\u3002");
                }
            }
        };
        // The outcome arrives later through cb, after the plugin opens on the request's activity.
        Portals.startApp(request.getActivity(), pluginId, headerStyleId, accRelationInfo, dataInfo, extraData, cb);
    }

    /**
     * A non-static inner class, so it reads the channel's current signature and signatureInfo each
     * time it is called, not values captured at registration.
     */
    private class SignatureCreator implements DataMaker.SignatureCreate {

        public SignatureCreator() {
            super();
        }

        @Override
        public String getSignature(String pluginId) {
            if (signatureInfo == null) {
                return "";
            }
            String result = "";
            try {
                Logger.log("com.hk515.hkpay.payChannel.YiQianBaoPayManager", "plugin_id=" + pluginId);
                // The plugin id is written into the shared signatureInfo map itself, so it stays
                // there until the next call replaces it.
                signatureInfo.put("plugin_id", pluginId);
                // 解密签名密钥后对签名信息签名
                String signatureDecode = TripleDesUtil.decrypt(signature);

                // The stored key is decrypted with TripleDesUtil, and RsaSigner signs the whole
                // map with it. Any exception yields an empty signature instead of propagating.
                result = RsaSigner.signParams(signatureInfo, signatureDecode);
            } catch (Exception e) {
                Logger.error("getSignature:" + e.getMessage());
                result = "";
            }
            return result;
        }
    }

}
