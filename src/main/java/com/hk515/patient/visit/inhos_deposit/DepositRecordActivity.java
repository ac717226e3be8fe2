/*
 * Shows the paid deposit records of the currently selected patient as a pull-to-refresh list.
 * onDataInitialized configures the refresh layout and title, then starts the first load.
 * loadDeposits queries the deposit payment list with PaymentStatus 1, using the patient, hospital,
 * card and user fields held statically on SmartHospitalBaseActivity, and hands the reply to
 * DepositListCallback. Each row's detail bar opens DepositDetailActivity for that row's
 * DepositInfo. Reloads happen on a top pull, or on resume when the static shouldRefresh flag is
 * set.
 */
package com.hk515.patient.visit.inhos_deposit;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.RecordBaseActivity;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.entity.DepositInfo;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/** 缴费记录页 */
public class DepositRecordActivity extends RecordBaseActivity implements SwipyRefreshLayout.OnRefreshListener {

	/**
	 * Public static, so it can be set without a reference to this activity. onResume resets it to
	 * false before reloading, so one set triggers one reload.
	 */
	public static boolean shouldRefresh = false;
	
	DepositRecordAdapter depositAdapter;
	List<DepositInfo> depositList;
	JSONArray depositJson;

	/**
	 * Adapter that supplies a DepositRecordHolder for each row of the list it was built with.
	 */
	class DepositRecordAdapter extends ListBaseAdapter {
		public DepositRecordAdapter(List data) {
			super(data);
		}
		@Override
		public ViewHolder getHolder() {
			return new DepositRecordHolder();
		}
	}

	/**
	 * Row holder; createView must run before bindView, because bindView writes into the views that
	 * createView looks up.
	 */
	class DepositRecordHolder extends ViewHolder<DepositInfo> implements View.OnClickListener{

		private TextView cardNumText,serialNumText,paySumText,payDateText,
		inHosNumText;
		private MineOptionBar detailBar;
		private View itemView;
		private DepositInfo deposit;
		
		@Override
		public void bindView() {
			// Kept in a field so that onClick sends the DepositInfo currently bound to this row,
			// not one captured when the listener was first set.
			deposit = getData();
			cardNumText.setText(deposit.getMedicalCardNumber());
			serialNumText.setText(deposit.getHospitalTransactionSerialNumber());
			// The amount is converted to Double, formatted by AppUtil.formatDecimal and prefixed
			// with the yuan sign.
			paySumText.setText("￥"+AppUtil.formatDecimal(Double.valueOf(deposit.getHospitalizationDepositPaymentAmount())));
			payDateText.setText(deposit.getCreateDateTime());
			inHosNumText.setText(deposit.getHospitalizationId());
			detailBar.setOnClickListener(this);
		}

		@Override
		public View createView() {
			itemView = View.inflate(DepositRecordActivity.this, R.layout.item_deposit_record, null);
			cardNumText = (TextView) itemView.findViewById(R.id.text_card_num);
			serialNumText = (TextView) itemView.findViewById(R.id.text_serial_num);
			paySumText = (TextView) itemView.findViewById(R.id.text_pay_sum);
			payDateText = (TextView) itemView.findViewById(R.id.text_pay_date);
			inHosNumText = (TextView) itemView.findViewById(R.id.text_in_hos_num);
			detailBar = (MineOptionBar) itemView.findViewById(R.id.bar_detail);
			return itemView;
		}

		@Override
		public void onClick(View v) {// 前往补缴详情
			// Navigation happens only once depositJson holds at least one entry; while it is null
			// or empty, the tap does nothing.
			if(depositJson != null && depositJson.length() > 0){
				Bundle b = new Bundle();
				b.putSerializable(DepositDetailActivity.depositInfoKey, deposit);
				// Status 1 matches the PaymentStatus that loadDeposits queries with;
				// HospitalizationDepositActivity passes 0 for its own rows.
				b.putInt(DepositDetailActivity.paymentStatusKey, 1);
				IntentUtils.startActivityWithExtras((Activity) DepositRecordActivity.this,DepositDetailActivity.class, b);
			}
		}
	}

	@Override
	protected void onDataInitialized() {
		setPageCode("ZYYJ1100");
		// Only top pulls are configured, and setRefreshing(true) shows the spinner for the first
		// load, which starts at the end of this method.
		refreshLayout.setEnabled(true);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		refreshLayout.setRefreshing(true);
		refreshLayout.setOnRefreshListener(this);
		// With a selected patient name such as "A", the title reads "A的缴费记录"; when
		// StringUtils.isEmpty reports the name empty, the plain "缴费记录" is used.
		titleBar.setTextTitle(StringUtils.isEmpty(SmartHospitalBaseActivity.selectedPatientName)?"缴费记录":SmartHospitalBaseActivity.selectedPatientName + "的缴费记录");

		LoadingUtils.showLoading(this);
		loadDeposits();
	}

	/**
	 * Builds the query from the shared selection state. It is called for the first load, on a top
	 * pull, and on resume when shouldRefresh is set; DepositListCallback handles the reply.
	 */
	private void loadDeposits() {

		HashMap<String,Object> map = new HashMap<String, Object>();

		// 1 selects this page's records; HospitalizationDepositActivity queries the same endpoint
		// with 0.
		map.put("PaymentStatus", 1);
		map.put("PatientID", SmartHospitalBaseActivity.selectedPatientId);
		map.put("HospitalId", SmartHospitalBaseActivity.selectedHospitalId);
		map.put("MedicalCardNumber", SmartHospitalBaseActivity.selectedCardName);
		map.put("MedicalCardType", SmartHospitalBaseActivity.selectedCardType);
		map.put("UserId", SmartHospitalBaseActivity.userId);
		map.put("CardId", SmartHospitalBaseActivity.selectedCardId);
		HttpClient.getInstance(this).request("Treating/QueryHospitalizationDepositPaymentList", true, map,true, this, new DepositListCallback(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(shouldRefresh){
			shouldRefresh = false;
			loadDeposits();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back presses are consumed on ACTION_DOWN: SysApplication.finishAll is called, this
		// activity finishes and the right-exit transition plays. Every other event, including the
		// back key's ACTION_UP, goes to the default dispatch.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			SysApplication.getInstance().finishAll();
			finish();
			activityRightOut();
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a top pull reloads; other directions are ignored.
		switch (direction) {
		case TOP:
			loadDeposits();
			break;
		default:
			break;
		}
	}
}
