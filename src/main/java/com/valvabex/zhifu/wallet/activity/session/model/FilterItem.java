/*
 * One selectable filter entry; the no-argument constructor leaves code and desc null and selected
 * false.
 */
package com.valvabex.zhifu.wallet.activity.session.model;

/**
 * 账单筛选条件（状态、类别）中的一项
 */
public class FilterItem extends RecordBase {
    /** 条件码，查询时作为 searchConditionCode */
    public String code;
    /** 显示文字 */
    public String desc;
    public boolean selected;

    public FilterItem() {
    }

    public FilterItem(String code, String desc, boolean selected) {
        this.code = code;
        this.desc = desc;
        this.selected = selected;
    }
}
