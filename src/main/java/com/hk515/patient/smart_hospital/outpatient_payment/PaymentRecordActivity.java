/*
 * Lists the selected family member's outpatient payment records requested with status "1" and
 * opens the summary of a tapped record. loadData sets the title from the TITLENAME extra and calls
 * loadRecords, which posts the user, hospital, family and card ids to the same endpoint the unpaid
 * list uses. It turns each PaymentList element into a PaymentInfo shown through RecordAdapter and
 * RecordHolder. onResume reloads once when the static needRefresh flag is set. The title-bar back
 * button returns to OutpatientPaymentActivity, while the hardware back key calls SysApplication's
 * exit() and finishes this screen.
 */
package com.hk515.patient.smart_hospital.outpatient_payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hk515.common.IntentUtil;
import com.hk515.common.ItemHolder;
import com.hk515.common.ListBaseAdapter;
import com.hk515.common.LoadingUtil;
import com.hk515.entity.PaymentInfo;
import com.hk515.net.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.RecordBaseActivity;
import com.hk515.patient.smart_hospital.SmartHospitalBaseActivity;
import com.hk515.patient.smart_hospital.SysApplication;
import com.hk515.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentRecordActivity extends RecordBaseActivity {

	/**
	 * Static flag that other code can set to request a reload; onResume resets it to false first,
	 * so the reload happens once per request.
	 */
	public static boolean needRefresh;
	List<PaymentInfo> recordList;
	/**
	 * Last response's PaymentList, which RecordHolder checks before opening a record.
	 */
	JSONArray recordArray;
	RecordAdapter adapter;

	@Override
	protected void loadData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String titleName = bundle.getString("TITLENAME");
			// The caller's member name is used as a prefix, e.g. a TITLENAME of "Alice" gives
			// "Alice的缴费记录" (Alice's payment records); without extras the title is left unchanged.
			titleBar.setTextTitle(titleName + "的缴费记录");
		}
		loadRecords();

		titleBar.setBackClickListener(new TitleBar.BackClickListener() {
			@Override
			public void backClick() {
				// Back from the title bar explicitly starts OutpatientPaymentActivity before
				// finishing, instead of simply popping this screen.
				Intent intent = new Intent();
				intent.setClass(PaymentRecordActivity.this, OutpatientPaymentActivity.class);
				startActivity(intent);
				animateExit();
				finish();
			}
		});

	}

	private void loadRecords() {
		HashMap<String, Object> dict = new HashMap<>();
		// userId comes from RecordBaseActivity, while the hospital, family and card ids are the
		// statics shared through SmartHospitalBaseActivity.
		dict.put("UserId", userId);
		dict.put("HospitalId", SmartHospitalBaseActivity.registerHospitalId);
		dict.put("FamilyId", SmartHospitalBaseActivity.selectedFamilyId);
		// Status "1" selects this screen's records; OutpatientPaymentActivity sends "0" to the
		// same endpoint.
		dict.put("status", "1");
		dict.put("CardId", SmartHospitalBaseActivity.selectedCardId);

		LoadingUtil.show(this);
		HttpClient.with(this).request("SapientialHospitalForHC/GetOutpatientPaymentRecordList", "", dict, true, this, new HttpClient.ResponseListener() {
			@Override
			public void onResponse(JSONObject root) {
				// The loading view is closed before the emptiness check, so it also disappears
				// when no records come back.
				LoadingUtil.close();
				recordArray = root.optJSONArray("PaymentList");

				if (recordArray == null || recordArray.length() <= 0) {
					return;
				}
				recordList = new ArrayList<>();

				PaymentInfo paymentInfo;
				for (int i = 0; i < recordArray.length(); i++) {
					JSONObject obj = recordArray.optJSONObject(i);

					paymentInfo = new PaymentInfo();
					// Each field is copied with optString in the same way as the unpaid list, so
					// OutpatientInformationActivity can handle rows from either screen.
					paymentInfo.setRecordId(obj.optString("RecordId"));
					paymentInfo.setHospitalOrderNumber(obj.optString("HospitalOrderNumber"));
					paymentInfo.setPatientCardNumber(obj.optString("PatientCardNumber"));
					paymentInfo.setPaymentStatus(obj.optString("PaymentStatus"));
					paymentInfo.setPatientName(obj.optString("PatientName"));
					paymentInfo.setPatientAge(obj.optString("PatientAge"));
					paymentInfo.setPatientBirthDate(obj.optString("PatientBirthDate"));
					paymentInfo.setPatientSex(obj.optString("PatientSex"));
					paymentInfo.setPatientIdentifierType(obj.optString("PatientIdentifierType"));
					paymentInfo.setPatientIdentifierNumber(obj.optString("PatientIdentifierNumber"));
					paymentInfo.setDoctorCode(obj.optString("DoctorCode"));
					paymentInfo.setDoctorName(obj.optString("DoctorName"));
					paymentInfo.setDepartmentCode(obj.optString("DepartmentCode"));
					paymentInfo.setDepartmentName(obj.optString("DepartmentName"));
					paymentInfo.setIsRefuseCharge(obj.optString("IsRefuseCharge"));
					paymentInfo.setPaymentDate(obj.optString("PaymentDate"));
					paymentInfo.setCreateTime(obj.optString("CreateTime"));
					paymentInfo.setGuideDescription(obj.optString("GuideDescription"));
					paymentInfo.setTotalAmount(obj.optString("TotalAmount"));
					paymentInfo.setMedicareAmount(obj.optString("MedicareAmount"));
					paymentInfo.setOwnExpenseAmount(obj.optString("OwnExpenseAmount"));

					recordList.add(paymentInfo);
				}

				// A new adapter is set on every load, replacing any rows shown before.
				adapter = new RecordAdapter(recordList);
				dataList.setAdapter(adapter);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			loadRecords();
		}
	}


	/**
	 * Plain adapter that creates one RecordHolder per record row.
	 */
	class RecordAdapter extends ListBaseAdapter {

		public RecordAdapter(List list) {
			super(list);
		}

		@Override
		public ItemHolder getHolder() {
			return new RecordHolder();
		}
	}

	class RecordHolder extends ItemHolder<PaymentInfo> implements View.OnClickListener {

		private TextView cardNumberText;
		private TextView serialNumberText;
		private TextView paySumText;
		private TextView payDateText;
		private TextView hintText;

		private View rootView;

		/**
		 * The record from the holder's latest bind, so a tapped recycled row opens the record it
		 * currently shows.
		 */
		private PaymentInfo payment;

		@Override
		public void bind() {
			payment = getItem();
			cardNumberText.setText(payment.getPatientCardNumber());
			serialNumberText.setText(payment.getHospitalOrderNumber());
			paySumText.setText("￥" + payment.getTotalAmount());
			payDateText.setText(payment.getPaymentDate());
			// GuideDescription is shown under each record as its hint text.
			hintText.setText(payment.getGuideDescription());
			// Unlike the unpaid list, the whole row is clickable here.
			rootView.setOnClickListener(this);
		}

		@Override
		public View createView() {
			rootView = View.inflate(PaymentRecordActivity.this, R.layout.out_item_record, null);
			cardNumberText = (TextView) rootView.findViewById(R.id.text_card_num);
			serialNumberText = (TextView) rootView.findViewById(R.id.text_serial_num);
			paySumText = (TextView) rootView.findViewById(R.id.text_pay_sum);
			payDateText = (TextView) rootView.findViewById(R.id.text_pay_date);
			hintText = (TextView) rootView.findViewById(R.id.text_hint);
			return rootView;
		}

		@Override
		public void onClick(View v) {
			// Opening a record needs the last loaded array to be non-empty; the summary screen
			// receives the PaymentInfo as PAYMENT_INFO, as it does from the unpaid list.
			if (recordArray != null && recordArray.length() > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("PAYMENT_INFO",payment);
				IntentUtil.startActivity(PaymentRecordActivity.this, OutpatientInformationActivity.class, bundle);

			}
		}
	}



	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		// Only the ACTION_DOWN of the back key is handled here, so the matching ACTION_UP goes
		// through the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Calls exit() on the SysApplication singleton that the detail and information screens
			// registered with, then finishes this activity.
			SysApplication.getInstance().exit();
			finish();
			animateExit();
			// Returning true marks the key event as consumed, so the default back handling does
			// not run as well.
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}

		return flag;
	}
}
