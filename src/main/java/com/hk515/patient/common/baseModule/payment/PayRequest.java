package com.hk515.patient.common.baseModule.payment;

import com.hk515.b.request.PaymentRequest;

/**
 * 支付请求类
 */
public class PayRequest extends PaymentRequest {
}
