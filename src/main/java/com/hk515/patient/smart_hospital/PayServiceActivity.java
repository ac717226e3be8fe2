/*
 * Lets the user confirm a hospital payment and submit it to the server. initLayout binds the views
 * and registers the activity with SysApplication. onInitComplete reads the pay type, record id,
 * price and appointment info from the Intent, formats the price for display and labels the bar by
 * pay type. Tapping pay builds a parameter map and posts it, with PaymentRequestListener handling
 * the reply. For pay type 1 the map takes hospital, family and card ids from the appointment info;
 * for other types it takes them from SmartHospitalBaseActivity's static selections.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.UserInfoManager;
import com.hk515.entity.AppointSuccessInfo;
import com.hk515.entity.UserInfo;
import com.hk515.http.HttpClient;
import com.hk515.patient.R;
import com.hk515.view.MineOptionBar;
import com.hk515.view.TitleBar;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 选择缴费方式
 */
public class PayServiceActivity extends BaseActivityNew implements View.OnClickListener {

	private RelativeLayout aliPayLayout;
	private RelativeLayout unionPayLayout;
	private RadioButton aliRadio;
	private RadioButton unionRadio;
	private MineOptionBar payOptionBar;
	private Button payButton;
	/** 支付类型1:预约挂号2:缴纳门诊费3:缴纳住院费 */
	int payType;
	private String price;
	private String formattedPrice;
	private String recordId;
	String title;
	Bundle extras;
	AppointSuccessInfo appointInfo;
	/**
	 * A tap submits only while this flag is false, and submitting sets it to true.
	 */
	Boolean paying = false;
	private TitleBar titleBar;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_payment_pay);
		aliPayLayout = (RelativeLayout) findViewById(R.id.rl_ali_pay);
		unionPayLayout = (RelativeLayout) findViewById(R.id.rl_union_pay);

		aliRadio = (RadioButton) findViewById(R.id.radio_button_ali);
		unionRadio = (RadioButton) findViewById(R.id.radio_button_union);
		payOptionBar = (MineOptionBar) findViewById(R.id.bar_pay);
		payButton = (Button) findViewById(R.id.btn_pay);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		// 添加进容器中
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onInitComplete() {
		Intent intent = getIntent();
		if (intent != null) {
			payType = intent.getIntExtra("PAY_TYPE", -1);
			recordId = intent.getStringExtra("PAYMENT_RECORDID");
			price = intent.getStringExtra("PAY_PRICE");
			appointInfo = (AppointSuccessInfo) intent.getSerializableExtra("ApppintmentSuccessInfo");
			// "#.00" omits a leading zero: 12.3 gives "12.30", while 0.5 gives ".50", which the
			// next step turns into "0.50". Double.valueOf throws if the price extra is null or not
			// numeric.
			DecimalFormat df = new DecimalFormat("#.00");
			formattedPrice = df.format(Double.valueOf(price));
			if (formattedPrice.startsWith(".")) {
				formattedPrice = "0" + formattedPrice;
			}
			payOptionBar.setRightText("￥" + formattedPrice);
			// A title is read only for types 2 and 3, and an unknown type leaves the left text
			// unset.
			switch (payType) {
			case 1:
				payOptionBar.setLeftText("预约挂号");
				break;
			case 2:
				payOptionBar.setLeftText("门诊缴费");
				title = intent.getStringExtra("TITLENAME");
				break;
			case 3:
				payOptionBar.setLeftText("住院押金补缴");
				title = intent.getStringExtra("TITLENAME");
				break;
			default:
				break;
			}
		}
		aliPayLayout.setOnClickListener(this);
		unionPayLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			if (!paying) {
				paying = true;
				submitPayment();
			}
			break;
		case R.id.rl_ali_pay:
			aliRadio.setChecked(true);
			break;
		}
	}

	/**
	 * Created when the activity object is constructed and bound to this activity.
	 */
	Handler handler = new PayServiceHandler(this);

	// 提交支付订单
	private void submitPayment() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Type 1 reads from appointInfo, so it requires the appointment extra to be present.
		if (payType == 1) {
			map.put("HospitalId", appointInfo.getHospitalId());
			map.put("FamilyId", appointInfo.getFamilyId());
			map.put("CardId", appointInfo.getCardId());
		} else {
			map.put("HospitalId", SmartHospitalBaseActivity.registerHospitalId);
			map.put("FamilyId", SmartHospitalBaseActivity.selectedFamilyId);
			map.put("CardId", SmartHospitalBaseActivity.selectedCardId);
		}
		// 选中的支付方式
		map.put("PaymentType", 4);
		// The raw price string is sent, not the formatted display value.
		map.put("Price", price);
		// 付款类型:预约挂号2:缴纳门诊费3:缴纳住院费
		map.put("ServiceType", payType);
		// If no user info exists, userId keeps whatever value it held before.
		UserInfo userInfo=UserInfoManager.getInstance(this).getUserInfo();
		if (userInfo!=null) {
			this.userId=userInfo.getUserID();
		}
		map.put("UserId", this.userId);
		map.put("TreatmentId", recordId);
		// The same record id is sent under both keys.
		map.put("RegOrdNo", recordId);

		HttpClient.getInstance(this).post("Order/HospitalPaymentWithClient", "", map, false, this, new PaymentRequestListener(this));
	}
}
