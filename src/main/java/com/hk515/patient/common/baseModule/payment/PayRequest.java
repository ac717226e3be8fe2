/*
 * Chainable wrapper over PaymentRequest: each setter forwards to an inherited setter with a
 * different field name and returns this.
 */
package com.hk515.patient.common.baseModule.payment;

import com.hk515.b.request.PaymentRequest;
import com.hk515.hkpay.callback.OrderCallback;

/**
 * 支付请求类
 */
public class PayRequest extends PaymentRequest {

    /**
     * 业务类型（即订单类型）
     */
    public PayRequest setBusinessType(int businessType) {
        setOrderType(businessType);
        return this;
    }

    /**
     * 就诊卡
     */
    public PayRequest setCardId(String cardId) {
        setMedicalCardId(cardId);
        return this;
    }

    /**
     * 就诊人
     */
    public PayRequest setPatientId(String patientId) {
        setPatientRelationId(patientId);
        return this;
    }

    /**
     * 支付平台（即支付渠道状态）
     */
    public PayRequest setPayPlatform(int payPlatform) {
        // Same field that PayLauncher sets directly to 3 through setPaymentChannelState.
        setPaymentChannelState(payPlatform);
        return this;
    }

    /**
     * 下单结果回调
     */
    public PayRequest setOrderCallback(OrderCallback orderCallback) {
        // super is required here: this method has the inherited method's name, so an unqualified
        // call would call itself again.
        super.setOrderCallback(orderCallback);
        return this;
    }
}
