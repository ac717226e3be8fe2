/*
 * Lists the deposit top-up payments already made for the selected family member, hospital and
 * card. loadData titles the screen with the passed name, requests the records with status "1", and
 * puts DepositRecordBackListener on the title bar's back button. DepositRecordHolder builds each
 * row, and tapping one opens DepositDetailActivity in paid mode. The static pendingRefresh flag
 * lets onResume reload the list once, and a hardware back press exits through SysApplication.
 */
package com.hk515.patient.smart_hospital.inhos_deposit;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hk515.common.IntentUtil;
import com.hk515.common.ItemHolder;
import com.hk515.common.ListBaseAdapter;
import com.hk515.common.LoadingUtil;
import com.hk515.entity.DepositInfo;
import com.hk515.http.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.RecordBaseActivity;
import com.hk515.patient.smart_hospital.SmartHospitalBaseActivity;
import com.hk515.patient.smart_hospital.SysApplication;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DepositRecordActivity extends RecordBaseActivity {
	JSONArray dataArray;
	DepositRecordAdapter adapter;
	List<DepositInfo> recordList;

	@Override
	protected void loadData() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String titleName = bundle.getString("TITLENAME");
			// A null TITLENAME still gives a title, with the text "null" in front of the suffix.
			titleBar.setTextTitle(titleName + "的缴费记录");
		}

		loadRecords();

		titleBar.setBackClickListener(new DepositRecordBackListener(this));

	}

	private void loadRecords() {
		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("UserId", SmartHospitalBaseActivity.userId2);
		postParams.put("HospitalId", SmartHospitalBaseActivity.registerHospitalId);
		postParams.put("FamilyId", SmartHospitalBaseActivity.selectedFamilyId);
		// HospitalizationDepositActivity calls the same endpoint with status "0"; here "1" is
		// sent, and these rows open in paid mode.
		postParams.put("status", "1");
		postParams.put("CardId", SmartHospitalBaseActivity.selectedCardId);

		LoadingUtil.showLoading(this);
		HttpClient.getInstance(this).request("SapientialHospitalForHC/GetHospitalizationDepositPaymentRecordsList", "", postParams,
				true, this, new DepositRecordCallback(this));
	}

	/**
	 * 为 true 时，onResume 中重新加载记录
	 * */
	public static boolean pendingRefresh = false;

	/**
	 * Reloads only when pendingRefresh was set while the screen was away, and clears the flag
	 * first so a later resume does not request again. The flag is static, so every instance shares
	 * it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (pendingRefresh) {
			pendingRefresh = false;
			loadRecords();
		}

	}

	class DepositRecordAdapter extends ListBaseAdapter {

		public DepositRecordAdapter(List list) {
			super(list);
		}

		@Override
		public ItemHolder getHolder() {
			return new DepositRecordHolder();
		}
	}

	class DepositRecordHolder extends ItemHolder<DepositInfo> implements View.OnClickListener {
		private View itemView;
		private TextView payHintText, hintText, cardNumText, serialNumText, paySumText, payDateText, admissionNumText;
		private DepositInfo depositInfo;

		@Override
		public void refreshView() {
			depositInfo = getData();

			cardNumText.setText(depositInfo.getPatientCardNumber());
			serialNumText.setText(depositInfo.getHospitalOrderNumber());
			paySumText.setText("￥" + depositInfo.getTotalAmount());
			payDateText.setText(depositInfo.getPaymentDate());
			admissionNumText.setText(depositInfo.getAdmissionNumber());
			itemView.setOnClickListener(this);
		}

		@Override
		public View initView() {
			itemView = View.inflate(DepositRecordActivity.this, R.layout.item_record, null);

			payHintText = (TextView) itemView.findViewById(R.id.text_pay_hint);
			hintText = (TextView) itemView.findViewById(R.id.text_hint);
			cardNumText = (TextView) itemView.findViewById(R.id.text_card_num);
			serialNumText = (TextView) itemView.findViewById(R.id.text_serial_num);
			paySumText = (TextView) itemView.findViewById(R.id.text_pay_sum);
			payDateText = (TextView) itemView.findViewById(R.id.text_pay_date);
			admissionNumText = (TextView) itemView.findViewById(R.id.text_in_hos_num);

			// Each record row hides the generic hint and labels its amount as a top-up amount;
			// refreshView then shows that amount with a ￥ prefix.
			hintText.setVisibility(View.GONE);
			payHintText.setText("补缴金额：");

			return itemView;
		}

		@Override
		public void onClick(View v) {
			// The detail opens only when dataArray holds elements. PAYED_DETAIL true makes
			// DepositDetailActivity hide its payment input and read the record from DEPOSIT_PAYED.
			if (dataArray != null && dataArray.length() > 0) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("PAYED_DETAIL", true);
				bundle.putSerializable("DEPOSIT_PAYED", depositInfo);
				IntentUtil.startActivity(DepositRecordActivity.this, DepositDetailActivity.class, bundle);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the back key's down action is handled here: it sets sIsForeground, asks
		// SysApplication to exit, then finishes with the exit animation and returns true. Every
		// other event, including the back key's up action, goes to the default dispatch, whose
		// result is returned.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			SmartHospitalBaseActivity.sIsForeground = true;
			SysApplication.getInstance().exit();

			this.finish();
			this.animateExit();
		}
		else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
