package com.hk515.patient.entity.event;

/**
 * 添加就诊卡成功
 */
public class AddCardEvent {
}
