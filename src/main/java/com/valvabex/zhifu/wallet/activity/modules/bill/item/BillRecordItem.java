package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import com.valvabex.zhifu.wallet.activity.session.model.FilterItem;

/**
 * Category filter item: a FilterItem (code, desc, selected) with no fields of its own.
 */
public class BillRecordItem extends FilterItem {
    
}
