/*
 * Shows a patient's clinic payment records, queried with paymentStatus 1 for the hospital, patient
 * and card passed in the launching intent. onDataInitialized reads those extras, sets the title
 * and turns on pull-to-refresh before the first load. loadPayments rebuilds the adapter from each
 * non-empty response or shows an empty view with its own message. Tapping a record opens
 * OutpatientInformationActivity for a result with request code 101. A RESULT_OK answer to that
 * code reloads the list.
 */
package com.hk515.patient.activity.visit.smartHospital.outPatient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.RecordBaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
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
 * 缴费记录
 */

public class PaymentRecordActivity extends RecordBaseActivity implements SwipyRefreshLayout.OnRefreshListener {
	/**
	 * Read once from the intent extras in onDataInitialized and reused by every load; any missing
	 * extra stays null and is sent as null.
	 */
	private String hospitalId, patientId, cardId, patientName;
	/**
	 * Raw "data" array of the last successful response; RecordHolder.onClick checks it is
	 * non-empty before opening details.
	 */
	private JSONArray paymentArray;
	private List<PaymentInfo> paymentList;
	private RecordAdapter adapter;

	@Override
	protected void onDataInitialized() {
		Intent intent = getIntent();
		hospitalId = intent.getStringExtra("hospitalId");
		patientId = intent.getStringExtra("patientID");
		patientName = intent.getStringExtra("name");
		cardId = intent.getStringExtra("cardId");
		// A null or empty name gives the plain title; otherwise the name is put before "的缴费记录".
		titleBar.setTextTitle(StringUtils.isEmpty(patientName) ? "缴费记录" : patientName + "的缴费记录");
		setPageCode("MZJF1200");
		refreshLayout.setEnabled(true);
		// TOP is also the only direction onRefresh handles.
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		refreshLayout.setupDefaults();
		refreshLayout.setOnRefreshListener(this);
		loadPayments(true);
	}

	private void loadPayments(boolean shouldShowProgressDialog) {
		HashMap<String, Object> params = new HashMap<>();
		// Status 1 selects records; the payment screen uses 0 with the same queryClinicPaymentList
		// call.
		params.put("paymentStatus", 1);
		params.put("hospitalId", hospitalId);
		params.put("patientID", patientId);
		params.put("cardId", cardId);
		JsonCallback requestCallback = new JsonCallback() {
			@Override
			public void onSuccessWithData(JSONObject request, JSONObject response, String msg) {
				paymentArray = response.optJSONArray("data");
				// A non-empty array builds a fresh list and adapter; an empty or missing one shows
				// the empty view with this screen's message and keeps any earlier adapter.
				if (paymentArray != null && paymentArray.length() > 0) {
					paymentList = new ArrayList<>();
					GetEntity.getPaymentList(response, paymentList);
					adapter = new RecordAdapter(paymentList);
					listView.setAdapter(adapter);
				} else {
					StatusViewUtils.showEmptyView(PaymentRecordActivity.this, "暂无缴费记录");
				}
				// The refreshing state is cleared on all three outcomes: data, success without
				// data and error.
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
				.setActivity(PaymentRecordActivity.this)
				.setParams(params)
				.setView(shouldShowProgressDialog ? getWindow().getDecorView() : null)
				.setCallback(requestCallback);
		HttpManager.getInstance(PaymentRecordActivity.this).queryClinicPaymentList(config);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		switch (direction){
			case TOP:
				loadPayments(false);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 101 is the request code RecordHolder.onClick uses; other codes, or a result that is
			// not RESULT_OK, leave the list as it is.
			if (requestCode == 101) {
				loadPayments(true);
			}
		}
	}

	/**
	 * Uses raw types; its holder, RecordHolder, is declared beside the adapter rather than inside
	 * it and binds PaymentInfo items.
	 */
	class RecordAdapter extends ListBaseAdapter {

		public RecordAdapter(List dataList) {
			super(dataList);
		}

		@Override
		public ViewHolder getHolder() {
			return new RecordHolder();
		}
	}

	class RecordHolder extends ViewHolder<PaymentInfo> implements View.OnClickListener {
		private View itemView;
		private TextView cardNumberText, orderIdText, amountText, paymentTimeText,
				hospitalText, statusText, invoiceLabelText, invoiceNumberText,
				guideLabelText, guidelineText;
		private LinearLayout invoiceLayout;
		private MineOptionBar detailBar;
		private PaymentInfo payment;

		@Override
		public void bindView() {
			// Kept in a field so onClick acts on the record this holder last bound.
			payment = getData();
			cardNumberText.setText(payment.getCardNumber());
			orderIdText.setText(payment.getHospitalOrderId());
			amountText.setText("￥" + AppUtil.formatDecimal(Double.valueOf(payment.getPaymentAmount())));
			paymentTimeText.setText(payment.getPaymentTime());
			statusText.setText(payment.getPaymentOrderStatus());
			detailBar.setOnClickListener(this);
			// The label and the text use the same emptiness test, so they are shown or hidden
			// together; the text is still set when hidden.
			guideLabelText.setVisibility(StringUtils.isEmpty(payment.getTreatmentGuideLines()) ? View.GONE : View.VISIBLE);
			guidelineText.setVisibility(StringUtils.isEmpty(payment.getTreatmentGuideLines()) ? View.GONE : View.VISIBLE);
			guidelineText.setText(payment.getTreatmentGuideLines());
			// The whole invoice block is hidden when the invoice number is null or empty.
			invoiceLayout.setVisibility(StringUtils.isEmpty(payment.getInvoiceNumber()) ? View.GONE : View.VISIBLE);
			invoiceNumberText.setText(payment.getInvoiceNumber());
		}

		@Override
		public View createView() {
			itemView = View.inflate(PaymentRecordActivity.this, R.layout.e7, null);
			cardNumberText = (TextView) itemView.findViewById(R.id.dv);
			orderIdText = (TextView) itemView.findViewById(R.id.wq);
			amountText = (TextView) itemView.findViewById(R.id.wu);
			paymentTimeText = (TextView) itemView.findViewById(R.id.ww);
			hospitalText = (TextView) itemView.findViewById(R.id.e2);
			statusText = (TextView) itemView.findViewById(R.id.a0y);
			detailBar = (MineOptionBar) itemView.findViewById(R.id.wx);

			invoiceLayout = (LinearLayout) itemView.findViewById(R.id.aa8);
			invoiceLabelText = (TextView) itemView.findViewById(R.id.aa9);
			invoiceNumberText = (TextView) itemView.findViewById(R.id.a7q);
			guideLabelText = (TextView) itemView.findViewById(R.id.aa_);
			guidelineText = (TextView) itemView.findViewById(R.id.a1d);
			return itemView;
		}

		@Override
		public void onClick(View v) {
			// Checks the activity's latest response array, not this record.
			if (paymentArray != null && paymentArray.length() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("PAYMENT_ID", payment.getClinicPaymentId());
				// Status 1 tells the detail screen the record list opened it; unlike the payment
				// screen, no hospitalName or name goes into this bundle.
				bundle.putInt(OutpatientInformationActivity.PAYMENT_STATUS_KEY, 1);
				bundle.putBoolean(OutpatientDetailActivity.INSURANCE_PAY_KEY, payment.isSupportMedicalInsurancePay());
				bundle.putBoolean(OutpatientDetailActivity.INSURANCE_SUPPORT_KEY, payment.isHospitalSupportMedicalInsurance());
				// Request code 101 routes the result back to onActivityResult, which reloads on
				// RESULT_OK.
				ActivityNavigator.startActivityForResult(PaymentRecordActivity.this, OutpatientInformationActivity.class, bundle, 101);
			}
		}
	}
}
