/*
 * Shows the itemised charges for one hospital day. The InHosFeeBill passed under IN_HOS_FEE_BILL
 * supplies the title, which is its date, and the project list bound to BillAdapter. Each holder
 * fills rows for name, count, unit price and total.
 */
package com.hk515.patient.smart_hospital.inhos_deposit;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.DensityUtil;
import com.hk515.common.ItemHolder;
import com.hk515.common.ListBaseAdapter;
import com.hk515.entity.InHosFeeBill;
import com.hk515.patient.R;
import com.hk515.view.MineOptionBar;
import com.hk515.view.MyListView;
import com.hk515.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class EveryDayBillActivity extends BaseActivityNew {
	private TitleBar titleBar;

	private MyListView billListView;

	private List<InHosFeeBill.ProjectInfo> projectList;
	private BillAdapter adapter;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_everyday_bill);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		billListView = (MyListView) findViewById(R.id.mListView);
	}

	@Override
	public void onInitComplete() {
		// Dividers are removed and a 15dp empty header view is added instead, leaving space above
		// the first row. The header goes in before setAdapter, the order older Android versions
		// require.
		billListView.setDividerHeight(0);

		// 在列表顶部加上间隔
		View view = new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(15)));
		billListView.addHeaderView(view);

		Bundle bundle = getIntent().getExtras();
		// Without extras, or with a bill whose list is null, no adapter is set and the list shows
		// only the header.
		if (bundle != null) {
			InHosFeeBill inHosFeeBill = (InHosFeeBill) bundle.getSerializable("IN_HOS_FEE_BILL");

			titleBar.setTextTitle(inHosFeeBill.getHospitalizedDate());

			List<InHosFeeBill.ProjectInfo> projectList = inHosFeeBill.getList();

			if (projectList != null) {
				this.projectList = new ArrayList<InHosFeeBill.ProjectInfo>();
				this.projectList = projectList;

				adapter = new BillAdapter(this.projectList);
				billListView.setAdapter(adapter);
			}
		}
	}

	class BillAdapter extends ListBaseAdapter {

		public BillAdapter(List list) {
			super(list);
		}

		@Override
		public ItemHolder getHolder() {
			return new BillItemHolder();
		}
	}

	class BillItemHolder extends ItemHolder<InHosFeeBill.ProjectInfo> {
		private MineOptionBar subjectBar, countBar, priceBar, totalBar;

		@Override
		public void refreshView() {
			InHosFeeBill.ProjectInfo projectInfo = getData();

			// Each value is shown exactly as its getter returns it, with no formatting, in the
			// right-hand text of its bar.
			subjectBar.setRightText(projectInfo.getProjectName());
			countBar.setRightText(projectInfo.getCount());
			priceBar.setRightText(projectInfo.getUnitPrice());
			totalBar.setRightText(projectInfo.getProjectTotalCost());
		}

		@Override
		public View initView() {
			// The four bars are looked up once here and kept in fields for refreshView.
			View itemView = View.inflate(EveryDayBillActivity.this, R.layout.item_payment_detail, null);

			subjectBar = (MineOptionBar) itemView.findViewById(R.id.bar_subject_name);
			countBar = (MineOptionBar) itemView.findViewById(R.id.bar_count);
			priceBar = (MineOptionBar) itemView.findViewById(R.id.bar_single_price);
			totalBar = (MineOptionBar) itemView.findViewById(R.id.bar_sum_price);

			return itemView;
		}

	}
}
