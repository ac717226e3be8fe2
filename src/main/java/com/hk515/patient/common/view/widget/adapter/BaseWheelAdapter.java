/*
 * Shared base for wheel adapters. It holds registered DataSetObservers in a list made on first
 * registration and gives getEmptyItem a default; subclasses supply the item count and item views.
 */
package com.hk515.patient.common.view.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract wheel adapter provides common functionality for adapters.
 */
public abstract class BaseWheelAdapter implements WheelAdapter {

    // Observers
    private List<DataSetObserver> observers;

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<>();
        }
        // Duplicates are not checked, so an observer added twice is held twice and each unregister
        // removes one copy.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

}
