/*
 * Binds each PopoListBean in the given list to a row of the given layout by putting the bean's
 * name on that row's Button with id wg, inside refreshView.
 */
package com.hk515.patient.common.view.popupWindow;

import android.content.Context;
import android.widget.Button;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.BaseListAdapter;
import com.hk515.patient.activity.base.adapter.CommonViewHolder;
import com.hk515.patient.entity.PopoListBean;

import java.util.List;

/**
 * list适配器
 */
public class PopuListAdapter extends BaseListAdapter<PopoListBean> {

    public PopuListAdapter(Context context, List<PopoListBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    @Override
    public void refreshView(CommonViewHolder holder, final int position, PopoListBean item) {

        // The layout passed in must have a Button with id wg, or the cast fails.
        Button btn = (Button) holder.findView(R.id.wg);
        btn.setText(item.getName());
    }
}
