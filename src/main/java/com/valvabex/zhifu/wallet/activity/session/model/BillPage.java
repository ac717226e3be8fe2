/*
 * Paging state from the bill query; billItems starts as an empty list rather than null, so callers
 * can iterate it before it is filled.
 */
package com.valvabex.zhifu.wallet.activity.session.model;

import com.valvabex.zhifu.wallet.activity.result.session.BaseSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页账单（plugin/queryBillList 的结果）
 */
public class BillPage extends BaseSession {
    public int currentPageNo;
    public boolean hasNextPage;
    /** BillRecord 列表 */
    public List billItems = new ArrayList();
}
