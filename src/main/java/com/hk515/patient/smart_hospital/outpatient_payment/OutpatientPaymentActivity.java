/*
 * Lists the outpatient payment orders for the selected family member and card, and opens one for
 * viewing. loadPaymentList posts the user, hospital, family and card ids with status "0", builds a
 * PaymentInfo from each PaymentList entry, and sets a fresh PaymentAdapter on the inherited
 * dataList. It runs from bindData, from setupViews, and from onResume whenever the static
 * needRefresh flag has been set. Tapping a row's pay bar sends that PaymentInfo, tagged with the
 * selected option name, to OutpatientInformationActivity. initContent opens PaymentRecordActivity,
 * passing the same name as its title.
 */
package com.hk515.patient.smart_hospital.outpatient_payment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk515.common.IntentUtil;
import com.hk515.common.ItemHolder;
import com.hk515.common.ListBaseAdapter;
import com.hk515.common.LoadingUtil;
import com.hk515.entity.PaymentInfo;
import com.hk515.entity.TopOptionItem;
import com.hk515.net.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.SmartHospitalBaseActivity;
import com.hk515.view.MineOptionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutpatientPaymentActivity extends SmartHospitalBaseActivity {

	List<PaymentInfo> paymentList;
	JSONArray paymentArray;
	PaymentAdapter adapter;

	@Override
	protected void bindData() {
		titleBar.setTextTitle("门诊缴费");
		titleBar.setFunctionText("缴费记录");
		
		// The first family option's name becomes selectedOptionName, which later becomes the title
		// on the next screens; when there are no options, the inherited value stays as it was.
		if (familyOptions != null && familyOptions.size()>0) {
			selectedOptionName = ((TopOptionItem) familyOptions.get(0)).getItemName();		
		}
		
		loadPaymentList();
	}

	/**
	 * Static, so any code can set it; the next onResume of this screen then reloads the list once.
	 */
	public static boolean needRefresh = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			// Cleared before reloading, so one set of the flag causes exactly one reload.
			needRefresh = false;
			loadPaymentList();
		}
	}

	private void loadPaymentList() {
		HashMap<String, Object> dict = new HashMap<>();
		dict.put("UserId", userId2);
		dict.put("HospitalId",registerHospitalId);
		dict.put("FamilyId", selectedFamilyId);
		dict.put("status", "0");
		dict.put("CardId",selectedCardId);

		LoadingUtil.show(this);
		// An empty response clears the list, so orders that are now paid no longer show.
		HttpClient.with(this).request("SapientialHospitalForHC/GetOutpatientPaymentRecordList", "", dict, true, this, new HttpClient.ResponseListener() {
			@Override
			public void onResponse(JSONObject root) {
				LoadingUtil.close();
				paymentArray = root.optJSONArray("PaymentList");

				// The array is still kept in paymentArray even when it is empty, and the row check
				// in onClick relies on that.
				if (paymentArray == null || paymentArray.length() <= 0) {
					paymentList = new ArrayList<>();
					adapter = new PaymentAdapter(paymentList);
					dataList.setAdapter(adapter);
					
					return;
				}
				paymentList = new ArrayList<>();
				PaymentInfo paymentInfo;
				// optString yields an empty string for any missing key, so every entry produces a
				// PaymentInfo even when its fields are partial.
				for (int i = 0; i < paymentArray.length(); i++) {
					JSONObject obj = paymentArray.optJSONObject(i);

					paymentInfo = new PaymentInfo();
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

					paymentList.add(paymentInfo);
				}

				// A new adapter replaces the old one on each load instead of updating it.
				adapter = new PaymentAdapter(paymentList);
				dataList.setAdapter(adapter);
			}
		});
	}

	@Override
	protected void setupViews() {
		loadPaymentList();
	}

	@Override
	protected void initContent() {
		Bundle bundle = new Bundle();
		// Passes the selected option name as the record screen's title; it may still be null if no
		// family options were loaded.
		bundle.putString("TITLENAME", selectedOptionName);
		IntentUtil.startActivity(this, PaymentRecordActivity.class, bundle);
	}

	class PaymentAdapter extends ListBaseAdapter<PaymentInfo> {
		public PaymentAdapter(List<PaymentInfo> list) {
			super(list);
		}

		@Override
		public ItemHolder getHolder() {
			return new PaymentHolder();
		}

		class PaymentHolder extends ItemHolder<PaymentInfo> implements View.OnClickListener {
			private TextView cardNumberText;
			private TextView serialNumberText;
			private TextView orderNumberText;
			private MineOptionBar payBar;

			/**
			 * Refreshed on every bind, so onClick acts on the item this row is showing at that
			 * moment.
			 */
			private PaymentInfo payment;

			@Override
			public void bind() {
				payment = getItem();
				cardNumberText.setText(payment.getPatientCardNumber());
				serialNumberText.setText(payment.getHospitalOrderNumber());
				orderNumberText.setText("￥" + payment.getTotalAmount());
				payBar.setOnClickListener(this);
			}

			@Override
			public View createView() {
				View view = View.inflate(OutpatientPaymentActivity.this, R.layout.item_payment, null);
				payBar = (MineOptionBar) view.findViewById(R.id.bar_pay);
				cardNumberText = (TextView) view.findViewById(R.id.text_card_num);
				serialNumberText = (TextView) view.findViewById(R.id.text_serial_num);
				orderNumberText = (TextView) view.findViewById(R.id.text_order_num);
				return view;
			}

			@Override
			public void onClick(View v) {
				// Only acts when the latest load returned orders.
				if (paymentArray != null && paymentArray.length() > 0) {
					Bundle bundle = new Bundle();
					// Sets the title on the shared PaymentInfo before sending it;
					// OutpatientInformationActivity passes it on as TITLENAME.
					payment.setTitleName(selectedOptionName);
					bundle.putSerializable("PAYMENT_INFO", payment);
					IntentUtil.startActivity(OutpatientPaymentActivity.this, OutpatientInformationActivity.class, bundle);
				}
			}
		}
	}
}
