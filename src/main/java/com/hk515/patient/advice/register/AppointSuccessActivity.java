/*
 * Shows the order details of a booked appointment, read from the AppointSuccessInfo passed as
 * APPOINTMENT_SUCCESS_INFO. initData fills the detail views, shows a loading indicator and starts
 * PayStatusRunnable on a new thread, which is given a SuccessHandler bound to the calling thread.
 * The disbursement channel then decides whether the pay button and reminder are shown, and whether
 * a one-second countdown or a fixed expiration tip is used. The pay button sends a PayInfo built
 * from the same appointment to PayServiceActivity. The title bar's function button opens
 * RegistrationOrderActivity.
 */
package com.hk515.patient.advice.register;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.entity.AppointSuccessInfo;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.utils.DeviceUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.activity.pay.PayServiceActivity;

import java.lang.ref.WeakReference;

/**
 * 预约挂号成功,待缴金
 */
public class AppointSuccessActivity extends BaseActivity implements
        View.OnClickListener, TitleBar.OnFunctionClickListener {
    private TextView orderNumView;
    private TextView regNumberView;
    private TextView hospitalNameView;
    private TextView departmentNameView;
    private TextView doctorNameView;
    private TextView dateView;
    private TextView tipTextView;
    TextView remindView;
    private LinearLayout paySuccessLayout;
    TitleBar titleBar;
    ImageView tipImage;
    Button payButton;

    /**
     * channelType keeps the channel read in initData. appointInfo stays null when the intent has
     * no extras. backClickListener is shared by the title bar back button and the back key.
     */
    private int channelType;
    AppointSuccessInfo appointInfo;
    View.OnClickListener backClickListener;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_hospital_register_success);
        setPageCode("YYGH1400");
        payButton = (Button) findViewById(R.id.btn_pay);
        orderNumView = (TextView) findViewById(R.id.txt_reg_order_num);
        regNumberView = (TextView) findViewById(R.id.txt_reg_number);
        hospitalNameView = (TextView) findViewById(R.id.txt_reg_hos_name);
        departmentNameView = (TextView) findViewById(R.id.txt_reg_office_name);
        doctorNameView = (TextView) findViewById(R.id.txt_reg_doc_name);
        dateView = (TextView) findViewById(R.id.txt_reg_time);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tipTextView = (TextView) findViewById(R.id.txt_reg_tip_text);
        remindView = (TextView) findViewById(R.id.text_remind);
        paySuccessLayout = (LinearLayout) findViewById(R.id.ll_pay_success);
        tipImage = (ImageView) findViewById(R.id.image_tip);

    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        // Without extras, no details are shown, no worker starts, and only the listeners below are
        // attached.
        if (extras != null) {
            appointInfo = (AppointSuccessInfo) extras.getSerializable(("APPOINTMENT_SUCCESS_INFO"));
            orderNumView.setText(appointInfo.getAppointmentRecordId());
            regNumberView.setText(appointInfo.getAppointmentCode());
            hospitalNameView.setText(appointInfo.getHospitalName());
            departmentNameView.setText(appointInfo.getDepartmentName());
            doctorNameView.setText(appointInfo.getDoctorName());
            // Period codes 1 to 5 map to a label, and any other code leaves it empty. For code 2
            // the text is the date, a space, then 下午 directly followed by the time.
            String period = "";
            switch (appointInfo.getAppointmentPeriod()) {
                case 1:
                    period = "上午";
                    break;
                case 2:
                    period = "下午";
                    break;
                case 3:
                    period = "晚上";
                    break;
                case 4:
                    period = "白天";
                    break;
                case 5:
                    period = "全天";
                    break;
            }
            dateView.setText(appointInfo.getAppointmentDate() + " " + period + appointInfo.getAppointmentTime());
            LoadingUtils.show(this);
            // The handler is created before the thread starts, so it binds to this thread's
            // looper, and the worker can post results back here.
            SuccessHandler handler = new SuccessHandler(this);
            new Thread(new PayStatusRunnable(this, handler)).start();

            channelType = appointInfo.getChannelOfDisbursementType();
            // 1: online, 2: offline, 3: both
            switch (channelType) {
                case 1:
                case 2:
                case 3:
                    updatePayTip(appointInfo, channelType);
                    break;
            }
        }
        titleBar.setFunctionClickListener(this);
        payButton.setOnClickListener(this);
        backClickListener = new BackClickHandler(this);
        titleBar.setBackClickListener(backClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same listener as the title bar back button, passing a throwaway
        // View, and super.onKeyDown is skipped for it, so the default back handling there does not
        // run.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (backClickListener != null) {
                backClickListener.onClick(new View(this));
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新缴费文字提示信息
     */
    private void updatePayTip(AppointSuccessInfo data, int channelType) {
        // Only channels 1 and 3 make the pay button and reminder visible. Channel 2 keeps the
        // layout's visibility, though its reminder text is still set below.
        if (channelType == 1 || channelType == 3) {
            payButton.setVisibility(View.VISIBLE);
            remindView.setVisibility(View.VISIBLE);
        }
        if (data.getIsNeedCountdownPay()) {
            // The remaining time is the parsed expiration in milliseconds minus now. An expiration
            // 90,000 ms ahead starts a 90,000 ms countdown with a 1000 ms interval.
            startCountdown(DateUtils.parseToMillis(data.getOrderPayExpirationTime()) - System.currentTimeMillis(), channelType);
        } else {
            // Without a countdown, a non-empty expiration time goes to
            // DeviceUtils.getHighlightText with the channel's string resource and the red color.
            // An empty time hides the reminder.
            if (!StringUtils.isEmpty(data.getOrderPayExpirationTime())) {
                CharSequence tip = "";
                if (channelType == 1) {
                    tip = DeviceUtils.getHighlightText(AppointSuccessActivity.this, R.string.register_pay_online1, data.getOrderPayExpirationTime(), R.color.sub_color_red);
                } else if (channelType == 3) {
                    tip = DeviceUtils.getHighlightText(AppointSuccessActivity.this, R.string.register_pay_both_way1, data.getOrderPayExpirationTime(), R.color.sub_color_red);
                } else if (channelType == 2) {
                    tip = DeviceUtils.getHighlightText(AppointSuccessActivity.this, R.string.register_pay_offline1, data.getOrderPayExpirationTime(), R.color.sub_color_red);
                }
                remindView.setText(tip);
            } else {
                remindView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFunctionClick() {
        IntentUtils.openActivity(this, RegistrationOrderActivity.class);
    }

    /**
     * 开始倒计时
     */
    private void startCountdown(long leftMills, int channelType) {
        // The timer gets this activity, the remaining milliseconds, a 1000 ms interval and the
        // channel.
        PayCountdownTimer timer = new PayCountdownTimer(this, leftMills, 1000L, channelType);
        timer.start();
    }

    /**
     * Message code 257 dismisses the loading indicator and puts msg.obj, which must be a
     * CharSequence, into the tip text. Other codes only reach super.
     */
    class SuccessHandler extends Handler {
        WeakReference<AppointSuccessActivity> activityRef;

        public SuccessHandler(AppointSuccessActivity activity) {
            activityRef = new WeakReference<AppointSuccessActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppointSuccessActivity activity = activityRef.get();
            switch (msg.what) {
                case 257:
                    LoadingUtils.dismiss(AppointSuccessActivity.this);
                    tipTextView.setText((CharSequence) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Service type 3 plus the appointment's record id, fee, hospital id, insurance
                // flag and isCancleAppointment flag (as the take-number support) make up the
                // PayInfo, passed under payInfoKey. This requires appointInfo to have been set by
                // initData.
                PayInfo payInfo = new PayInfo();
                payInfo.setAppointmentOrderId(appointInfo.getAppointmentRecordId());
                payInfo.setServiceType(3);
                payInfo.setPrice(appointInfo.getAppointmentFee());
                payInfo.setHospitalId(appointInfo.getHospitalId());
                payInfo.setInsurancePay(appointInfo.isInsurancePay());
                payInfo.setSupportTakeNumber(appointInfo.isCancleAppointment());
                Bundle bundle = new Bundle();
                bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
                IntentUtils.openActivity((Activity) this, PayServiceActivity.class, bundle);
                break;
        }
    }

}
