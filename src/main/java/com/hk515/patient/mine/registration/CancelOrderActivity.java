/*
 * Shows the refund terms for one appointment order and lets the user cancel it. initView binds the
 * views, reads the order id from EXTRA_DATA and wires the cancel button, then calls
 * loadOrderDetail. loadOrderDetail requests the refund info and fills the views from the reply.
 * The button sends a cancel request carrying the same order id and a fixed remark. On success it
 * shows a toast, sets RESULT_OK and finishes.
 */
package com.hk515.patient.mine.registration;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 取消预约订单
 */
public class CancelOrderActivity extends BaseActivity {

    /**
     * 退款描述
     */
    private TextView refundDescription;
    /**
     * 退款天数
     */
    private TextView refundDays;
    /**
     * 支付渠道名称
     */
    private TextView payChannelName;
    /**
     * 支付渠道图标
     */
    private SimpleDraweeView payChannelIcon;
    /**
     * 价格
     */
    private MineOptionBar priceBar;
    /**
     * 订单号
     */
    private MineOptionBar orderIdBar;
    /**
     * 预约订单id
     */
    private String orderId;

    @Override
    protected void initView() {
        setContentView(R.layout.a0);
        orderIdBar = (MineOptionBar) findViewById(R.id.dd);
        priceBar = (MineOptionBar) findViewById(R.id.de);
        payChannelIcon = (SimpleDraweeView) findViewById(R.id.dg);
        payChannelName = (TextView) findViewById(R.id.di);
        refundDays = (TextView) findViewById(R.id.dj);
        refundDescription = (TextView) findViewById(R.id.dl);
        // orderId must be read before the click listener and loadOrderDetail use it; both send it
        // as appointmentOrderId.
        orderId = getIntent().getStringExtra("EXTRA_DATA");
        findViewById(R.id.dk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("appointmentOrderId", orderId);
                // The remark is always this fixed text, whatever the user did.
                params.put("remark", "手动取消");//取消原因
                ResponseCallback responseCallback = new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject successObj, JSONObject obj, String msg) {
                        // Any success reply counts as cancelled; the reply body is not inspected.
                        ToastUtils.show("订单取消成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    // Failure and error are ignored, so the page stays open with no message from
                    // this code.
                    @Override
                    public void onFailure(JSONObject successObj, String errorMsg) {
                    }

                    @Override
                    public void onError(String hintMsg) {
                    }
                };

                // This request shows a loading message while it runs and sets no parent view,
                // unlike the detail request below.
                RequestBuilder requestBuilder = new RequestBuilder().setContext(CancelOrderActivity.this).setParams(params).setLoadingMessage("正在提交，请稍候...").setCallback(responseCallback);

                RequestManager builder = RequestManager.getInstance(CancelOrderActivity.this);
                builder.cancelAppointmentOrder(requestBuilder);


            }
        });


        // The detail load runs last, after every view field is bound, because its callback writes
        // into them.
        loadOrderDetail();


    }

    /**
     * 加载退款信息
     */
    private void loadOrderDetail() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appointmentOrderId", orderId);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject successObj, JSONObject obj, String msg) {
                // A null reply leaves every field as laid out.
                if (successObj != null) {
                    // The order number shown is the id from the intent, not a value from the
                    // reply.
                    orderIdBar.setRightText(orderId);
                    // The price is shown exactly as the server string, with no formatting.
                    priceBar.setRightText(successObj.optString("appointmentPrice"));
                    payChannelIcon.setImageURI(Uri.parse(successObj.optString("payChannelIconUrl")));
                    payChannelName.setText(successObj.optString("payChannelName"));
                    refundDays.setText(successObj.optString("refundDays"));
                    refundDescription.setText(successObj.optString("aboutRefund"));
                }
            }

            @Override
            public void onFailure(JSONObject successObj, String errorMsg) {

            }

            @Override
            public void onError(String hintMsg) {

            }
        };
        RequestBuilder requestBuilder = new RequestBuilder().setContext(this).setParams(params).setParentView(getWindow().getDecorView()).setCallback(responseCallback);

        RequestManager builder = RequestManager.getInstance(this);
        builder.requestRefundInfo(requestBuilder);
    }


}
