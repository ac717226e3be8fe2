package com.hk515.patient.entity.event;

/**
 * 绑定医生申请已提交
 */
public class DoctorBindEvent {
}
