/*
 * Base adapter over a List that leaves each row's view to a ViewHolder made by a subclass. getView
 * reuses the holder kept in a recycled row's tag; otherwise it asks getHolder(Activity) when built
 * with an Activity, or getHolder() when not. It then hands the holder the position, view type and
 * item and returns its view. View type hooks and a selected index are also kept here.
 */
package com.hk515.patient.activity.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/*
 *使用不同的构造方法为adapter设置不同的参数，以下是一些不同的应用
 *状况
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    public List<T> mDatas;
    private ViewHolder<T> holder;
    private Activity activity;

    private Boolean isFirstList;//该值为true表示为第一个listView表格

    /*
     *带Activity的构造函数
     */
    public ListBaseAdapter(Activity activity, List<T> list) {
        setData(list);
        this.activity = activity;
    }

    public ListBaseAdapter(List<T> data) {
        setData(data);
    }

    public ListBaseAdapter(List<T> data, boolean isFirstList) {
        setData(data);

        // Both lines set the same field; isFirstList is a Boolean and stays null with the other
        // constructors, where getIsFirstList returns false.
        setIsFirstList(isFirstList);
        this.isFirstList = isFirstList;
    }

    public void setData(List<T> data) {
        this.mDatas = data;
    }

    public void setIsFirstList(boolean isFirstList) {
        this.isFirstList = isFirstList;
    }

    public boolean getIsFirstList() {
        return Boolean.TRUE.equals(this.isFirstList);
    }

    public List<T> getData() {
        return mDatas;
    }

    @SuppressWarnings("unchecked")
    public abstract ViewHolder<T> getHolder();

    public ViewHolder<T> getHolder(Activity activity) {
        return null;
    }

    @Override
    public int getCount() {
        // mDatas is read without a null check, so the list passed in must not be null while the
        // adapter is shown.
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

    /*
    *使用ViewHolder，在convertView不为空的情况下直接调用指定控件的视图的ItemView。
    */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            holder = (ViewHolder<T>) convertView.getTag();
        } else if(activity!=null) {
            // The base getHolder(Activity) returns null, so a subclass built with an Activity
            // needs to override it.
            holder = getHolder(activity);
        } else {
            holder = getHolder();
        }
        holder.setPosition(position);
        holder.setViewType(getMyItemViewType(position));
        holder.setData(getItem(position));
        return holder.getItemView();
    }

    public T getSelectString() {

        // Falls back to an empty string when there is no data, the index is past the end, or it is
        // -1; for example, with 3 items an index of 3 yields "".
        if (mDatas == null || SelectIndex >= mDatas.size() || SelectIndex == -1) {
            return (T) "";
        }
        return mDatas.get(SelectIndex);
    }

    /**
     * Starts at 0, so the first item counts as selected until setSelection is called.
     */
    private int SelectIndex = 0;

    public void setSelection(int SelectIndex) {
        this.SelectIndex = SelectIndex;
    }

    public int getSelection() {
        return SelectIndex;
    }
}
