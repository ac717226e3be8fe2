package com.hk515.patient.entity.event;

/**
 * 退出应用（粘性事件，由主界面处理）
 */
public class ExitAppEvent {
}
