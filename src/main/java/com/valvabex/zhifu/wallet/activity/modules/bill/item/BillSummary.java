/*
 * An empty BillBase subtype with no fields or methods of its own.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

public class BillSummary extends BillBase {

}
