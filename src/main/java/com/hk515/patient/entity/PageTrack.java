package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 页面访问记录（BaseFragment 持有，目前未填充任何数据）
 */
public class PageTrack implements Serializable {
}
