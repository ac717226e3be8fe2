/*
 * An event carrying the AdvInfo to show. It is set once in the constructor, with no setter and no
 * null check.
 */
package com.hk515.patient.entity.event;

import com.hk515.patient.entity.AdvInfo;

/**
 * 显示弹窗广告（粘性事件，由主界面处理）
 */
public class ShowDialogAdEvent {
    private AdvInfo advInfo;

    public ShowDialogAdEvent(AdvInfo advInfo) {
        this.advInfo = advInfo;
    }

    public AdvInfo getAdvInfo() {
        return advInfo;
    }
}
