/*
 * Shows fee bills in a list and lets the user pick a date range through the date bar. initData
 * reads the admission, in-hospital and hospitalization ids from the extras and wires the date bar
 * to this activity's onClick, which opens a DatePickerDialog that reports to DatePickCallback.
 * Tapping a bill's detail bar stamps the range "startDate~endDate" onto that InHosFeeBill and
 * passes it to EveryDayBillActivity under "IN_HOS_FEE_BILL".
 */
package com.hk515.patient.visit.inhos_deposit;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.entity.InHosFeeBill;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.common.view.uiView.DatePickerDialog;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.MyListView;

import java.util.List;

import org.json.JSONArray;

/** 住院收费 */
public class InHosPayDetailActivity extends BaseActivity implements View.OnClickListener{

	TextView dateStartText;
	TextView dateEndText;
	private LinearLayout dateChoiceLayout;

	MyListView billListView;

	List<InHosFeeBill> billList;
	JSONArray billJson;
	InHosBillAdapter billAdapter;

	String startDate;
	String endDate;

	/**
	 * These start out holding their own key names. initData replaces them with the matching extras
	 * when any extras are present; a missing key then yields null from Bundle.getString.
	 */
	String admissionNumber = "AdmissionNumber";
	String inHospitalNumber = "InHospitalNumber";
	String hospitalizationId = "hospitalizationId";

	class InHosBillAdapter extends ListBaseAdapter<InHosFeeBill> {
		public InHosBillAdapter(List data) {
			super(data);
		}

		@Override
		public ViewHolder getHolder() {
			return new InHosBillHolder();
		}
	}

	/**
	 * Row holder for one InHosFeeBill. The activity's onClick handles the date bar, while this
	 * class's onClick handles each row's detail bar.
	 */
	class InHosBillHolder extends ViewHolder<InHosFeeBill> implements View.OnClickListener {
		private TextView dateText,
							daysText,
							departmentText,
							payText,
							bedNumText,
							totalText;
		private MineOptionBar detailBar;
		private InHosFeeBill bill;

		@Override
		public void bindView() {
			// Stored so the click handler acts on the bill currently bound to this row.
			bill = getData();
			dateText.setText(bill.getCreateDateTime());
			// Days get a "天" suffix, so 5 becomes "5天". The total below goes through
			// Double.valueOf and AppUtil.formatDecimal and gets a yuan-sign prefix.
			daysText.setText(bill.getHospitalizedDays() + "天");
			payText.setText(bill.getSettlementType());
			departmentText.setText(bill.getDepartmentName());
			bedNumText.setText(bill.getHospitalBedNumber());
			totalText.setText("￥" + AppUtil.formatDecimal(Double.valueOf(bill.getTotalFees())));
			detailBar.setOnClickListener(this);
		}

		@Override
		public View createView() {
			 View view = View.inflate(InHosPayDetailActivity.this, R.layout.item_fee_bill,
			 null);
			 dateText = (TextView) view.findViewById(R.id.text_date);
			 daysText = (TextView) view.findViewById(R.id.text_in_hos_days_hint);
			 departmentText = (TextView) view.findViewById(R.id.text_dep_name);
			 payText = (TextView) view.findViewById(R.id.text_pay);
			 bedNumText = (TextView) view.findViewById(R.id.text_bed_num_hint);
			 totalText = (TextView) view.findViewById(R.id.text_total_count_hint);
			 detailBar = (MineOptionBar) view.findViewById(R.id.bar_detail);
			 return view;
		}

		@Override
		public void onClick(View v) {// 前往收费详情
			// Navigation is skipped while billJson is null or empty.
			if (billJson != null && billJson.length() > 0) {
				Bundle b = new Bundle();
				// Modifies the bound bill itself. With startDate "S" and endDate "E", the title
				// date becomes "S~E", which EveryDayBillActivity shows as its title.
				bill.setTitleDate(startDate + "~" + endDate);
				b.putSerializable("IN_HOS_FEE_BILL", bill);
				IntentUtils.startActivityWithExtras(InHosPayDetailActivity.this,
						EveryDayBillActivity.class, b);

			}
		}
	}



	@Override
	protected void initView() {
		setContentView(R.layout.activity_pay_detail_list);

		dateStartText = (TextView) findViewById(R.id.text_choice_date);
		dateEndText = (TextView) findViewById(R.id.text_to_when);
		dateChoiceLayout = (LinearLayout) findViewById(R.id.ll_choice_date);
		billListView = (MyListView) findViewById(R.id.myListView);
	}

	@Override
	public void initData() {

		Bundle b = getIntent().getExtras();
		if (b != null) {
			admissionNumber = b.getString("ADMISSION_NUMBER");
			inHospitalNumber = b.getString("INHOSPITAL_NUMBER");
			hospitalizationId = b.getString("HOSPITALIZATION_ID");
		}
		// The date bar is the one view this activity registers itself on as click listener.
		dateChoiceLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {// 选时间
		// The picker opens on today's date (no initial date given).
		DatePickerDialog dialog = new DatePickerDialog(this, null, new DatePickCallback(this));
		dialog.show();

		
	}

}
