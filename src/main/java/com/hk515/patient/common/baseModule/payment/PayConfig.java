/*
 * Supplies the merchant number, app id and environment code that PayManager and PayParamBuilder
 * send to the payment plugin; each getter returns a fixed string.
 */
package com.hk515.patient.common.baseModule.payment;

import com.hk515.patient.common.messages.ValidationMessages;

/**
 * 平安支付环境配置文件
 */
public class PayConfig {

    public static String getMerchantNo() {
        if (ValidationMessages.debug) {
        }
        return "YOUR_MERCHANT_NO";
    }

    public static String getAppId() {
        if (ValidationMessages.debug) {
        }
        return "YOUR_MERCHANT_APP_ID";
    }

    public static String getEnv() {
        if (ValidationMessages.debug) {
        }
        return "0";
    }
}
