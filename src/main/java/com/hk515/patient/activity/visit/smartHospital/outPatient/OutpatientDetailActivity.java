/*
 * Shows the itemized bill for one outpatient payment and hands it on to the payment screen.
 * initData reads the payment id, names, status, total and insurance flags from the launching
 * intent. It uses them to set the insurance section, page code and guide areas, shows the total,
 * then calls queryPaymentDetail. The server reply fills two lists nested in the scroll view, one
 * of detail rows and one of guidance lines, each through a small ListBaseAdapter subclass whose
 * holder inflates a row in createView and fills it in bindView. Tapping the pay button packs the
 * amount, the id, the patient, hospital and card ids shared as statics on
 * SmartHospitalBaseActivity, and the insurance choice into a PayInfo for PayServiceActivity.
 */
package com.hk515.patient.activity.visit.smartHospital.outPatient;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.MyScrollView;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.PaymentDetailInfo;
import com.hk515.patient.entity.PaymentGuides;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缴费信息界面
 */

public class OutpatientDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 医院是否支持医保
     */
    public static String INSURANCE_SUPPORT_KEY = "IS_HOSPITAL_SUPPORT_MEDICAL_INSURANCE";
    /**
     * 是否支持医保支付
     */
    public static String INSURANCE_PAY_KEY = "IS_SUPPORT_MEDICAL_INSURANCEPAY";
    private MyListView detailListView;
    private List<PaymentDetailInfo> detailList;
    private MyListView guideListView;
    private List<PaymentGuides> guideList;
    private Button totalButton;
    private Button payButton;
    /**
     * Set from each reply, but only its presence and length are read, to choose between filling
     * the detail list and showing the empty view.
     */
    private JSONArray detailsJsonArray;
    private MyScrollView scrollView;
    private RelativeLayout guideTipLayout;
    private LinearLayout guideContainer;
    /**
     * Read from the intent under OutpatientInformationActivity.PAYMENT_STATUS_KEY; the values 0
     * and 1 pick different layouts and page codes here, and the status is also sent with the
     * query.
     */
    private int paymentStatus;
    private String paymentId;
    /**
     * Total taken from the intent, not recomputed from the detail rows; it is shown on totalButton
     * and sent as the PayInfo price.
     */
    private double paymentAmount;

    private SimpleDraweeView headerImage;
    private RelativeLayout insuranceLayout;
    /**
     * Read from the intent under INSURANCE_PAY_KEY and INSURANCE_SUPPORT_KEY; together with
     * paymentStatus they decide whether the insurance checkbox row or only the tip text appears.
     */
    private boolean insurancePayEnabled, insuranceSupported;
    private CheckBox insuranceCheckBox;
    private ImageView noticeButton;
    private TextView insuranceTipText;
    private String hospitalName, patientName;

    @Override
    protected void initView() {
        setContentView(R.layout.b5);
        detailListView = (MyListView) findViewById(R.id.ob);
        guideListView = (MyListView) findViewById(R.id.oa);
        totalButton = (Button) findViewById(R.id.od);
        payButton = (Button) findViewById(R.id.ij);
        scrollView = (MyScrollView) findViewById(R.id.o6);
        headerImage = (SimpleDraweeView) findViewById(R.id.o9);
        insuranceLayout = (RelativeLayout) findViewById(R.id.hy);
        insuranceCheckBox = (CheckBox) findViewById(R.id.i3);
        noticeButton = (ImageView) findViewById(R.id.oc);
        insuranceTipText = (TextView) findViewById(R.id.a71);

        guideContainer = (LinearLayout) findViewById(R.id.df);
        guideTipLayout = (RelativeLayout) findViewById(R.id.rl_tip);

        // Marks both lists as nested in the scroll view, then scrolls back to the top so the page
        // opens at its header.
        detailListView.setIsInScrollView(true);
        guideListView.setIsInScrollView(true);
        scrollView.smoothScrollTo(0, 0);

        // The header image comes from a fixed remote address, not from the payment data.
        headerImage.setImageURI(Uri.parse("http://a.hiphotos.baidu.com/baike/w%3D268/sign=b0ccc8a2239759ee4a5067cd8afa434e/2934349b033b5bb571dc8c5133d3d539b600bc12.jpg"));
    }

    @Override
    public void initData() {
        detailListView.setDividerHeight(0);// 隐藏每个item之间的间隔
        guideListView.setDividerHeight(0);
        detailListView.setSelector(R.drawable.ce);
        guideListView.setSelector(R.drawable.ce);

        // The footer is zero dp tall, so it adds a row to the detail list but no visible space.
        View footView = new View(this);
        footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(0)));
        detailListView.addFooterView(footView);

        // Without extras nothing is queried and the page keeps its layout defaults, though the
        // click listeners below are still attached.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            paymentId = extras.getString("PAYMENT_ID");
            hospitalName = extras.getString("hospitalName");
            patientName = extras.getString("name");
            paymentStatus = extras.getInt(OutpatientInformationActivity.PAYMENT_STATUS_KEY);
            insurancePayEnabled = extras.getBoolean(INSURANCE_PAY_KEY);
            insuranceSupported = extras.getBoolean(INSURANCE_SUPPORT_KEY);

            // Status 1 always hides the insurance row. Otherwise the row shows, pre-checked, only
            // when both flags are true. When insurance payment is off but the hospital supports
            // insurance, the row stays hidden and insuranceTipText shows instead. Example: status
            // 0, pay flag false, support flag true gives a hidden row plus the tip.
            if (paymentStatus == 1) {
                insuranceLayout.setVisibility(View.GONE);
            } else {
                if (insurancePayEnabled) {
                    if (!insuranceSupported) {
                        insuranceLayout.setVisibility(View.GONE);
                    } else {
                        insuranceCheckBox.setChecked(true);
                        insuranceLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    insuranceLayout.setVisibility(View.GONE);
                    if (insuranceSupported) {
                        insuranceTipText.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Status 0 shows the guide container and hides the tip layout and uses the first page
            // code; any other status does the reverse and uses the second code.
            setPageCode(paymentStatus == 0 ? "MZJF1110" : "MZJF1210");
            guideContainer.setVisibility(paymentStatus == 0 ? View.VISIBLE : View.GONE);
            guideTipLayout.setVisibility(paymentStatus != 0 ? View.VISIBLE : View.GONE);

            // Falls back to 0.0 when the extra is missing; both the total label and the later
            // PayInfo use this value.
            paymentAmount = extras.getDouble("PAYMENT_AMOUNT");
            totalButton.setText("合计：￥" + AppUtil.formatDecimal(paymentAmount));

            queryPaymentDetail(paymentId);
        }

        payButton.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
    }

    /**
     * Sends the payment id, the shared patient, hospital and card selection, and the status; the
     * reply is handled by the JsonCallback below, and the window's decor view is passed to the
     * request config.
     */
    private void queryPaymentDetail(String paymentId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("clinicPaymentId", paymentId);
        params.put("patientID", SmartHospitalBaseActivity.selectedPatientId);
        params.put("hospitalId", SmartHospitalBaseActivity.selectedHospitalId);
        params.put("cardId", SmartHospitalBaseActivity.selectedCardId);
        params.put("paymentStatus", paymentStatus);
        JsonCallback jcb = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject dataObj, JSONObject successObj, String msg) {
                if (dataObj != null) {
                    // The arrays are only checked here; GetEntity parses entities from the whole
                    // dataObj into the freshly created lists.
                    detailsJsonArray = dataObj.optJSONArray("clinicPaymentDetails");
                    JSONArray guidesJsonArray = dataObj.optJSONArray("clinicPaymentGuides");
                    if (detailsJsonArray != null && detailsJsonArray.length() > 0) {
                        detailList = new ArrayList<PaymentDetailInfo>();
                        GetEntity.getPaymentDetail(dataObj, detailList);
                        PaymentDetailAdapter paymentDetailAdapter = new PaymentDetailAdapter(detailList);
                        detailListView.setAdapter(paymentDetailAdapter);
                    } else {
                        // An absent or empty detail array shows the status empty view instead of
                        // an empty list.
                        StatusViewUtils.showEmptyView(OutpatientDetailActivity.this);
                    }

                    if (guidesJsonArray != null && guidesJsonArray.length() > 0) {
                        guideList = new ArrayList<>();
                        GetEntity.getPaymentGuides(dataObj, guideList);
                        PaymentGuideAdapter guideAdapter = new PaymentGuideAdapter(guideList);
                        guideListView.setAdapter(guideAdapter);
                    } else {
                        // With no guides the tip layout is hidden even if paymentStatus made it
                        // visible; the guide container set for status 0 is left as it was.
                        guideTipLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject dataObj, String msg) {

            }

            @Override
            public void onError(String error) {

            }
        };
        RequestConfig requestConfig = new RequestConfig().setActivity(this)
                .setParams(params)
                .setView(getWindow().getDecorView())
                .setCallback(jcb);
        HttpManager.getInstance(this).queryClinicPaymentExInfo(requestConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ij:
                PayInfo info = new PayInfo();
                info.setServiceType(4);
                info.setPrice(paymentAmount);
                info.setAppointmentOrderId(paymentId);
                info.setUserId(SmartHospitalBaseActivity.userId);
                info.setPatientID(SmartHospitalBaseActivity.selectedPatientId);
                info.setHospitalId(SmartHospitalBaseActivity.selectedHospitalId);
                info.setCardId(SmartHospitalBaseActivity.selectedCardId);
                // Read at tap time, so the box's last state is what gets sent; a box reporting
                // other than VISIBLE, or unchecked, sends false.
                if (insuranceCheckBox.getVisibility() == View.VISIBLE && insuranceCheckBox.isChecked()) {
                    info.setInsurancePay(true);
                } else {
                    info.setInsurancePay(false);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable(PayServiceActivity.payInfoKey, info);
                // Forwarded under the same keys this screen read them from.
                bundle.putString("hospitalName", hospitalName);
                bundle.putString("name", patientName);
                ActivityNavigator.navigateTo(this, PayServiceActivity.class, bundle);
                break;
            // Opens the insurance notice page in WebViewActivity, passing its address as the url
            // extra.
            case R.id.oc:
                //跳转到医保说明界面
                Bundle b = new Bundle();
                b.putString("url", "http://notice.example/usernotice?un=notice");
                ActivityNavigator.navigateTo(this, WebViewActivity.class, b);
                break;
        }
    }

    /**
     * Feeds detailList rows to PaymentDetailHolder; the list is handed raw to ListBaseAdapter.
     */
    class PaymentDetailAdapter extends ListBaseAdapter {

        public PaymentDetailAdapter(List entities) {
            super(entities);
        }

        @Override
        public ViewHolder getHolder() {
            return new PaymentDetailHolder();
        }
    }

    /**
     * createView inflates the row once and keeps its four option bars, so bindView only sets their
     * text.
     */
    class PaymentDetailHolder extends ViewHolder<PaymentDetailInfo> {
        private MineOptionBar projectOption, amountOption, priceOption, totalOption;
        private View itemView;

        @Override
        public void bindView() {
            PaymentDetailInfo info = getData();
            projectOption.setRightText(info.getProjectName());
            amountOption.setRightText(info.getAmount());
            // Price and line total go through AppUtil.formatDecimal with a yuan sign in front,
            // while the amount is shown as returned.
            priceOption.setRightText("￥" + AppUtil.formatDecimal(info.getPrice()));
            totalOption.setRightText("￥" + AppUtil.formatDecimal(info.getTotalAmount()));
        }

        @Override
        public View createView() {
            itemView = View.inflate(OutpatientDetailActivity.this, R.layout.e4, null);
            projectOption = (MineOptionBar) itemView.findViewById(R.id.a0r);
            amountOption = (MineOptionBar) itemView.findViewById(R.id.a0s);
            priceOption = (MineOptionBar) itemView.findViewById(R.id.a0t);
            totalOption = (MineOptionBar) itemView.findViewById(R.id.a0u);
            return itemView;
        }
    }

    class PaymentGuideAdapter extends ListBaseAdapter {

        public PaymentGuideAdapter(List entities) {
            super(entities);
        }

        @Override
        public ViewHolder getHolder() {
            return new PaymentGuideHolder();
        }
    }

    /**
     * createView inflates one text row per guide and keeps it for bindView.
     */
    class PaymentGuideHolder extends ViewHolder<PaymentGuides> {
        private TextView guideText;
        private View itemView;

        @Override
        public void bindView() {
            PaymentGuides info = getData();
            // Joins the tip number and four fields. Example: tip 2, type "Lab", department "Clinic
            // A", location "Floor 3", description "Bring card" gives "2、Lab,Clinic A,Floor 3,Bring
            // card".
            guideText.setText(info.getTipItem() + "、" + info.getItemTypeName() + "," + info.getDepartmentName() + "," + info.getDepartmentLocation() + "," + info.getDescription());
        }

        @Override
        public View createView() {
            itemView = View.inflate(OutpatientDetailActivity.this, R.layout.ec, null);
            guideText = (TextView) itemView.findViewById(R.id.fd);
            return itemView;
        }
    }

}
