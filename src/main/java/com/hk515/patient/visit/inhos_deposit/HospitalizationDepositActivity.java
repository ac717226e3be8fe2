/*
 * Lists the hospitalization deposits returned for PaymentStatus 0, each with a pay bar that opens
 * DepositDetailActivity with payment status 0. loadData sets the title and the "补缴记录" function
 * text; onFunctionAction turns that text into a link to DepositRecordActivity. loadData then
 * starts the first query. Full reloads (reloadData, or resume with shouldRefresh set) show loading
 * and clear depositList first, while a top pull only repeats the query.
 */
package com.hk515.patient.visit.inhos_deposit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.entity.DepositInfo;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/** 住院押金 */
public class HospitalizationDepositActivity extends SmartHospitalBaseActivity implements SwipyRefreshLayout.OnRefreshListener{
	
	/**
	 * Static flag read and cleared in onResume; when it is set, the next resume runs refreshAll.
	 */
	public static boolean shouldRefresh = false;
	
	HospitalDepositAdapter depositAdapter;
	List<DepositInfo> depositList;
	JSONArray depositJson;

	class HospitalDepositHolder extends ViewHolder<DepositInfo> implements View.OnClickListener{

		private MineOptionBar payBar; // 补缴按钮
		private TextView cardNumText,serialNumText;
		private DepositInfo deposit;
		
		@Override
		public void bindView() {
			// Stored per holder so the pay bar click sends the DepositInfo most recently bound to
			// this row.
			deposit = getData();
			cardNumText.setText(deposit.getMedicalCardNumber());	
			// The view with id text_serial_num is filled with the hospitalization id.
			serialNumText.setText(deposit.getHospitalizationId());
			payBar.setOnClickListener(this);
		}
		@Override
		public View createView() {
			View view = View.inflate(
					HospitalizationDepositActivity.this,
					R.layout.item_deposit, null);

			payBar = (MineOptionBar) view.findViewById(R.id.bar_pay);
			cardNumText = (TextView) view.findViewById(R.id.text_card_num);// 卡号
			serialNumText = (TextView) view.findViewById(R.id.text_serial_num);// 流水号
			return view;
		}

		@Override
		public void onClick(View v) {// 前往补缴详情
			// Tapping does nothing until depositJson holds at least one entry.
			if(depositJson != null && depositJson.length() > 0){
				Bundle b = new Bundle();
				b.putSerializable(DepositDetailActivity.depositInfoKey, deposit);
				// Status 0 mirrors the PaymentStatus used in loadDeposits; DepositRecordActivity
				// passes 1.
				b.putInt(DepositDetailActivity.paymentStatusKey, 0);
				IntentUtils.startActivityWithExtras(HospitalizationDepositActivity.this,
						DepositDetailActivity.class, b);
			}
		}
	}

	class HospitalDepositAdapter extends ListBaseAdapter<DepositInfo> {
		public HospitalDepositAdapter(List data) {
			super(data);
		}
		@Override
		public ViewHolder getHolder() {
			return new HospitalDepositHolder();
		}
	}
	
	@Override
	protected void loadData() {

		setPageCode("ZYYJ1000");

		titleBar.setTextTitle("住院押金");
		titleBar.setFunctionText("补缴记录");

		LoadingUtils.showLoading(this);
		loadDeposits();
		
		// The refresh listener is registered only after the first request has been issued.
		refreshLayout.setOnRefreshListener(this);
	}

	private void loadDeposits() {

		HashMap<String,Object> map = new HashMap<String, Object>();
		
		map.put("PaymentStatus", 0);	
		// These selection fields are the static fields of SmartHospitalBaseActivity, inherited
		// here, which the other screens qualify by class name.
		map.put("HospitalId", selectedHospitalId);
		map.put("MedicalCardNumber", selectedCardName);
		map.put("MedicalCardType", selectedCardType);
		map.put("UserId", userId);
		map.put("PatientID", selectedPatientId);
		map.put("CardId", selectedCardId);
		// Sent with an empty tag, unlike the other lists.
		HttpClient.getInstance(this).request("Treating/QueryHospitalizationDepositPaymentList", "", map,true, this, new HospitalDepositCallback(this));
	}
	
	@Override
	protected void reloadData() {
		refreshAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(shouldRefresh){
			shouldRefresh = false;
			refreshAll();
		}
	}

	private void refreshAll() {
		// The order is loading indicator, then clearing depositList, then the query; the clear is
		// skipped while depositList is still null.
		LoadingUtils.showLoading(this);
		resetPaging();
		loadDeposits();
	}
	
	/** Empties the list before a full reload. */
	private void resetPaging() {
		if (depositList != null)
			depositList.clear();
	}

	@Override
	protected void onFunctionAction() {
		IntentUtils.startActivity(this, DepositRecordActivity.class);
	}
	
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A top pull calls loadDeposits directly, without refreshAll's loading indicator or list
		// clearing; other directions are ignored.
		switch (direction) {
		case TOP:
			loadDeposits();
			break;
		default:
			break;
		}
	}
}
