package com.hk515.patient.entity.event;

/**
 * 支付成功
 */
public class PaySuccessfulEvent {
}
