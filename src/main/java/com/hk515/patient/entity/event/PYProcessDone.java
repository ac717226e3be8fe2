package com.hk515.patient.entity.event;

/**
 * 医院列表的拼音索引处理完成
 */
public class PYProcessDone {
}
