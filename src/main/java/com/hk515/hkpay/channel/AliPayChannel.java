/*
 * Starts an Alipay payment for a request and reports the outcome through the request's pay
 * callback. pay checks the parameter map and takes the order string. payAsync then runs the
 * blocking SDK call on a new thread. handleResult is posted back to the activity's UI thread,
 * where it parses the semicolon-separated reply and maps its status code to success, processing,
 * cancel or fail. One shared instance is created lazily.
 */
package com.hk515.hkpay.channel;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.hk515.b.request.BaseRequest;
import com.hk515.b.util.Logger;
import com.hk515.hkpay.callback.PayResultCallback;

import java.util.HashMap;

/**
 * 支付宝助手
 */
public class AliPayChannel {
    /**
     * volatile so that the double-checked locking in getInstance sees a fully built instance from
     * any thread.
     */
    private static volatile AliPayChannel instance;

    private AliPayChannel() {
    }

    public static AliPayChannel  getInstance() {
        if (instance == null) {
            synchronized (AliPayChannel .class) {
                if (instance == null) {
                    instance = new AliPayChannel ();
                }
            }
        }
        return instance;
    }

    /**
     * 支付宝支付
     *
     * @param request
     * @param aliPayInfo orderId:调用唤起支付宝订单
     */
    public void pay(BaseRequest request, HashMap<String, Object> aliPayInfo) {
        // A null or empty map fails at once through the pay callback. A non-empty map must still
        // hold an orderId entry, because its toString value is the whole order string handed to
        // the SDK.
        if (aliPayInfo == null || aliPayInfo.isEmpty()) {
            request.getPayCallback().onFail(request, "\u652f\u4ed8\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a\u3002");
            return;
        }
        // 订单信息
        String payInfo = aliPayInfo.get("orderId").toString();
        payAsync(request, payInfo);
    }


    private void payAsync(final BaseRequest request, final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread here; each
        // payment starts its own thread.
        final Thread aliPayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 构造AliPayTask 对象
                PayTask alipay = new PayTask(request.getActivity());
                // 调用AliPayTask 支付接口
                final String result = alipay.pay(orderInfo);
                Logger.log("com.hk515.hkpay.payChannel.AliPayManager", result);
                // Callbacks are delivered on the UI thread so handlers can touch views; this needs
                // the request's activity to still be usable when the SDK returns.
                request.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(request, result);
                    }
                });
            }

        });
        aliPayThread.start();
    }

    /**
     * 解析AliPayTask 支付结果，花括号中的值为返回的值
     * 格式：resultStatus={...};memo={...};result={...}
     *
     * @param request
     * @param result
     */

    private void handleResult(BaseRequest request, String result) {
        final PayResultCallback callback = request.getPayCallback();
        String resultInfo = "";
        String resultStatus = "";
        String memo = "";

        // A null or empty reply is reported as processing, not as failure.
        if (TextUtils.isEmpty(result) || "".equals(result)) {
            callback.onProcessing(request, "\u652f\u4ed8\u5b9d\u652f\u4ed8\u8fd4\u56de\u4fe1\u606f\u4e3a\u7a7a\u3002");
        } else {
            // Each fragment has the form key={value}, and its prefix decides which local variable
            // it fills.
            String[] infos = result.split(";");
            for (String info : infos) {
                if (info.startsWith("resultStatus")) {
                    resultStatus = extractValue(info, "resultStatus");
                }
                if (info.startsWith("result")) {
                    resultInfo = extractValue(info, "result");
                }
                if (info.startsWith("memo")) {
                    memo = extractValue(info, "memo");
                }
            }
            Logger.log("com.hk515.hkpay.payChannel.AliPayManager", "resultStatus:" + resultStatus + ";result:" + resultInfo + ";memo:" + memo);

            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可提示参见接口文档
            if (TextUtils.equals(resultStatus, "9000")) {
                // 付款成功
                callback.onSuccess(request, resultInfo);
            } else if (TextUtils.equals(resultStatus, "8000")) {
                // 支付结果确认中
                callback.onProcessing(request, resultInfo);
            } else if (TextUtils.equals(resultStatus, "6001")) {
                //中途取消
                callback.onCancel(request, resultInfo);
            } else {
                // 支付失败
                callback.onFail(request, resultInfo);
            }
        }
    }

    /**
     * Returns the text between key={ and the last closing brace of the fragment. For
     * resultStatus={9000}, the start is 0 + 14 and the last brace is at index 18, which gives
     * 9000.
     */
    private String extractValue(String info, String key) {
        String temp = key + "={";
        String result = info.substring(info.indexOf(temp) + temp.length(), info.lastIndexOf("}"));
        return result;
    }

}
