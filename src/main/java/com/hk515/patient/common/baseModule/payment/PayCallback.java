package com.hk515.patient.common.baseModule.payment;

import com.hk515.hkpay.callback.PayResultCallback;

/**
 * 平安支付的结果回调函数
 */
public interface PayCallback extends PayResultCallback {
}
