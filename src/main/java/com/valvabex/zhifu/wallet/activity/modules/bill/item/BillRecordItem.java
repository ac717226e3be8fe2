package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import com.valvabex.zhifu.wallet.activity.session.model.RecordBase;

/**
 * Record type for list items, with no fields of its own.
 */
public class BillRecordItem extends RecordBase {
    
}
