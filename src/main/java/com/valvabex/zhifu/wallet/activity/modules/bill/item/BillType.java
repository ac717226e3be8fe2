/*
 * A BillBase subtype holding only three static int codes: 1, 2 and 3.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

public class BillType extends BillBase {

    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;
    public static int TYPE_THIRD = 3;

}
