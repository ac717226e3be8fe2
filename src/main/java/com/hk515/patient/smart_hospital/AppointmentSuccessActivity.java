/*
 * Shows the confirmation screen after an appointment is booked. onCreate sets the layout, looks up
 * the views, fills them from the AppointSuccessInfo carried in the launching Intent, and only then
 * attaches the click listeners. Depending on the show flag and the supported pay type, it does one
 * of three things: it starts a payment countdown for a logged-in user, it shows a colored pay
 * hint, or it hides the payment controls and registers a visit alarm. The day-part label picked
 * from the time type goes into the time line and, through the timeLabel field, into the reminder
 * text.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.util.UserManager;
import com.hk515.entity.AppointSuccessInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

/**
 * 预约成功页面
 */
public class AppointmentSuccessActivity extends BaseActivity {

    /**
     * Left empty because view lookup happens in initViews, which onCreate calls directly.
     */
    @Override
    protected void initView() {
    }
	// 更多
	private Button moreButton;
	private TextView regNumberText;
	private TextView regHospitalNameText;
	private TextView regOfficeNameText;
	private TextView regDoctorNameText;
	private TextView regTimeText;
	private TextView regTimeDetailText;
	private TextView orderNumText;
	private TextView readText;
	private long userId;
	private String patientPhone;
	Button cancelButton;
	LinearLayout payFailLayout;
	// 支付成功
	LinearLayout paySuccessLayout;
	Button payButton;
	Button backButton;

	AppointSuccessInfo appointInfo;
	TextView payWayText;
	private UserManager userManager;
	/**
	 * Pay deadline string from the appointment info. In the client-payment branch it must parse as
	 * a long, or Long.parseLong throws NumberFormatException.
	 */
	private String payTime = "";
	/**
	 * Set by the time-type switch and reused in the reminder text. It stays empty for any time
	 * type outside 1 to 7.
	 */
	private String timeLabel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, otherwise every findViewById lookup returns
		// null.
		setContentView(R.layout.hospital_register_success);
		// 初始化布局
		initViews();
		showAppointInfo();
		bindListeners();
	}

	private void showAppointInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			// The extra key is used exactly as spelled and must match the sender's key. If the
			// extra is missing, every view keeps its layout default and no payment logic runs.
			appointInfo = (AppointSuccessInfo) intent.getSerializableExtra("ApppintmentSuccessInfo");
			if (appointInfo != null) {
				int showFlag = appointInfo.getShowFlag();
				regNumberText.setText(appointInfo.getTreatmentCode());
				regHospitalNameText.setText(appointInfo.getHospitalName());
				regOfficeNameText.setText(appointInfo.getDepartmentName());
				regDoctorNameText.setText(appointInfo.getDoctorName());

				String remindDay = "";
				// Maps time types 1 to 7 to a day-part label. Any other value leaves the label
				// empty; for example, type 9 produces a time line of date, two spaces, then the
				// time.
				switch (appointInfo.getTimeType()) {
				case 1:
					remindDay = "上午";
					timeLabel = "上午";
					break;
				case 2:
					remindDay = "下午";
					timeLabel = "下午";
					break;
				case 3:
					remindDay = "晚上";
					timeLabel = "晚上";
					break;
				case 4:
					remindDay = "白天";
					timeLabel = "白天";
					break;
				case 5:
					remindDay = "全天";
					timeLabel = "全天";
					break;
				case 6:
					remindDay = "前夜";
					timeLabel = "前夜";
					break;
				case 7:
					remindDay = "后夜";
					timeLabel = "后夜";
					break;
				default:
					break;
				}
				// Writes the label back into the info object, so later readers of getRemindDay see
				// the same text.
				appointInfo.setRemindDay(remindDay);
				regTimeText.setText(appointInfo.getSeeDoctorDate() + " " + remindDay + " " + appointInfo.getSeeTime());
				orderNumText.setText(appointInfo.getTreatmentId());
				// 支付方式
				int supportPayType = appointInfo.getSupportPayType();
				userManager = UserManager.getInstance(this);
				// 支付过期时间
				payTime = appointInfo.getPayTime();
				// Built before branching, but the text is used only by the alarm in the paid
				// branch.
				String remindText = "预约提醒:" + appointInfo.getRealName() + "预约" + appointInfo.getHospitalName()
						+ appointInfo.getDepartmentName() + appointInfo.getDoctorName() + ",请与" + timeLabel
						+ appointInfo.getSeeTime() + "按时就诊";
				// 未付费预约
				if (showFlag == 4) {
					readText.setVisibility(View.VISIBLE);
					// 客户端支付
					if (supportPayType == 1) {
						// The string is multiplied by 1000 before it goes to the timer; for
						// example, "120" becomes 120000.
						long cTime = Long.parseLong(payTime) * 1000;
						// 用户已登录
						if (userManager.isLogin()) {
							patientPhone = userManager.getUserInfo().getPhone();
							userId = userManager.getUserInfo().getUserID();
							startCountDown(cTime);
						}
					} else if (supportPayType == 3) {
						CharSequence text = com.hk515.common.CommonUtils.getColoredText(this, R.string.set_pay_hint_count_down, payTime,
								R.color.light_red);
						payWayText.setText(text);
					} else { 
						payButton.setVisibility(View.GONE);
					}
				} else {
					payButton.setVisibility(View.GONE);
					payWayText.setVisibility(View.GONE);
					// The alarm id comes from the short form of the treatment id, which must parse
					// as an int or Integer.parseInt throws.
					int alarmId = Integer.parseInt(com.hk515.common.CommonUtils.getShortNumber(appointInfo.getTreatmentId()));
					com.hk515.common.CommonUtils.addAlarmReminder(this, appointInfo.getSeeDoctorDate(), appointInfo.getSeeTime(), alarmId, remindText);
				}
			}
		}
	}

	private void bindListeners() {
		// Runs after initViews and showAppointInfo, so all four views are non-null and already
		// hold the appointment data.
		moreButton.setOnClickListener(new OrderInfoClickListener(this));

		cancelButton.setOnClickListener(new HospitalHomeClickListener(this));
		readText.setOnClickListener(new ReadTextClickListener(this));
		payButton.setOnClickListener(new PayClickListener(this));
	}

	/**
	 * 初始化控件资源
	 */
	private void initViews() {
		// Configures the shared top bar: it sets the title, shows the order-info and
		// smart-hospital buttons, and hides the back button.
		setViewText(R.id.topMenuTitle, "预约成功");
		setViewText(R.id.btnTopMore, "订单信息");
		showView(R.id.btnTopMore);
		showView(R.id.btn_top_cancel);
		hideView(R.id.btn_back);
		setViewText(R.id.btn_top_cancel, "智慧医院");

		moreButton = (Button) findViewById(R.id.btnTopMore);

		cancelButton = (Button) findViewById(R.id.btn_top_cancel);
		payWayText = (TextView) findViewById(R.id.tv_pay_way);
		payFailLayout = (LinearLayout) findViewById(R.id.ll_pay_fail);
		paySuccessLayout = (LinearLayout) findViewById(R.id.ll_pay_success);
		backButton = (Button) findViewById(R.id.btn_back);
		payButton = (Button) findViewById(R.id.btn_pay);

		regNumberText = (TextView) findViewById(R.id.txt_reg_number);
		regHospitalNameText = (TextView) findViewById(R.id.txt_reg_hos_name);
		regOfficeNameText = (TextView) findViewById(R.id.txt_reg_office_name);
		regDoctorNameText = (TextView) findViewById(R.id.txt_reg_doc_name);
		regTimeText = (TextView) findViewById(R.id.txt_reg_time);
		regNumberText = (TextView) findViewById(R.id.txt_reg_number);
		regHospitalNameText = (TextView) findViewById(R.id.txt_reg_hos_name);
		regOfficeNameText = (TextView) findViewById(R.id.txt_reg_office_name);
		regDoctorNameText = (TextView) findViewById(R.id.txt_reg_doc_name);
		regTimeText = (TextView) findViewById(R.id.txt_reg_time);
		regTimeDetailText = (TextView) findViewById(R.id.txt_reg_time_detail);
		readText = (TextView) findViewById(R.id.text_read);
		orderNumText = (TextView) findViewById(R.id.txt_reg_order_num);
	}

	/**
	 * The timer ticks at a 1000 ms interval over cTime milliseconds and receives this activity.
	 */
	private void startCountDown(long cTime) {
		new PayCountDownTimer(
				this, cTime, 1000L).start();
	}
}
