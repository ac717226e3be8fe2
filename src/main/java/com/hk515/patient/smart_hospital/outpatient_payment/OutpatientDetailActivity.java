/*
 * Shows the item lines and booking tips of one outpatient payment order, and lets the user start
 * paying for it. onInitComplete reads the record id, status, price and title from the launching
 * intent's extras. It then posts a request built from those values and the user, hospital and card
 * ids held in SmartHospitalBaseActivity. The response is turned into PaymentDetailInfo and TipInfo
 * lists, each shown through its own adapter, whose holders inflate the row views and fill them.
 * The pay button passes price, record id and title on to PayServiceActivity, but only once item
 * rows have arrived.
 */
package com.hk515.patient.smart_hospital.outpatient_payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.DensityUtil;
import com.hk515.common.IntentUtil;
import com.hk515.common.ItemHolder;
import com.hk515.common.ListBaseAdapter;
import com.hk515.common.LoadingUtil;
import com.hk515.entity.PaymentDetailInfo;
import com.hk515.entity.TipInfo;
import com.hk515.net.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.PayServiceActivity;
import com.hk515.patient.smart_hospital.SmartHospitalBaseActivity;
import com.hk515.patient.smart_hospital.SysApplication;
import com.hk515.view.MineOptionBar;
import com.hk515.view.MyListView;
import com.hk515.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutpatientDetailActivity extends BaseActivityNew implements View.OnClickListener {
	MyListView itemList;
	MyListView tipList;
	private String recordId;

	private RelativeLayout tipLayout;
	private String titleName;
	private String paymentStatus;
	private String paymentPrice;
	private Button payButton;
	private LinearLayout payLayout;
	private Button priceButton;
	/**
	 * Holds the last PaymentList array received; onClick checks it, so payment cannot start before
	 * the items load or when the order came back with none.
	 */
	JSONArray itemArray;
	List<PaymentDetailInfo> paymentDetails;
	List<TipInfo> tips;
	private MyScrollView scrollView;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_payment_datail);

		itemList = (MyListView) findViewById(R.id.my_listView);
		tipList = (MyListView) findViewById(R.id.my_listView_tip);
		priceButton = (Button) findViewById(R.id.button_price);
		payButton = (Button) findViewById(R.id.button_pay);

		payLayout = (LinearLayout) findViewById(R.id.rl_pay);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);

		scrollView = (MyScrollView) findViewById(R.id.myScrollView);
		// Both lists are nested inside scrollView, so each one is told so through
		// setIsInScrollView.
		itemList.setIsInScrollView(true);
		tipList.setIsInScrollView(true);

		// Starts the page at the top of the scroll view.
		scrollView.smoothScrollTo(0, 0);

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onInitComplete() {
		itemList.setDividerHeight(0);
		tipList.setDividerHeight(0);
		itemList.setSelector(R.drawable.selector_empty);
		tipList.setSelector(R.drawable.selector_empty);

		// A blank footer 50 dp high adds empty space after the last item row.
		View view = new View(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(50));
		view.setLayoutParams(lp);
		itemList.addFooterView(view);


		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			recordId = bundle.getString("RECORD_ID");
			paymentStatus = bundle.getString("PAYMENT_STATUS");
			paymentPrice = bundle.getString("PAYMENT_PRICE");
			titleName = bundle.getString("TITLENAME");
			// The price is shown exactly as passed in, with only the yuan sign added; no number
			// formatting is applied.
			priceButton.setText("￥" + paymentPrice);
			// Status "1" hides the pay bar. The same value sends PaymentStatus true below and
			// keeps the tip section, while any other status sends false and hides the tips, so
			// tips only show for status "1".
			if (paymentStatus.equals("1")) {
				payLayout.setVisibility(View.GONE);
			}
		}


		// 请求网络数据
		HashMap<String, Object> dict = new HashMap<>();
		dict.put("UserId", SmartHospitalBaseActivity.userId2);
		dict.put("HospitalId", SmartHospitalBaseActivity.registerHospitalId);
		dict.put("RecordId", recordId);
		dict.put("CardId", SmartHospitalBaseActivity.selectedCardId);
		if (paymentStatus.equals("1")) {
			dict.put("PaymentStatus", true);
		}
		else {
			dict.put("PaymentStatus", false);
			tipLayout.setVisibility(View.GONE);
		}

		LoadingUtil.show(this);
		HttpClient.with(this).request("SapientialHospitalForHC/GetOutpatientPaymentOrderListDetail", "", dict, false, this, new HttpClient.ResponseListener() {
			@Override
			public void onResponse(JSONObject root) {
				LoadingUtil.close();
				itemArray = root.optJSONArray("PaymentList");
				// With no PaymentList, the item list gets no adapter and BookingList is never
				// read.
				if (itemArray == null || itemArray.length() <= 0) {
					return;
				}
				paymentDetails = new ArrayList<>();
				PaymentDetailInfo detailInfo;
				// optString turns a missing key into an empty string, so an entry with gaps still
				// yields a row, just with blank fields.
				for (int i = 0; i < itemArray.length(); i++) {
					JSONObject itemlist = itemArray.optJSONObject(i);
					detailInfo = new PaymentDetailInfo();
					detailInfo.setProjectName(itemlist.optString("ProjectName"));
					detailInfo.setProjectTotalCost(itemlist.optString("ProjectTotalCost"));
					detailInfo.setCount(itemlist.optString("Count"));
					detailInfo.setPrice(itemlist.optString("Price"));
					detailInfo.setUnitPrice(itemlist.optString("UnitPrice"));
					paymentDetails.add(detailInfo);
				}
				itemList.setAdapter(new PaymentDetailAdapter(paymentDetails));
				tips = new ArrayList<>();
				TipInfo tipInfo;
				JSONArray tipArray = root.optJSONArray("BookingList");
				// When BookingList is missing or empty, the tip list gets no adapter.
				if (tipArray == null || tipArray.length() <= 0) {
					return;
				}
				for (int j = 0; j < tipArray.length(); j++) {
					JSONObject tipItem = tipArray.optJSONObject(j);
					tipInfo = new TipInfo();
					tipInfo.setDeptName(tipItem.optString("DeptName"));
					tipInfo.setExeAddress(tipItem.optString("ExeAddress"));
					tipInfo.setItemTypName(tipItem.optString("ItemTypName"));
					tipInfo.setOtherDesc(tipItem.optString("OtherDesc"));
					tipInfo.setTipItem(tipItem.optString("TipItem"));

					tips.add(tipInfo);
				}
				tipList.setAdapter(new TipAdapter(tips));
			}
		});
		
		// The listener is attached before the response arrives; onClick's check on itemArray
		// covers taps made during that wait.
		payButton.setOnClickListener(this);
		
	}

	/**
	 * Rows come from the holder that getHolder returns; ListBaseAdapter drives createView and bind
	 * on it.
	 */
	class PaymentDetailAdapter extends ListBaseAdapter {
		public PaymentDetailAdapter(List list) {
			super(list);
		}

		@Override
		public ItemHolder getHolder() {
			return new PaymentDetailHolder();
		}
	}

	/**
	 * createView inflates the row and caches its four bars, and bind writes the current item into
	 * them, so createView must run before bind.
	 */
	class PaymentDetailHolder extends ItemHolder<PaymentDetailInfo> {
		private MineOptionBar nameBar;
		private MineOptionBar countBar;
		private MineOptionBar unitPriceBar;
		private MineOptionBar totalPriceBar;

		@Override
		public void bind() {
			PaymentDetailInfo paymentDetailInfo = getItem();
			nameBar.setRightText(paymentDetailInfo.getProjectName());
			countBar.setRightText(paymentDetailInfo.getCount());
			// Unit price and total cost get a yuan sign but are otherwise shown as the server sent
			// them.
			unitPriceBar.setRightText("￥" + paymentDetailInfo.getUnitPrice());
			totalPriceBar.setRightText("￥" + paymentDetailInfo.getProjectTotalCost());
		}

		@Override
		public View createView() {
			View view = View.inflate(OutpatientDetailActivity.this, R.layout.item_payment_detail, null);
			nameBar = (MineOptionBar) view.findViewById(R.id.bar_subject_name);
			countBar = (MineOptionBar) view.findViewById(R.id.bar_count);
			unitPriceBar = (MineOptionBar) view.findViewById(R.id.bar_single_price);
			totalPriceBar = (MineOptionBar) view.findViewById(R.id.bar_sum_price);

			return view;
		}
	}

	class TipAdapter extends ListBaseAdapter {
		public TipAdapter(List list) {
			super(list);
		}

		@Override
		public ItemHolder getHolder() {
			return new TipHolder();
		}

	}


	/**
	 * Renders each booking tip as a single text line.
	 */
	class TipHolder extends ItemHolder<TipInfo> {
		private View rootView;
		private TextView tipText;

		@Override
		public void bind() {
			TipInfo tipInfo = getItem();
			// For tip "1", department "X", address "Y", type "Z" and an empty description, this
			// gives "1. X Y Z " with a trailing space; empty fields leave extra spaces, not gaps.
			tipText.setText(tipInfo.getTipItem() + ". " + tipInfo.getDeptName() + " " + tipInfo.getExeAddress() + " " + tipInfo.getItemTypName() + " " + tipInfo.getOtherDesc());
		}

		@Override
		public View createView() {
			rootView = View.inflate(OutpatientDetailActivity.this, R.layout.item_tip, null);
			tipText = (TextView) rootView.findViewById(R.id.text_tip);
			return rootView;
		}

	}


	@Override
	public void onClick(View v) {
		// Ignores the tap until at least one item row has been received.
		if (itemArray != null && itemArray.length() > 0) {

			Intent intent = new Intent();
			intent.putExtra("PAY_TYPE", 2);
			intent.putExtra("PAY_PRICE", paymentPrice);
			intent.putExtra("PAYMENT_RECORDID", recordId);
			intent.putExtra("TITLENAME", titleName);
			IntentUtil.startActivity(intent, this, PayServiceActivity.class);
		}
	}
}
