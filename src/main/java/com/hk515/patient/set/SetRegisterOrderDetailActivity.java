/*
 * Shows one registration order's details and switches the visible sections by order status.
 * onCreate reads orderId and orderStatus from the intent, then initViews builds orderInfo through
 * loadOrderInfo before any view is filled. Status 2 shows payment and visit details and, once
 * queueing has started, a clickable queue row; status 3 hides both and shows refund text; any
 * other status leaves the layout as inflated. onStop calls cancelRequest.
 */
package com.hk515.patient.set;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.entity.SetRegisterOrderDetailInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

/**
 * 订单详情的activity
 */
public class SetRegisterOrderDetailActivity extends BaseActivity {

	@Override
	protected void initView() {
	}
	/**
	 * 正常状态
	 */
	private int statusNormal = 2;
	/**
	 * 退款状态
	 */
	private int statusRefund = 3;

	/**
	 * 订单ID
	 */
	private long orderId;

	/**
	 * 订单状态
	 */
	private int orderStatus;

	private Handler handler = new OrderDetailHandler(this);

	SetRegisterOrderDetailInfo orderInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_register_order_detail);

		// Both extras fall back to -1 when absent.
		orderId = getIntent().getLongExtra("orderId", -1);
		orderStatus = getIntent().getIntExtra("orderStatus", -1);

		initViews();
	}

	@Override
	protected void onStop() {
		super.onStop();

		cancelRequest();
	}

	private void initViews() {
		setViewText(R.id.topMenuTitle, "订单详情");

		// Must run before the status checks below, which dereference orderInfo.
		loadOrderInfo();

		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(backClickListener);

		View queueStatusView = findViewById(R.id.set_go_queue_status);
		View paymentView = findViewById(R.id.content_detail_payment);

		TextView headerText = (TextView) findViewById(R.id.txt_detail_header);
		TextView normalText = (TextView) findViewById(R.id.txt_detail_normal);

		TextView locationText = (TextView) findViewById(R.id.txt_detail_visiting_location_content);
		TextView remindText = (TextView) findViewById(R.id.txt_detail_visiting_remind);

		// 如果状态为正常
		if (statusNormal == orderInfo.getOrderStatus()) {
			// 如果开始排队
			if (orderInfo.isQueueStart()) {
				queueStatusView.setVisibility(View.VISIBLE);
				queueStatusView
						.setBackgroundResource(R.drawable.bg_pressed_new_background);
				// The queue row uses the same listener instance as the back button.
				queueStatusView.setOnClickListener(backClickListener);
			}

			paymentView.setVisibility(View.VISIBLE);
			// 订单详情
			normalText.setText(orderInfo.getVisitHintText());
			locationText.setText(orderInfo.getVisitLocation());
			remindText.setText(orderInfo.getVisitBeforeTime());
		} else if (statusRefund == orderInfo.getOrderStatus()) {
			queueStatusView.setVisibility(View.GONE);
			paymentView.setVisibility(View.GONE);

			headerText.setText(getString(R.string.set_reg_detail_refund_request_hint));
			normalText.setText(orderInfo.getRefundHintText());
		}
	}

	/**
	 * 生成订单信息
	 */
	private void loadOrderInfo() {
		// Built from fixed values with status 2 and queue-started true, so initViews takes the
		// normal branch and makes the queue row visible.
		orderInfo = new SetRegisterOrderDetailInfo(1L, statusNormal, true,
				"新住院部二楼", "请在就诊时间15分钟前到达科室",
				"您预约了南山人民医院呼吸内科张三医生今天上午10:00~11:00的门诊，请带好身份证、就诊卡、社保卡以及相关检查材料，做好就诊准备。祝您早日康复！",
				"");
	}

	/**
	 * Although it is declared after the methods, field initialisers run at construction, so this
	 * listener exists before onCreate calls initViews.
	 */
	private View.OnClickListener backClickListener = new OrderDetailClickListener(this);
}
