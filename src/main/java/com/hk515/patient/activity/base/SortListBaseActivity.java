/*
 * Shows a top category bar with three fixed items named "全城0" to "全城2" and toasts the name of
 * whichever item is tapped. The bar reports taps back to this activity through onItemSelected.
 */
package com.hk515.patient.activity.base;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.TopLinearLayout;
import com.hk515.patient.entity.TopItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部分类选择列表的基类
 */

public class SortListBaseActivity extends BaseActivity implements TopLinearLayout.ItemClickListener {
	private TopLinearLayout topLayout;

    @Override
	protected void initView() {
		setContentView(R.layout.fr);
		topLayout = (TopLinearLayout) findViewById(R.id.bn);
		topLayout.setClickCallBack(this);
		List<TopItemBean> data = new ArrayList<>();
        for (int i = 0; i < 3; i++){
            TopItemBean topItemBean = new TopItemBean();
            topItemBean.setName("全城" + i);
            data.add(topItemBean);
        }

		topLayout.setData(data);

	}

	@Override
	public void onItemSelected(TopItemBean item) {
        ToastUtils.show(item.getName());
    }


}
