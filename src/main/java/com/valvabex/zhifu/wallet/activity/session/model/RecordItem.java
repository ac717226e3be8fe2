/*
 * Subclass of RecordBase that adds no fields; both constructors only forward to it.
 */
package com.valvabex.zhifu.wallet.activity.session.model;

public class RecordItem extends RecordBase {

    public RecordItem(String name, String value, boolean checked) {
        super(name, value, checked);
    }

    public RecordItem() {
    }
}
