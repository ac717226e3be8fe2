/*
 * Wraps the WeChat SDK: it checks whether WeChat is installed and sends a pay request built from a
 * JSON order string. pay reads "appId" and "orderId" from the channel parameters and creates an
 * IWXAPI for the request's activity. sendPayRequest then copies the order's JSON fields into a
 * PayReq and sends it. No PayResultCallback is called anywhere here, which is why PayManager does
 * not require one for channel state 2.
 */
package com.hk515.hkpay.channel;

import android.app.Activity;

import com.hk515.b.request.BaseRequest;
import com.hk515.b.util.Logger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 微信助手
 */
public class WeiXinPayChannel {
    private static volatile WeiXinPayChannel instance;

    private WeiXinPayChannel() {
    }

    public static WeiXinPayChannel getInstance() {
        if (instance == null) {
            synchronized (WeiXinPayChannel.class) {
                if (instance == null) {
                    instance = new WeiXinPayChannel();
                }
            }
        }
        return instance;
    }

    /**
     * 此方法调用微信在本机的API判断是否已安装微信 ，
     *
     * @return 如果微信已安装返回true；false 反之。
     */
    public boolean isWeChatInstalled(WeakReference<Activity> activity, String APPID) {
        // 创建IWXAPI对象
        Activity act = null;
        // A null reference or an already collected activity leaves act null, and that null is
        // passed to createWXAPI as is.
        if (activity != null) {
            act = activity.get();
        }
        IWXAPI msgApi = WXAPIFactory.createWXAPI(act, APPID);
        return msgApi.isWXAppInstalled();
    }

    public void pay(BaseRequest request, HashMap<String, Object> weChatPayInfo) {
        // Unlike the Alipay and Yiqianbao channels, an empty or null map is only logged. The
        // caller hears nothing back.
        if (weChatPayInfo == null || weChatPayInfo.isEmpty()) {
            Logger.log("com.hk515.hkpay.payChannel.WeiXinPayManager", "\u652f\u4ed8\u53c2\u6570\u4e3a\u7a7a\u3002");
            return;
        }

        // Both "appId" and "orderId" must be present; a missing key throws a NullPointerException
        // at toString.
        String appId = weChatPayInfo.get("appId").toString();
        // 签名获取的订单
        String order = weChatPayInfo.get("orderId").toString();
        // 创建IWXAPI对象
        IWXAPI msgApi = WXAPIFactory.createWXAPI(request.getActivity(), appId);
        sendPayRequest(msgApi, request, order);
    }

    private void sendPayRequest(IWXAPI msgApi, BaseRequest request, String orderInfo) {
        // 构造PayReq 对象
        PayReq req = new PayReq();
        // 调用签名订单
        try {
            // The order string must be a JSON object. The keys read are appid, partnerid,
            // tradeSeqNo (which fills prepayId), noncestr, timestamp, packageValue and sign.
            // optString yields "" for any missing key.
            JSONObject json = new JSONObject(orderInfo);

            req.appId = json.optString("appid");// 微信支付分配的账号和appID
            req.partnerId = json.optString("partnerid");//商户号
            req.prepayId = json.optString("tradeSeqNo");//预支付交易会话id
            req.nonceStr = json.optString("noncestr");//随机字符串
            req.timeStamp = json.optString("timestamp");//时间戳
            req.packageValue = json.optString("packageValue");
            req.sign = json.optString("sign");//签名
            req.extData = "app data"; // optional
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
        msgApi.sendReq(req);
    }

}
