/*
 * Shows the outcome screen after a payment and sends the user on to the next page, based on the
 * order's service type. initData reads a PayInfo from the launch extras. For service types 3, 4
 * and 5 it picks the status and button texts and a left and right advert slot, starts the matching
 * lookup (queue number or drug-delivery check), and then requests adverts for both slots. The
 * lookup callbacks set the queueNumberLoaded and drugDeliveryAvailable flags, and onClick later
 * reads these flags to choose which web page the action button opens. Each advert image holds its
 * link in its view tag, and the back key is swallowed, so the screen is left only through its
 * buttons and adverts.
 */
package com.hk515.patient.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.common.StringArrayUtil;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.register.register.AppointmentWebViewActivity;
import com.hk515.patient.activity.visit.register.takeNum.PaySuccessCheckServiceWebViewActivity;
import com.hk515.patient.activity.visit.smartHospital.medicineDelivery.MedicineDeliveryWebViewActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.h5.H5Consts;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.AdverInfo;
import com.hk515.patient.entity.AdvertList;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.PayInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付成功后三种情况下的显示结果，并引导用户到相应的界面。
 */
public class PaySuccessResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the caller puts the serialized PayInfo; initData reads it with
     * getSerializable, and the same literal is read back from a result Intent by
     * PayWebViewActivity.
     */
    public static String PAY_INFO_KEY = "PAY_INFO";

    /**
     * 广告图片下载监听
     */
    private static ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        // One static listener serves both advert images, so each callback acts only on the view it
        // is handed; the image is made visible as soon as loading starts.
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // GONE rather than INVISIBLE takes a failed slot out of the layout entirely, so no
            // empty box is left where the advert would be.
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                // The view id tells which slot finished, and each slot reports its own event code,
                // only once its bitmap has actually loaded.
                if (view.getId() == R.id.a6z) {
                    DataReportManager.getInstance().reportAction("ZF100031");
                }
                if (view.getId() == R.id.a70) {
                    DataReportManager.getInstance().reportAction("ZF100041");
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled load is treated like a failure and hides the slot.
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    };
    /**
     * titleBar: 标题栏
     * statusText: 支付结果
     * actionButton：入口按钮
     * homeButton：返回首页按钮
     * leftAdvertImage: 左侧广告
     * rightAdvertImage：右侧广告
     */
    private TitleBar titleBar;
    private TextView statusText;
    private TextView actionButton;
    private TextView homeButton;
    private ImageView leftAdvertImage;
    private ImageView rightAdvertImage;

    /**
     * Null when the extras lack it. Every onClick branch checks it first, but queryQueueNumber,
     * buildAdvertParams and the open*WebView helpers dereference it directly, so they may run only
     * after initData has found it non-null.
     */
    private PayInfo payInfo;

    // 广告的左侧和右侧的广告位
    private int leftAdvertPosition;
    /**
     * Both values are indexes that StringArrayUtil.getStringArrayItem turns into the slot id sent
     * to the server and compared in bindAdvert. Both stay 0 when the service type is not 3, 4 or
     * 5.
     */
    private int rightAdvertPosition;

    /**
     * Set only when the action button is tapped before the queue number has arrived; the queue
     * callback then opens the queue page on its own.
     */
    private boolean waitingForQueue; // 排队号加载后是否打开排队信息
    /**
     * Becomes true for any non-null response data, even when lineNo is empty.
     */
    private boolean queueNumberLoaded; // 是否已经加载排队号
    /**
     * Only ever switched to true, and only by an explicit true from the server; on error or
     * missing fields it stays false, and the type-4 button falls back to the queue page.
     */
    private boolean drugDeliveryAvailable; // 是否支持药品配送

    private String hospitalName;
    private String patientName;

    @Override
    protected void initView() {
        setContentView(R.layout.fi);
    }

    @Override
    protected void findViewById() {
        titleBar = (TitleBar) findViewById(R.id.ck);
        statusText = (TextView) findViewById(R.id.a6r);
        actionButton = (TextView) findViewById(R.id.a6x);
        homeButton = (TextView) findViewById(R.id.a6y);
        leftAdvertImage = (ImageView) findViewById(R.id.a6z);
        rightAdvertImage = (ImageView) findViewById(R.id.a70);
        // Listeners are bound here, once the views have been looked up, so bindClickListeners must
        // not run before findViewById.
        bindClickListeners();
    }

    /**
     * 绑定监听器
     */
    private void bindClickListeners() {
        homeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        leftAdvertImage.setOnClickListener(this);
        rightAdvertImage.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Without extras nothing is loaded, no texts are set and no adverts are requested; only
        // the title bar's back button is hidden.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            payInfo = (PayInfo) bundle.getSerializable(PAY_INFO_KEY);
            hospitalName = bundle.getString("hospitalName");
            patientName = bundle.getString("name");
            if (payInfo != null) {
                // Any other service type keeps the layout's default texts and slot 0 for both
                // adverts, but adverts are still requested.
                switch (payInfo.getServiceType()) {
                    case 3:
                        // 挂号业务
                        if (payInfo.isSupportTakeNumber()) { // 支持排队取号
                            // 设置提示文字
                            setResultText(R.string.p6, R.string.m5);
                            // Queue-number orders use slots 7 and 11, and the number is fetched at
                            // once so it is usually ready by the time the button is tapped.
                            leftAdvertPosition = 7;
                            rightAdvertPosition = 11;
                            // 获取排队号
                            queryQueueNumber();
                        } else { // 不支持排队取号
                            // Without queue numbers the button later opens the appointment detail
                            // page instead.
                            leftAdvertPosition = 6;
                            rightAdvertPosition = 10;
                            // 显示提示文字
                            setResultText(R.string.ov, R.string.m6);
                        }
                        break;
                    case 4:
                        // 设置按钮和提示文字
                        setResultText(R.string.ob, R.string.m5);
                        // The drug-delivery check can replace these texts through setResultText in
                        // its callback if delivery is available.
                        leftAdvertPosition = 8;
                        rightAdvertPosition = 12;

                        queryDrugDelivery();
                        break;
                    case 5:
                        // No extra lookup is made here; the action button always opens the
                        // check-service page for this type.
                        leftAdvertPosition = 9;
                        rightAdvertPosition = 13;
                        // 检查检验支付成功后，在此跳转结算
                        actionButton.setText(getResources().getString(R.string.m7));
                        // 显示结果文案
                        statusText.setText(String.format(getResources().getString(R.string.mb), AppUtil.formatDecimal(Double.valueOf(payInfo.getPrice()))));
                        break;
                }
                // 获取左右侧的广告数据
                loadAdverts();
            } else {
                ToastUtils.show("订单信息有误...");
            }
        }

        // Done whether or not the order data was valid, matching the back key that onKeyDown
        // swallows.
        titleBar.hideBackButton();
    }

    @Override
    public void onClick(View v) {
        // onClick dispatches on the id of the tapped view: the action button, the home button or
        // one of the two advert images.
        switch (v.getId()) {
            case R.id.a6x://点击左侧按钮
                reportClickEvent("ZF100011");
                if (payInfo != null) {
                    if (payInfo.getServiceType() == 3) {
                        if (payInfo.isSupportTakeNumber()) {
                            // If the number has not arrived yet, the flag is set and the request
                            // is repeated; the page opens from that callback. If the request
                            // fails, nothing opens, because onError is empty.
                            if (queueNumberLoaded) {
                                openQueueInfoWebView();
                            } else {
                                waitingForQueue = true;
                                queryQueueNumber();
                            }
                        } else {
                            openAppointmentWebView();
                        }
                    } else if (payInfo.getServiceType() == 4) {
                        // For type 4, orders without delivery send the user to the queue
                        // information page instead of the delivery page.
                        if (drugDeliveryAvailable) {
                            openMedicineDeliveryWebView();
                        } else {
                            openQueueInfoWebView();
                        }
                    } else if (payInfo.getServiceType() == 5) {
                        //支付检查检验单完成后，跳转结算
                        openCheckServiceWebView();
                    }
                } else {
                    ToastUtils.show("订单信息有误");
                }
                break;
            case R.id.a6y:
                reportClickEvent("ZF100021");
                // Returns to MainActivity through ActivityNavigator rather than finishing just
                // this screen.
                ActivityNavigator.backToActivity(this, MainActivity.class);
                break;
            case R.id.a6z: // 点击左侧广告位
                reportClickEvent("ZF100032");
                // An image whose tag was never set, because it has no link or never loaded, does
                // nothing when tapped.
                openAdvertLink(v);
                break;
            case R.id.a70: //点击右侧广告
                reportClickEvent("ZF100042");
                openAdvertLink(v);
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message message) {
        super.handleUiMessage(message);
        switch (message.what) {
            // Message 12 shows the loading dialog and 13 dismisses it; queryDrugDelivery sends 12
            // before its request and 13 from every callback.
            case 12:
                StatusViewUtils.showLoading(this, "正在加载中");
                break;
            case 13:
                StatusViewUtils.dismissLoading();
                break;
        }
    }

    /**
     * 跳转广告链接
     */
    private void openAdvertLink(View view) {
        // The tag is set only in bindAdvert, and only to a non-empty link.
        if (view.getTag() != null) {
            String advertLink = (String) view.getTag();
            if (!StringUtils.isEmpty(advertLink)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", advertLink);
                ActivityNavigator.startActivity((Activity) this, H5WebViewAcitivty.class, bundle);
            }
        }
    }

    private void openCheckServiceWebView() {
        Intent intent = new Intent();
        // The hospital id is appended to the page URL and also passed as its own extra for the
        // target activity.
        intent.putExtra("url", H5Consts.getH5URL("page/wd-hosp-pay.html") + "?hospitalId=" + payInfo.getHospitalId());
        intent.putExtra("hospitalId", payInfo.getHospitalId());
        ActivityNavigator.startActivityWithIntent(intent, this, PaySuccessCheckServiceWebViewActivity.class);
    }

    /**
     * 打开预约单详情的WebView
     */
    private void openAppointmentWebView() {
        Intent intent = new Intent();
        // Only the appointment order id is passed, as a query parameter.
        intent.putExtra("url", H5Consts.getH5URL("page/bookdetail.html") + "?appointmentOrderId=" + payInfo.getAppointmentOrderId());
        ActivityNavigator.startActivityWithIntent(intent, this, AppointmentWebViewActivity.class);
    }

    /**
     * 打开排队信息界面的WebView
     */
    private void openQueueInfoWebView() {
        Intent intent = new Intent();
        // Opens the same activity class as openCheckServiceWebView, but with the queue information
        // page.
        intent.putExtra("url", H5Consts.getH5URL("page/wd-queue-info.html") + "?hospitalId=" + payInfo.getHospitalId());
        intent.putExtra("hospitalId", payInfo.getHospitalId());
        ActivityNavigator.startActivityWithIntent(intent, this, PaySuccessCheckServiceWebViewActivity.class);
    }

    /**
     * 打开配送详情页面
     */
    private void openMedicineDeliveryWebView() {
        // The event is reported before the page opens.
        DataReportManager.getInstance().reportAction("HM140011");
        Intent intent = new Intent();
        intent.putExtra("url",
                H5Consts.getH5URL("page/drag-delivery.html#/") + "?hospitalId=" + payInfo.getHospitalId() + "&"
                        + "treatmentCardId=" + payInfo.getCardId() + "&ofPatientRelationId=" + payInfo
                        .getPatientID());
        intent.putExtra("hospitalId", payInfo.getHospitalId());
        ActivityNavigator.startActivityWithIntent(intent, this, MedicineDeliveryWebViewActivity.class);
    }

    //重写返回按钮，不让用户返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is skipped and false is returned, so the default back
        // handling does not run; other keys keep their normal handling.
        return keyCode == KeyEvent.KEYCODE_BACK ? false
                : super.onKeyDown(keyCode, event);
    }

    //查询该订单是否支持药品配送
    private void queryDrugDelivery() {
        // Any missing field stops the check with a toast before the request is made, leaving
        // drugDeliveryAvailable false.
        if (payInfo == null) {
            ToastUtils.show("该订单参数有误");
            return;
        }
        if (StringUtils.isEmpty(payInfo.getHospitalId())) {
            ToastUtils.show("hospitalId is empty");
            return;
        }

        if (StringUtils.isEmpty(payInfo.getPatientID())) {
            ToastUtils.show("ofPatientRelationId is empty");
            return;
        }

        if (StringUtils.isEmpty(payInfo.getCardId())) {
            ToastUtils.show("treatmentCardId is empty");
            return;
        }

        // The appointment order id is what the server receives as clinicPaymentId.
        if (StringUtils.isEmpty(payInfo.getAppointmentOrderId())) {
            ToastUtils.show("clinicPaymentId is empty");
            return;
        }
        // The loading dialog is shown here, and every callback below dismisses it, whatever the
        // result.
        sendEmptyUiMessage(12);
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                sendEmptyUiMessage(13);
            }

            @Override
            public void onSuccessWithData(JSONObject data, JSONObject extra, String msg) {
                sendEmptyUiMessage(13);
                if (data != null) {
                    // The isNull check together with optBoolean means only an explicit true
                    // changes the texts and the flag; a missing key or false keeps the defaults.
                    if (!data.isNull("isDrugDelivery") && data.optBoolean("isDrugDelivery")) {
                        setResultText(R.string.pf, R.string.pe);
                        drugDeliveryAvailable = true;
                    }
                }
            }

            @Override
            public void onError(String msg) {
                sendEmptyUiMessage(13);
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("hospitalId", payInfo.getHospitalId());
        params.put("ofPatientRelationId", payInfo.getPatientID());
        params.put("treatmentCardId", payInfo.getCardId());
        params.put("clinicPaymentId", payInfo.getAppointmentOrderId());
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setActivity(this);
        requestConfig.setParams(params);
        requestConfig.setCallback(jsonCallback);
        HttpManager.getInstance(this).isDrugDelivery(requestConfig);
    }

    /**
     * 获取排队号
     */
    private void queryQueueNumber() {
        // The appointment order id is the only parameter. This method is called from initData and
        // again from a tap if the first answer has not arrived.
        HashMap<String, Object> map = new HashMap<>();
        map.put("appointmentOrderId", payInfo.getAppointmentOrderId());
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data, String msg) {

            }

            @Override
            public void onSuccessWithData(JSONObject data, JSONObject extra, String msg) {
                if (data != null) {
                    // Marked as loaded before lineNo is checked, so a later tap opens the queue
                    // page even if no number was shown.
                    queueNumberLoaded = true;
                    String queueNumber = data.optString("lineNo");
                    if (!StringUtils.isEmpty(queueNumber)) {
                        statusText.setText(queueNumber + "；点击“查看排队信息”按钮，查看就诊位置");
                    }
                    // Handles the case where the user tapped the action button before the number
                    // arrived.
                    if (waitingForQueue) {
                        openQueueInfoWebView();
                    }
                }
            }

            @Override
            public void onError(String msg) {

            }
        };
        RequestConfig config = new RequestConfig().setActivity(this).setParams(map).setErrorMessage("加载中").setCallback(callback);
        HttpManager.getInstance(this).queryGetNumber(config);
    }

    private void loadAdverts() {
        // The server receives one body holding both slots, for example
        // {"advert":[{...left...},{...right...}]}, with the left slot first.
        JSONObject leftJsonParams = buildAdvertParams(leftAdvertPosition);
        JSONObject rightJsonParams = buildAdvertParams(rightAdvertPosition);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(leftJsonParams);
        jsonArray.put(rightJsonParams);
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"").append("advert").append("\"");
        sb.append(":");
        sb.append(jsonArray.toString());
        sb.append("}");
        // 请求回调
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
            }

            @Override
            public void onSuccessWithData(JSONObject data, JSONObject extra, String msg) {
                // Advert groups are parsed from the extra object, not from data.
                List<AdverInfo> adList = GetEntity.getAdvert(extra);
                if (adList != null && adList.size() > 0) {
                    for (int i = 0; i < adList.size(); i++) {
                        AdverInfo adverInfo = adList.get(i);
                        if (adverInfo != null) {
                            // Each group is offered to both images, and bindAdvert keeps only the
                            // group whose advertPid matches that image's slot.
                            bindAdvert(adverInfo, leftAdvertImage, leftAdvertPosition);
                            bindAdvert(adverInfo, rightAdvertImage, rightAdvertPosition);
                        }
                    }
                }
            }

            @Override
            public void onError(String msg) {
            }
        };
        RequestConfig config = new RequestConfig().setActivity(this).setBody(sb.toString()).setCallback(callback);
        HttpManager.getInstance(this).queryAdvertListByPosition(config);
    }

    /**
     * 设置支付结果文字和入口按钮文字
     *
     * @param statusTextId 支付结果
     * @param actionBtnId  入口按钮
     */
    private void setResultText(int statusTextId, int actionBtnId) {
        // Both ids must be string resources; the texts replace whatever the views showed before.
        statusText.setText(getResources().getString(statusTextId));
        actionButton.setText(getResources().getString(actionBtnId));
    }


    /**
     * 生成获取广告的json参数数据
     */
    private JSONObject buildAdvertParams(int advertPid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException from any put makes the whole method return null instead of a partly
            // filled object.
            putAdvertPid(jsonObject, advertPid);
            //医院id
            jsonObject.put("hospitalId", payInfo.getHospitalId());
            // 渠道
            jsonObject.put("sourceType", ChannelUtil.getChannel(this));
            //城市id
            jsonObject.put("cityId", LocationUtil.getLocationCityId(this));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * 广告位id
     */
    private void putAdvertPid(JSONObject jsonObject, int position) throws JSONException {
        // The slot index is resolved to the slot id that the server expects as advertPid.
        jsonObject.put("advertPid", StringArrayUtil.getStringArrayItem(this, position));
    }

    /**
     * 绑定广告
     *
     * @param advertInfo  广告
     * @param advertImage 图片
     * @param position    广告类型
     */
    private void bindAdvert(AdverInfo advertInfo, ImageView advertImage, int position) {
        // 检查广告类型
        if (advertInfo.getAdvertPid().equals(StringArrayUtil.getStringArrayItem(this, position)) && advertInfo.getAdvertList() != null && advertInfo.getAdvertList().size() > 0) {
            // Only the first advert of a matching group is shown.
            AdvertList advert = advertInfo.getAdvertList().get(0);
            if (advert != null) {
                // 可以设置点击的跳转地址
                if (!StringUtils.isEmpty(advert.getLinkUrl())) {
                    // An advert without a link still displays, but taps on it are ignored because
                    // no tag is set.
                    advertImage.setTag(advert.getLinkUrl());
                }
                // 加载广告图片
                ImageLoader.getInstance().displayImage(advert.getAdvertImgUrl(), advertImage, imageLoadingListener);
            }
        }
    }

    /**
     * 上报点击数据
     */
    private void reportClickEvent(String eventCode) {
        ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<>();
        // Every click event, whichever view was tapped, carries the left slot's id as AD_ID, plus
        // the hospital id when it is known.
        hashMap.put("AD_ID", StringArrayUtil.getStringArrayItem(this, leftAdvertPosition));
        if (payInfo != null && !TextUtils.isEmpty(payInfo.getHospitalId())) {
            hashMap.put("HOSPITAL_ID", payInfo.getHospitalId());
        }
        DataReportManager.getInstance().reportActionWithParams(eventCode, hashMap);
    }
}
