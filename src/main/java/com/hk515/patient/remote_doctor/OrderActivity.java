/*
 * Order screen for a remote-doctor service. Doctor details from the intent are copied into
 * orderRequest, order info is requested at once with flag 6002, and the reply goes to
 * OrderInfoHandler. The listeners for the accept row, the protocol row and the pay button each
 * hold this activity and use its package-private fields and methods. gotoChoicePay forwards the
 * same four doctor extras to ChoicePayActivity and closes this screen.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.DoctorListLoader;

public class OrderActivity extends BaseActivity {

    TextView        priceView; // 服务价格
    TextView        surplusView;// 剩余人数
    CheckBox        acceptCheck;// 接受条款
    private View    acceptLayout;
    private View    readLayout;// 阅读条款

    Button          payButton;// 支付按钮

    String          orderNote;
    String          orderTag;
    int             surplusCount;
    RequestInfo     orderRequest;

    /**
     * True only between onResume and onPause.
     */
    boolean         resumed        = false;
    /**
     * Starts true and is set to true again on each request.
     */
    boolean         requesting     = true;
    Handler         handler        = new OrderInfoHandler(this);

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);// 加载布局
        setPageName("YCYS1800");
        orderRequest = new RequestInfo();
        // The page code is set before initViews sends the first request with this object.
        orderRequest.setViewUICode("YCYS1800");
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    /**
     * Load doctor order information from server.
     */
    final void requestOrderInfo() {
        requesting = true;
        ActivityUtils.showLoading(this);
        orderRequest.setHandler_flag(6002);
        pendingRequest = DoctorListLoader.requestOrderInfo(this, orderRequest, handler);
    }

    final void showLoginPrompt() {
        ActivityUtils.showConfirmDialog(this, new OrderConfirmListener(this));
    }

    private void initViews() {
        Intent intent = getIntent();
        // Missing extras give 0 or null, and these values are sent to the server and later
        // forwarded to the payment screen.
        orderRequest.setDoctorUserID(intent.getLongExtra("doctorID", 0));
        orderRequest.setDoctorName(intent.getStringExtra("doctorName"));
        orderRequest.setDoctorIconUrl(intent.getStringExtra("doctorIconUrl"));
        orderRequest.setDoctorServiceType(intent.getIntExtra("serviceType", 0));
        setClickListener(R.id.btn_back);
        setTextById(R.id.topMenuTitle, "\u8ba2\u8d2d");
        priceView = (TextView) findViewById(R.id.txt_servicePrice);
        surplusView = (TextView) findViewById(R.id.txt_surplusPeople);
        acceptCheck = (CheckBox) findViewById(R.id.cb_accept);
        acceptLayout = findViewById(R.id.rl_accept);
        readLayout = findViewById(R.id.rl_read);
        payButton = (Button) findViewById(R.id.btn_pay);
        // The request is sent only after the doctor fields and views are set up.
        requestOrderInfo();
    }

    private void bindListeners() {

        acceptLayout.setOnClickListener(new AcceptClickListener(this));
        readLayout.setOnClickListener(new ReadProtocolClickListener(this));
        payButton.setOnClickListener(new OrderPayClickListener(this));
    }

    final void gotoChoicePay() {
        Intent intent = new Intent(this, ChoicePayActivity.class);
        intent.putExtra("doctorID", orderRequest.getDoctorUserID());
        intent.putExtra("doctorName", orderRequest.getDoctorName());
        intent.putExtra("doctorIconUrl", orderRequest.getDoctorIconUrl());
        intent.putExtra("serviceType", orderRequest.getDoctorServiceType());
        startActivity(intent);
        // This screen is finished after starting payment; ChoicePayActivity.goBack starts a new
        // OrderActivity when the order is not a renewal.
        finish();
        applyEnterAnimation();
    }

}
