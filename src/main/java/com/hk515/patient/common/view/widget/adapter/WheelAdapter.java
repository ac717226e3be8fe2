package com.hk515.patient.common.view.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter接口
 */
public interface WheelAdapter {

    /**
     * 获取view中的item数
     *
     * @return item数
     */
    int getItemsCount();

    /**
     * 获取item对象 (例如 TextView)
     *
     * @param index item的序号
     * @param convertView 留作备用的view
     * @param parent 显示item的父views
     * @return view的item
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets an empty item view object
     *
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return View 空item对象
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册adapter到观察者
     *
     * @param observer The observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer
     *
     * @param observer The observer to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
