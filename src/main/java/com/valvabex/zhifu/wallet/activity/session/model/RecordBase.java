/*
 * Plain mutable record of a name, a value and a selection flag; the no-argument constructor leaves
 * null, null and false.
 */
package com.valvabex.zhifu.wallet.activity.session.model;

public class RecordBase {
    public String name;
    public String value;
    // 是否选中
    public boolean checked;

    public RecordBase(String name, String value, boolean checked) {
        this.name = name;
        this.value = value;
        this.checked = checked;
    }

    public RecordBase() {
    }
}
