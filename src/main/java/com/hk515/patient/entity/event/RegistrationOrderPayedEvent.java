/*
 * An event carrying only the paid order's id, set once in the constructor and never changed.
 */
package com.hk515.patient.entity.event;

/**
 * 挂号订单已支付
 */
public class RegistrationOrderPayedEvent {
    private String orderId;

    public RegistrationOrderPayedEvent(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
