/*
 * Generic list adapter over a List<T> that hands row views to BaseViewHolder subclasses. getView
 * reuses the holder kept as a recycled view's tag, or else builds one through getHolder(activity)
 * when an activity was given, or getHolder(). It then binds the item, view type and position.
 * Subclasses can change the view types through getMyViewTypeCount and getMyItemViewType, and the
 * adapter also tracks a selected index.
 */
package com.hk515.patient.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
    private int SelectIndex = 0;

    public List<T> mDatas;

    private BaseViewHolder<T> holder;

    public abstract BaseViewHolder<T> getHolder();

    private Activity activity;

    /**
     * Null until set; getIsFirstList treats null as false.
     */
    private Boolean isFirstList;

    public void setData(List<T> datas) {
        mDatas = datas;
    }

    public ListBaseAdapter(Activity activity, List<T> datas) {
        setData(datas);
        this.activity = activity;
    }

    public ListBaseAdapter(List<T> datas) {
        setData(datas);
    }

    public ListBaseAdapter(List<T> datas, boolean isfirst) {
        setData(datas);
        setIsFirstList(isfirst);
        isFirstList = isfirst;
    }

    public void setIsFirstList(boolean isfirst) {
        isFirstList = isfirst;
    }

    public boolean getIsFirstList() {
        return isFirstList != null && isFirstList;
    }

    public List<T> getData() {
        return mDatas;
    }

    @Override
    public int getCount() {
        // mDatas must be non-null before the list asks for the count, or this throws
        // NullPointerException.
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getMyViewTypeCount();
    }

    public int getMyViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getMyItemViewType(position);
    }

    public int getMyItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // Assumes the tag of a recycled row view is the BaseViewHolder that created it.
            holder = (BaseViewHolder<T>) convertView.getTag();
        } else {
            if (activity != null) {
                holder = getHolder(activity);

            } else {
                holder = getHolder();
            }
        }
        holder.setData(getItem(position));
        holder.setViewType(getMyItemViewType(position));
        holder.setPosition(position);
        return holder.getRootView();
    }

    public BaseViewHolder<T> getHolder(Activity activity) {
        return null;
    }

    public T getSelectString() {
        // Returns the item at SelectIndex when the list is non-null, the index is below its size
        // and the index is not -1. Otherwise it returns "" cast to T. Example: with 3 items and
        // index 5, the result is "".
        return ((mDatas != null && SelectIndex < mDatas.size()) && SelectIndex != -1) ? mDatas.get(SelectIndex) : (T) "";
    }

    public void setSelection(int index) {
        SelectIndex = index;
    }

    public int getSelection() {
        return SelectIndex;
    }
}
