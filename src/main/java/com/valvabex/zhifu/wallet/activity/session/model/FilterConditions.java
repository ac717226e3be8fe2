/*
 * Filter options from the search-condition query; both lists start empty rather than null, and
 * they are raw Lists whose element types are given in the field comments.
 */
package com.valvabex.zhifu.wallet.activity.session.model;

import com.valvabex.zhifu.wallet.activity.result.session.BaseSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单筛选条件（plugin/querySearchCondition 的结果）
 */
public class FilterConditions extends BaseSession {
    /** 可查询的起止日期 */
    public String startDate;
    public String endDate;
    /** FilterItem 列表 */
    public List statusConditions = new ArrayList();
    /** BillRecordItem 列表 */
    public List categoryConditions = new ArrayList();
}
