/*
 * Inflates a row layout once and stores itself in the row's tag, so a recycled row hands back the
 * same holder through obtain. Callers obtain a holder in getView, fill it with setText or
 * findView, and return getConvertView.
 */
package com.hk515.patient.activity.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*
*描述：通用的ViewHolder封装，缓存布局中的子控件。
 */
public class CommonViewHolder {
    public int position;
    private View convertView;
    private SparseArray<View> views;

    //构造方法
    public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        // attachToRoot is false: the parent only supplies layout params, and the list attaches the
        // row itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        convertView.setTag(this);
    }

    public static CommonViewHolder obtain(Context context, View convertView,
                                          ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, position);
        } else {
            CommonViewHolder vh = (CommonViewHolder) convertView.getTag();
            // A recycled row now shows another item, so its position is refreshed.
            vh.position = position;
            return vh;
        }
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // Each id is searched in the layout once, then served from the SparseArray; an id not
        // found caches null and is searched again.
        View childView = views.get(viewId);
        if (childView == null) {
            childView = convertView.findViewById(viewId);
            views.put(viewId, childView);
        }
        return (T)childView;
    }

    public CommonViewHolder setText(int viewId, String text) {
        ((TextView) findView(viewId)).setText(text);
        return this;
    }
}
