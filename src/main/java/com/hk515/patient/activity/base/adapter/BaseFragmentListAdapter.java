/*
 * Generic list adapter that keeps its own item list and inflates every row from one layout id
 * through CommonViewHolder, leaving subclasses only refreshView to fill a row. Only clearDatas
 * calls notifyDataSetChanged, so callers of the add and delete methods must notify the list
 * themselves.
 */
package com.hk515.patient.activity.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：FragmentList公共BaseAdapter
 */
public abstract class BaseFragmentListAdapter<T> extends BaseAdapter {
    private int layoutId;
    protected Context mContext;
    protected List<T> mDatas = new ArrayList<T>();

    public BaseFragmentListAdapter(Context mContext, int layoutId) {
        this.mContext = mContext;
        this.layoutId = layoutId;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void addDatas(List<T> dts) {
        if (dts != null && dts.size() > 0) {
            mDatas.addAll(dts);
        }
    }

    public void addData(T dt) {
        if (dt != null) {
            mDatas.add(dt);
        }
    }

    public void addData(int pos, T dt) {
        // pos must lie between 0 and the current size, as ArrayList.add requires.
        if (dt != null) {
            mDatas.add(pos, dt);
        }
    }

    public int getDataIndex(T dt) {
        return dt != null ? mDatas.indexOf(dt) : -1;
    }

    public boolean deleteData(T dt) {
        return mDatas != null && dt != null ? mDatas.remove(dt) : false;
    }

    public void clearDatas() {
        if (mDatas != null)
            mDatas.clear();
        notifyDataSetChanged();
    }

    public abstract void refreshView(CommonViewHolder vh, int position, T data);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in convertView's tag when the list recycles a row, otherwise
        // inflates layoutId anew.
        CommonViewHolder viewHelper = CommonViewHolder.obtain(mContext, convertView, parent,
                layoutId, position);
        refreshView(viewHelper, position, getItem(position));
        return viewHelper.getConvertView();
    }
}
