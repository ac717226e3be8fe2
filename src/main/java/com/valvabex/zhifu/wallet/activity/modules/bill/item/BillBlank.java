/*
 * An empty BillBase subclass that adds no fields or behavior.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

public class BillBlank extends BillBase {
}
