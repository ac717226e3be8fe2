/*
 * Fills each row of a top-bar list with a TopItemBean's name through BaseFragmentListAdapter's
 * refreshView hook.
 */
package com.hk515.patient.activity.visit.hospital.info;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.BaseFragmentListAdapter;
import com.hk515.patient.activity.base.adapter.CommonViewHolder;
import com.hk515.patient.entity.TopItemBean;

public class TopBarAdapter extends BaseFragmentListAdapter<TopItemBean> {
    public TopBarAdapter(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
    }

    @Override
    public void refreshView(CommonViewHolder holder, int position, TopItemBean bean) {
        TextView tvTitle = (TextView) holder.findView(R.id.a43);
        ImageView imgTitle = (ImageView) holder.findView(R.id.i2);
        // Concatenating with "" shows a null name as the text "null" rather than passing null to
        // setText.
        tvTitle.setText("" + bean.getName());
    }
}
