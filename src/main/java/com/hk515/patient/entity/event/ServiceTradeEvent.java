/*
 * An event with no setters, so listeners read the service type and trade type exactly as they were
 * posted. Neither int code is range-checked.
 */
package com.hk515.patient.entity.event;

/**
 * 医生服务的购买/使用状态变化，我的医生列表据此刷新
 */
public class ServiceTradeEvent {
    private int serviceType;
    private int tradeType; // 1：购买后开始服务 2：服务结束

    public ServiceTradeEvent(int serviceType, int tradeType) {
        this.serviceType = serviceType;
        this.tradeType = tradeType;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getTradeType() {
        return tradeType;
    }
}
