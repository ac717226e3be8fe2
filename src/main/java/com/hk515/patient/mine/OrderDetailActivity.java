/*
 * Shows one order's doctor details and offers grading, renewing and complaining. initViews reads
 * the patient ID, doctor ID and service type from the intent into a RequestInfo, binds the text
 * and image views, and starts loadDoctorInfo before initListeners wires the buttons.
 * loadDoctorInfo assigns doctorInfo from DoctorApi.getOrderDetail, which also receives the
 * handler, and updateGradeButton reads that object to show an existing score. onStop releases
 * pending requests, and checkNetwork hands a connectivity check to an OrderDetailNetworkListener.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.entity.RequestInfo;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.api.DoctorApi;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.util.ActivityUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.view.ScoreDialog;

/**
 * 订单详情页面
 */
public class OrderDetailActivity extends BaseActivity {

    private View doctorView;
    TextView nameText;
    TextView titleText;
    TextView hospitalText;
    TextView departmentsText;
    TextView goodAtText;
    TextView priceText;
    TextView gradeText;
    TextView serviceDateText;
    ImageView doctorImage;
    Button gradeButton;
    Button renewButton;
    Button complaintButton;

    DoctorInfo doctorInfo;

    /**
     * True only between onResume and onPause.
     */
    boolean resumed = false;
    /**
     * Starts true because the first load begins during onCreate, and every loadDoctorInfo call
     * sets it again.
     */
    boolean loading = true;
    RequestInfo requestInfo;
    Handler handler = new OrderDetailHandler(this);
    ScoreDialog dialog;


    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        setPageName("WDTW1210");
        requestInfo = new RequestInfo();
        requestInfo.setViewUICode("WDTW1210");
        initViews();
        initListeners();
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
     * Marks loading and shows the progress bar before the request; the handler flag is set here on
     * every call, so reloads carry it too.
     */
    final void loadDoctorInfo() {
        loading = true;
        ActivityUtils.showProgressBar(this);
        requestInfo.setHandler_flag(7001);
        doctorInfo = DoctorApi.getOrderDetail(this, requestInfo, handler);
    }

    final void checkNetwork() {
        ActivityUtils.checkNetwork(this, new OrderDetailNetworkListener(this));
    }

    private void initViews() {
        setTextById(R.id.topMenuTitle, "订单详情");
        hideView(R.id.btnTopMore);
        setClickListener(R.id.btn_back);

        Intent intent = getIntent();
        // Uses the same extra keys the complaint page reads; each defaults to 0 when absent.
        requestInfo.setPatientUserID(intent.getLongExtra("patientUserID", 0));
        requestInfo.setDoctorUserID(intent.getLongExtra("doctorID", 0));
        requestInfo.setDoctorServiceType(intent.getIntExtra("serviceType", 0));
        gradeText = (TextView) findViewById(R.id.txt_grade);
        nameText = (TextView) findViewById(R.id.txt_name);
        titleText = (TextView) findViewById(R.id.txt_title);
        hospitalText = (TextView) findViewById(R.id.txt_hospital);
        departmentsText = (TextView) findViewById(R.id.txt_departments);
        goodAtText = (TextView) findViewById(R.id.txt_goodAtDossier);
        priceText = (TextView) findViewById(R.id.txt_servicePrice);
        serviceDateText = (TextView) findViewById(R.id.txt_serviceDate);
        doctorImage = (ImageView) findViewById(R.id.img_doc);
        gradeButton = (Button) findViewById(R.id.btn_grade);
        renewButton = (Button) findViewById(R.id.btn_renew);
        complaintButton = (Button) findViewById(R.id.btn_complaint);
        doctorView = findViewById(R.id.rl_doctor);
        // Loading starts here, before initListeners runs, so the buttons get their listeners after
        // the request is sent.
        loadDoctorInfo();
    }

    private void initListeners() {
        doctorView.setOnClickListener(new DoctorClickListener(this));
        gradeButton.setOnClickListener(new GradeClickListener(this));
        renewButton.setOnClickListener(new RenewClickListener(this));
        complaintButton.setOnClickListener(new ComplaintClickListener(this));
    }

    /**
     * Needs a non-null doctorInfo. A score of "4.5" shows "已评分：4.5分" and makes the button
     * unclickable. An empty score, "0" or "0.0" counts as not yet graded and leaves the text
     * unchanged but clickable.
     */
    final void updateGradeButton() {
        // 评分
        if (StringUtils.isNotEmpty(doctorInfo.getMyScore())
                && !"0".equals(doctorInfo.getMyScore())
                && !"0.0".equals(doctorInfo.getMyScore())) {
            gradeButton.setText("已评分：" + doctorInfo.getMyScore() + "分");
            gradeButton.setClickable(false);
        } else {
            gradeButton.setClickable(true);
        }
    }
}
