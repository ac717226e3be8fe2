package com.hk515.patient.view.widget.adapter;

import android.content.Context;

import com.hk515.patient.common.view.widget.adapter.AbstractWheelTextAdapter;

/** A wheel showing the items of an array as text (a plain TextView per row). */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, -1, 0);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // An index out of range gives null instead of throwing; a null item shows as "null".
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
