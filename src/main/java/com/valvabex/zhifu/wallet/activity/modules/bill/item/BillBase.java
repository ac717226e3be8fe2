package com.valvabex.zhifu.wallet.activity.modules.bill.item;

/**
 * 账单条目数据基类
 */

public class BillBase {

}
