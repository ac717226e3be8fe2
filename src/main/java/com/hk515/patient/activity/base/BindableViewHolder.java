/*
 * Pairs one view with one data item: the constructor builds the view through createView and tags
 * the view with this holder, and each setData stores the item and then calls onDataChanged so the
 * subclass can redraw.
 */
package com.hk515.patient.activity.base;

import android.view.View;

/**
 * 封装一份数据和一个界面的绑定
 */
public abstract class BindableViewHolder<T> {
    private View view;
    private T data;

    public BindableViewHolder() {
        view = createView();
        view.setTag(this);
    }

    public void setData(T data) {
        this.data = data;
        onDataChanged();
    }

    public T getData() {
        return data;
    }

    public View getView() {
        return view;
    }

    /**
     * 绑定数据时会调用，此时可访问到data
     */
    public abstract void onDataChanged();

    /**
     * 创建一个相关界面，一般应该从布局xml文件加载这个界面
     */
    public abstract View createView();
}
