package com.hk515.hkpay.callback;

import com.hk515.b.request.BaseRequest;

import org.json.JSONObject;

/**
 * 回调获取订单号
 */
public interface OrderCallback {

    /**
     * 回调获取成功的订单号
     */
    public void onSuccess(BaseRequest request, JSONObject result);

    /**
     * 回调获取失败的信息
     */
    public void onError(String error);
}
