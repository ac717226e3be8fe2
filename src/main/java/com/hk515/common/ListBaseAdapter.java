/*
 * Base list adapter that serves count and items straight from a caller-supplied list and has
 * subclass-made ItemHolder objects build the rows. getView reuses the holder on a recycled row,
 * passes it the item, view type and position, and returns its root view. View-type calls go
 * through getMyViewTypeCount and getMyItemViewType so subclasses can override them. A selection
 * index, 0 by default, picks the item getSelectString returns.
 */
package com.hk515.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
    /**
     * Kept as passed, not copied, so later changes to the caller's list show here; getCount and
     * getItem need it non-null.
     */
    public List<T> mDatas;
    private ItemHolder<T> holder;

    private int SelectIndex=0;

    /**
     * Boxed, so it stays null with the one-argument constructor; getIsFirstList reads null as
     * false.
     */
    private Boolean isFirstList;

    public ListBaseAdapter(List<T> datas) {
        setData(datas);// 设置数据
    }

    public ListBaseAdapter(List<T> datas, boolean isFirstList) {
        setData(datas);// 设置数据
        setIsFirstList(isFirstList);
        this.isFirstList = isFirstList;
    }

    /**
     * Description：设置数据
     *
     * @param datas：this datas.
     */
    public void setData(List<T> datas) {
        this.mDatas = datas;
    }

    public void setIsFirstList(boolean isFirstList) {
        this.isFirstList = isFirstList;
    }

    public boolean getIsFirstList(){
        return Boolean.TRUE.equals(this.isFirstList);
    }

    public List<T> getData() {
        return mDatas;
    }

    @Override
    public int getCount() {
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
        if (convertView != null) {// view已经存在
            // A recycled row must carry its holder as tag; the holder field is overwritten on
            // every call.
            holder = (ItemHolder<T>) convertView.getTag();
        } else {// 第一次调用
            holder = getHolder();
        }
        holder.setData(getItem(position));
        holder.setViewType(getMyItemViewType(position));
        holder.setPosition(position);
        return holder.getRootView();
    }

    public abstract ItemHolder<T> getHolder();

    public T getSelectString(){
        if (mDatas != null && SelectIndex < mDatas.size() && SelectIndex != -1)
            return mDatas.get(SelectIndex);
        // When the index is -1 or past the end, an empty string cast to T is returned.
        return (T) "";
    }

    public void setSelection(int i){
        SelectIndex=i;
    }

    public int getSelection(){
        return SelectIndex;
    }


}
