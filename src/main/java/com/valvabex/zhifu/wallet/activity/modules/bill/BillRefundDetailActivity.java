/*
 * Shows a bill's refund total and one row per refund record, reading the amount, records,
 * credentials and head style from the launching intent. initData reads the extras. initView sets
 * the layout and builds and styles the title bar, then renderDetails formats the total and adds a
 * view for each record built by BillDetailViewBuilder.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.valvabex.spileboard.R;
import com.valvabex.zhifu.wallet.activity.control.GeneralStructuralActivity;
import com.valvabex.zhifu.wallet.activity.control.widget.TitleBar;
import com.valvabex.zhifu.wallet.activity.modules.bill.adapter.BillDetailViewBuilder;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.RefundDetailItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class BillRefundDetailActivity extends GeneralStructuralActivity {
	private long totalAmount;
	private List detailList;
	private TextView amountView;
	private ViewGroup mainLayout;
	private String accessToken = "";
	private String appId = "";
	private String pluginId = "";
	private String headStyleId = "";
	
	@Override
	public void initData() {
		super.initData();
		totalAmount = getIntent().getLongExtra("total_amount", 0l);
		detailList = getIntent().getParcelableArrayListExtra("detail_list");
		// nullToEmpty keeps these fields non-null when an extra is missing, so later equals calls
		// and the builder never see null.
		accessToken = Strings.nullToEmpty(getIntent().getStringExtra("billRefoundAccessToken"));
		appId = Strings.nullToEmpty(getIntent().getStringExtra("billReoundAppId"));
		pluginId = Strings.nullToEmpty(getIntent().getStringExtra("billPluginId"));
		headStyleId = Strings.nullToEmpty(getIntent().getStringExtra("headStyleId"));
	}
	
	@Override
	public void initView() {
		// Must come before the title bar is built, because TitleBar looks up its stubs in this
		// layout.
		setContentView(R.layout.paf_billdetail_refund_detail_layout);
		
		TitleBar titlebar = new TitleBar(this, getResources().getString(R.string.paf_str_bill_refund_title));
		// An empty style becomes ps_000, so the builder below receives the same code the title bar
		// used.
		if (TextUtils.isEmpty(headStyleId) || headStyleId.equals("ps_000")) {
			headStyleId = "ps_000";
			titlebar.applyStyle(TitleBar.BarStyle.BILLWHITE, headStyleId);
		} else {
			titlebar.applyStyle(TitleBar.BarStyle.BILLBACK, headStyleId);
		}
		mainLayout = (ViewGroup) findViewById(R.id.refund_detail_main_layout);
		amountView = (TextView) findViewById(R.id.refund_detail_amount);
		renderDetails();
	}
	
	/**
	 * 渲染明细列表视图
	 */
	private void renderDetails() {
		
		// Groups thousands and keeps two decimals: 1234567 cents becomes 12345.67 and shows as
		// 12,345.67元.
		DecimalFormat df = new DecimalFormat(",##0.00元");
		amountView.setText(df.format(centsToYuan(totalAmount)));
		if (detailList != null && detailList.size() > 0) {
			
			int count = detailList.size();
			BillDetailViewBuilder builder = new BillDetailViewBuilder(this, accessToken, appId, pluginId, 
					headStyleId);
			for (int i = 0; i < count; i++) {
				// Each element must be a RefundDetailItem or the cast fails. The last-item flag is
				// true only for the final record, and null views are skipped.
				View view = builder.createRefundDetailView((RefundDetailItem) detailList.get(i), mainLayout, i == count - 1);
				if (view != null) {
					mainLayout.addView(view);
				}
			}
		}
	}
	
	private double centsToYuan(long cents) {
		BigDecimal converter = new BigDecimal(cents);
		BigDecimal divider = new BigDecimal(100);
		// Dividing by 100 always gives a terminating result, so this exact divide never throws;
		// 250 cents gives 2.5.
		return converter.divide(divider).doubleValue();
	}
	
	@Override
	public void afterInitView() {
		super.afterInitView();

	}
	
	@Override
	public void goBack() {
		finish();
	}
}
