/*
 * Receives the outcome of a channel payment, together with the originating request and a
 * channel-specific message or raw result.
 */
package com.hk515.hkpay.callback;

import com.hk515.b.request.BaseRequest;

/**
 * 支付结果回调
 */
public interface PayResultCallback {

    public void onSuccess(BaseRequest baseRequest, String msg);

    public void onFail(BaseRequest baseRequest, String msg);

    public void onCancel(BaseRequest baseRequest, String msg);

    public void onProcessing(BaseRequest baseRequest, String msg);
}
