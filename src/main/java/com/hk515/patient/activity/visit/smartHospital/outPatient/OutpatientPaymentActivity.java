/*
 * Lists the outpatient bills for the selected hospital, patient and card, and lets the user open
 * one bill or go to the payment records screen. loadData reads the hospital name from the
 * launching intent, sets up the title bar and starts the first query. reloadData and a top
 * pull-to-refresh repeat the same query through loadPayments. Each successful response with data
 * replaces paymentArray, paymentList and the adapter. Row holders read paymentArray, hospitalName
 * and the inherited selected-patient fields when a row is tapped.
 */
package com.hk515.patient.activity.visit.smartHospital.outPatient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.PaymentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门诊缴费显示页面
 */

public class OutpatientPaymentActivity extends SmartHospitalBaseActivity implements
		View.OnClickListener,SwipyRefreshLayout.OnRefreshListener {
	private Bundle extras;
	/**
	 * Raw "data" array from the latest response with data. Row clicks check that it is non-empty
	 * before opening a bill.
	 */
	private JSONArray paymentArray;
	private List<PaymentInfo> paymentList;
	private String hospitalName;
	private PaymentAdapter adapter;

	@Override
	protected void loadData() {
		// Without extras, hospitalName stays null and is passed on as null when a bill is opened.
		extras = getIntent().getExtras();
		if (extras != null) {
			hospitalName = extras.getString("hospitalName");
		}
		titleBar.setTextTitle("门诊缴费");
		titleBar.setFunctionText("缴费记录");
		setPageCode("MZJF1000");
		loadPayments(true);
		refreshLayout.setOnRefreshListener(this);
	}

	/**
	 * The query uses the hospital, patient and card ids held by the base activity. Passing the
	 * window's decor view or null as the request view is what the flag controls: initial loads and
	 * reloads pass the view, while pull-to-refresh passes null.
	 */
	private void loadPayments(boolean shouldShowProgressDialog) {
		HashMap<String, Object> params = new HashMap<>();
		// Status 0 is fixed here, and the same value is sent as PAYMENT_STATUS_KEY when a bill is
		// opened.
		params.put("paymentStatus", 0);
		params.put("hospitalId", selectedHospitalId);
		params.put("patientID", selectedPatientId);
		params.put("cardId", selectedCardId);
		JsonCallback requestCallback = new JsonCallback() {
			@Override
			public void onSuccessWithData(JSONObject request, JSONObject response, String msg) {
				paymentArray = response.optJSONArray("data");
				if (paymentArray != null && paymentArray.length() > 0) {
					paymentList = new ArrayList<>();
					// GetEntity receives the whole response rather than the extracted array and
					// fills the fresh list.
					GetEntity.getPaymentList(response, paymentList);
					adapter = new PaymentAdapter(paymentList);
					listView.setAdapter(adapter);
				} else {
					// A missing or empty array still installs an empty adapter, so rows from an
					// earlier load are cleared before the empty view is shown.
					paymentList = new ArrayList<>();
					adapter = new PaymentAdapter(paymentList);
					listView.setAdapter(adapter);
					StatusViewUtils.showEmptyView(OutpatientPaymentActivity.this);
				}
				// Every callback path stops the refresh spinner. A success without data, or an
				// error, leaves the current list untouched.
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(JSONObject request, String msg) {
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(String msg) {
				refreshLayout.setRefreshing(false);
			}
		};
		RequestConfig config = new RequestConfig()
				.setActivity(OutpatientPaymentActivity.this)
				.setParams(params)
				.setView(shouldShowProgressDialog ? getWindow().getDecorView() : null)
				.setCallback(requestCallback);
		HttpManager.getInstance(OutpatientPaymentActivity.this).queryClinicPaymentList(config);
	}

	@Override
	protected void reloadData() {
		loadPayments(true);
	}

	@Override
	protected void onFunctionAction() {
		// Triggered by the title bar's function text. It forwards the patient's name along with
		// the same ids used by the query.
		Intent intent = new Intent(this, PaymentRecordActivity.class);
		intent.putExtra("hospitalId", selectedHospitalId);
		intent.putExtra("patientID", selectedPatientId);
		intent.putExtra("name", selectedPatientName);
		intent.putExtra("cardId", selectedCardId);
		startActivity(intent);
		overridePendingTransition(R.anim.m, R.anim.r);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a pull from the top reloads, and it does so without a progress view.
		switch (direction){
			case TOP:
				loadPayments(false);
				break;
		}
	}

	class PaymentAdapter extends ListBaseAdapter<PaymentInfo> {

		public PaymentAdapter(List<PaymentInfo> dataList) {
			super(dataList);
		}

		@Override
		public ViewHolder getHolder() {
			return new PaymentHolder();
		}

		/**
		 * Each holder keeps the PaymentInfo from its latest bind, so a tap acts on the row
		 * currently shown rather than the one first bound to the view.
		 */
		class PaymentHolder extends ViewHolder<PaymentInfo> implements View.OnClickListener {
			private MineOptionBar optionBar;
			private TextView cardNumberText, orderIdText, amountText;
			private PaymentInfo payment;

			@Override
			public void bindView() {
				payment = getData();
				cardNumberText.setText(payment.getCardNumber());
				orderIdText.setText(payment.getHospitalOrderId());
				// The amount string is parsed as a double before formatting, so a value such as
				// "12.5" becomes 12.5. A non-numeric amount makes Double.valueOf throw
				// NumberFormatException.
				amountText.setText("￥" + AppUtil.formatDecimal(Double.valueOf(payment.getPaymentAmount())));
				optionBar.setOnClickListener(this);
			}

			@Override
			public View createView() {
				View itemView = View.inflate(OutpatientPaymentActivity.this, R.layout.e3, null);
				optionBar = (MineOptionBar) itemView.findViewById(R.id.ol);
				cardNumberText = (TextView) itemView.findViewById(R.id.dv);
				orderIdText = (TextView) itemView.findViewById(R.id.wq);
				amountText = (TextView) itemView.findViewById(R.id.yy);
				return itemView;
			}

			@Override
			public void onClick(View v) {
				// A tap does nothing unless the last response carried payments.
				if (paymentArray != null && paymentArray.length() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("PAYMENT_ID", payment.getClinicPaymentId());
					bundle.putString("hospitalName", hospitalName);
					bundle.putString("name", selectedPatientName);
					bundle.putInt(OutpatientInformationActivity.PAYMENT_STATUS_KEY, 0);
					bundle.putBoolean(OutpatientDetailActivity.INSURANCE_PAY_KEY, payment.isSupportMedicalInsurancePay());
					bundle.putBoolean(OutpatientDetailActivity.INSURANCE_SUPPORT_KEY, payment.isHospitalSupportMedicalInsurance());
					ActivityNavigator.startActivity(OutpatientPaymentActivity.this, OutpatientInformationActivity.class, bundle);
				}
			}
		}
	}
}
