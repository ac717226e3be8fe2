/*
 * Generic adapter for a list whose rows share one layout. The list view asks for getCount and
 * getView. getView obtains a holder for the recycled or newly inflated row and hands that row's
 * item to the subclass's refreshView for binding.
 */
package com.hk515.patient.activity.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 描述：单一布局列表的公共BaseAdapter，每行用 CommonViewHolder 缓存子控件，由 refreshView 绑定数据。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * Shared with the caller's list, not copied.
     */
    protected List<T> mDatas;
    /**
     * One layout resource serves every row, because the view-type methods are not overridden.
     */
    private int layoutId;

    public BaseListAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    /**
     * 替换数据并刷新列表
     */
    public void setData(List<T> datas) {
        this.mDatas = datas;
        // Without this call the list view keeps its old count and rows until something else
        // triggers a redraw.
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDatas;
    }

    public abstract void refreshView(CommonViewHolder holder, int position, T item);

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Out-of-range positions give null.
     */
    @Override
    public T getItem(int position) {
        return mDatas != null && position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an item's ID changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.obtain(mContext, convertView, parent, layoutId, position);
        // getItem is bounds-checked, so refreshView can receive null instead of crashing when the
        // list shrank without a notify.
        refreshView(holder, position, getItem(position));
        return holder.getConvertView();
    }
}
