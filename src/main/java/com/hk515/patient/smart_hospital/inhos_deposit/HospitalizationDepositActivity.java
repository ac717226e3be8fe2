/*
 * Lists unpaid inpatient deposit orders for the current selection and lets the user open one to
 * top it up. bindData titles the screen, takes the first family option's name as
 * selectedOptionName and requests records with status "0"; setupViews sends the same request
 * again. The title bar function opens DepositRecordActivity with that name. Tapping a row's pay
 * bar opens DepositDetailActivity in unpaid mode.
 */
package com.hk515.patient.smart_hospital.inhos_deposit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk515.common.IntentUtil;
import com.hk515.common.ItemHolder;
import com.hk515.common.ListBaseAdapter;
import com.hk515.common.LoadingUtil;
import com.hk515.entity.DepositInfo;
import com.hk515.entity.TopOptionItem;
import com.hk515.http.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.SmartHospitalBaseActivity;
import com.hk515.view.MineOptionBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HospitalizationDepositActivity extends SmartHospitalBaseActivity {
	JSONArray dataArray;
	DepositAdapter adapter;
	List<DepositInfo> depositList;

	@Override
	protected void bindData() {
		titleBar.setTextTitle("住院押金");
		titleBar.setFunctionText("补缴记录");
		// An empty or null option list leaves selectedOptionName as it was.
		if (familyOptions != null && familyOptions.size() > 0) {
			selectedOptionName = ((TopOptionItem) familyOptions.get(0)).getItemName();
		}

		loadDepositRecords();
	}

	private void loadDepositRecords() {
		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("UserId", userId2);
		postParams.put("HospitalId", registerHospitalId);
		postParams.put("FamilyId", selectedFamilyId);
		postParams.put("status", "0");
		postParams.put("CardId", selectedCardId);

		LoadingUtil.showLoading(this);
		HttpClient.getInstance(this).request("SapientialHospitalForHC/GetHospitalizationDepositPaymentRecordsList", "", postParams,
				true, this, new DepositListCallback(this));
	}

	@Override
	protected void setupViews() {
		loadDepositRecords();
	}

	// 打开补缴记录页面
	@Override
	protected void initContent() {
		// The name passed as TITLENAME becomes the start of DepositRecordActivity's title.
		Bundle bundle = new Bundle();
		bundle.putString("TITLENAME", selectedOptionName);
		IntentUtil.startActivity(HospitalizationDepositActivity.this, DepositRecordActivity.class, bundle);
	}

	class DepositAdapter extends ListBaseAdapter<DepositInfo> {
		public DepositAdapter(List list) {
			super(list);
		}

		@Override
		public ItemHolder getHolder() {
			return new DepositItemHolder();
		}
	}

	class DepositItemHolder extends ItemHolder<DepositInfo> implements View.OnClickListener {
		private MineOptionBar payBar;
		private TextView cardNumText, serialNumText;
		private DepositInfo depositInfo;

		@Override
		public void refreshView() {
			depositInfo = getData();

			cardNumText.setText(depositInfo.getPatientCardNumber());
			// The serial text shows the admission number, not an order number.
			serialNumText.setText(depositInfo.getAdmissionNumber());
			// Only the pay bar listens for clicks, not the whole row.
			payBar.setOnClickListener(this);
		}

		@Override
		public View initView() {
			View itemView = View.inflate(HospitalizationDepositActivity.this, R.layout.item_deposit, null);
			payBar = (MineOptionBar) itemView.findViewById(R.id.bar_pay);
			cardNumText = (TextView) itemView.findViewById(R.id.text_card_num);
			serialNumText = (TextView) itemView.findViewById(R.id.text_serial_num);
			return itemView;
		}

		@Override
		public void onClick(View v) {
			// Does nothing unless dataArray holds elements. Before the row's record is sent it
			// gets the current option name, which DepositDetailActivity reads and forwards to
			// payment. No PAYED_DETAIL flag is added, so the detail opens in unpaid mode.
			if (dataArray != null && dataArray.length() > 0) {
				Bundle bundle = new Bundle();
				depositInfo.setTitleName(SmartHospitalBaseActivity.selectedOptionName);
				bundle.putSerializable("DEPOSIT_UNPAY", depositInfo);
				IntentUtil.startActivity(HospitalizationDepositActivity.this, DepositDetailActivity.class, bundle);
			}
		}
	}
}
