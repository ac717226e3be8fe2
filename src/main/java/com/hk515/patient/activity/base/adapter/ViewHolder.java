/*
 * Base for row holders: the constructor builds the row view through createView and tags it with
 * the holder, and each setData call stores the item and rebinds the view through bindView.
 */
package com.hk515.patient.activity.base.adapter;

import android.view.View;

/*
*ViewHolder的抽象类。处理ListView多种Item的情况。
*/
@SuppressWarnings("hiding")
public abstract class ViewHolder<T> {

    private View itemView;

    private T data;

    private int position;
    private int viewType;

    //holder标记
    public ViewHolder() {
        // createView runs before the subclass constructor body and its field initializers, so
        // subclass fields are not yet initialized when it runs.
        itemView = createView();
        itemView.setTag(this);
    }

    /*
    *创建特定的视图
    */
    public abstract View createView();

    /*
     * 绑定数据到控件。
    */
    public abstract void bindView();

    /*
     *设置holder的控件内容。
     */
    @SuppressWarnings("unchecked")
    public void setData(T data) {
        this.data = data;
        bindView();
    }

    public T getData() {
        return data;
    }

    public void setViewType(int viewType){
        this.viewType = viewType;
    }

    //拿特定的控件实例
    public View getItemView() {
        return itemView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
