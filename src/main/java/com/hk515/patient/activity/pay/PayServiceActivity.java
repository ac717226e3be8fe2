/*
 * Shows a payment screen for the order passed in the launching Intent, lets the user pick a
 * payment channel, and hands the order to the payment module. initData reads the PayInfo and
 * related extras, labels the service by its numeric service type and requests the channel list.
 * channelCallback turns the response into PayChannel rows for PayChannelAdapter. The pay button is
 * guarded by the paying flag; startPay checks the selected channel id, and requestPayment builds a
 * PayRequest and sends it through PayLauncher or PayManager. A success reported through the
 * PayCallback or as a PaySuccessfulEvent leads to navigateAfterPay, which picks the next screen by
 * service type.
 */
package com.hk515.patient.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.b.request.BaseRequest;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.im.base.Conversation;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.visit.doctor.service.StartServiceOnceActivity;
import com.hk515.patient.common.baseModule.payment.PayCallback;
import com.hk515.patient.common.baseModule.payment.PayLauncher;
import com.hk515.patient.common.baseModule.payment.PayManager;
import com.hk515.patient.common.baseModule.payment.PayRequest;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.PayChannel;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.event.PaySuccessfulEvent;
import com.hk515.patient.entity.event.RegistrationOrderPayedEvent;
import com.hk515.patient.entity.event.ServiceTradeEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayServiceActivity extends BaseActivity {
    /**
     * Bundle key used to read the PayInfo from the incoming extras and to write it again into the
     * extras for PaySuccessResultActivity. It is a public, non-final static, so every user of the
     * class reads the same current value.
     */
    public static String payInfoKey = "PAY_INFO";
    /**
     * Created lazily in redirectToResult, only on the way to the result page. onDestroy removes
     * its pending callbacks so that a delayed jump does not fire after the screen is gone.
     */
    private Handler handler;
    private PayInfo payInfo;
    /**
     * Re-entry guard for the pay button. It is set before startPay and cleared when startPay
     * rejects the channel or when the request callback in requestPayment reports success or error.
     */
    private boolean paying;
    private TitleBar titleBar;
    /**
     * Copied from payInfo in initData and stays 0 when no PayInfo was passed. It drives the label,
     * the channel query parameters and the fields of the payment request.
     */
    private int serviceType;
    /**
     * Set in startPay from the selected channel. requestPayment takes its own channelId parameter,
     * which shadows this field inside that method.
     */
    private int channelId;
    private DoctorInfo doctorInfo;
    private UserInfo userInfo;
    private String patientName;
    private String hospitalName;
    private PayChannel selectedChannel;
    private TextView serviceTypeText;
    private TextView priceText;
    private MyListView channelListView;
    private LinearLayout promptLayout;
    private TextView promptText;
    private Button payButton;
    private PayChannelAdapter channelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy, and it is what lets
        // onEventMainThread receive PaySuccessfulEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.fj);
        titleBar = (TitleBar) findViewById(R.id.ck);
        serviceTypeText = (TextView) findViewById(R.id.di);
        priceText = (TextView) findViewById(R.id.a1p);
        channelListView = (MyListView) findViewById(R.id.a76);
        channelListView.setIsInScrollView(true);
        promptLayout = (LinearLayout) findViewById(R.id.a77);
        promptText = (TextView) findViewById(R.id.v4);
        payButton = (Button) findViewById(R.id.ij);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while a payment is under way is ignored. Because paying is set
                // before startPay, even a fast double tap launches only one request.
                if (paying)
                    return;
                paying = true;
                startPay();
            }
        });
    }

    @Override
    public void initData() {
        // The logged-in user is read once here; requestPayment later puts its user id into the
        // request, so a user must be logged in by the time the button is tapped.
        userInfo = LoginManager.getInstance().getUserInfo();
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is filled in and payInfo stays null, so loadPayChannels only
        // shows a toast.
        if (bundle != null) {
            payInfo = (PayInfo) bundle.getSerializable(payInfoKey);
            hospitalName = bundle.getString("hospitalName");
            patientName = bundle.getString("name");
            doctorInfo = (DoctorInfo) bundle.getSerializable("DoctorObj");
            // The title depends on the insurance flag: an insurance PayInfo gets the
            // insurance-payment title, and any other case, including a missing PayInfo, gets the
            // plain payment title.
            titleBar.setTextTitle(payInfo != null && payInfo.isInsurancePay() ? "医保支付" : "支付");
            if (payInfo != null) {
                serviceType = payInfo.getServiceType();
                // The price is shown with a leading yuan sign and formatted by
                // AppUtil.formatDecimal.
                priceText.setText("￥" + AppUtil.formatDecimal(payInfo.getPrice()));
                // Types 1 and 2 show the doctor name with a monthly-package or single-consult
                // suffix, and 3 to 5 show fixed labels for registration, outpatient fees and
                // inpatient deposit. Types 6 and 8 use the product name, and any other value, for
                // example 7, asks the user to choose a payment method.
                switch (serviceType) {
                    case 1:
                        serviceTypeText.setText(payInfo.getDoctorName() + "医生-包月服务");
                        break;
                    case 2:
                        serviceTypeText.setText(payInfo.getDoctorName() + "医生-单次咨询");
                        break;
                    case 3:
                        serviceTypeText.setText("预约挂号");
                        break;
                    case 4:
                        serviceTypeText.setText("门诊缴费");
                        break;
                    case 5:
                        serviceTypeText.setText("住院押金");
                        break;
                    case 6:
                        serviceTypeText.setText(payInfo.getProductName());
                        break;
                    case 8:
                        serviceTypeText.setText(payInfo.getProductName());
                        break;
                    default:
                        serviceTypeText.setText("请选择支付方式");
                        break;
                }
            }
        }
        // This is called even when extras were missing, because loadPayChannels checks payInfo
        // itself.
        loadPayChannels();
    }

    /**
     * 拉取支付渠道信息
     */
    private void loadPayChannels() {
        if (payInfo != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("businessType", serviceType);
            // The hospital id is sent only for types other than 1, 2, 6 and 8. For example, a
            // registration (3) includes it and a single consult (2) does not.
            if (serviceType != 1
                    && serviceType != 2
                    && serviceType != 6
                    && serviceType != 8) {
                params.put("hospitalId", payInfo.getHospitalId());
            }
            if (serviceType == 6)
                params.put("orderSubType", payInfo.getOrderSubType());
            params.put("orderId", payInfo.getAppointmentOrderId());
            // Outpatient fees (4) also carry an insurance type string: "2" when the PayInfo is
            // marked insurance and "1" otherwise.
            if (serviceType == 4)
                params.put("insuranceType", payInfo.isInsurancePay() ? "2" : "1");
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setActivity(this);
            requestConfig.setParams(params);
            requestConfig.setView(getWindow().getDecorView());
            requestConfig.setCallback(channelCallback);
            HttpManager.getInstance(this).listPayConfigDetail(requestConfig);
        } else
            ToastUtils.show("获取支付渠道信息参数为空。");
    }

    /**
     * 获取支付渠道异步处理
     */
    private JsonCallback channelCallback = new JsonCallback() {
        // Responses are handled only in onSuccessWithData; onSuccess and onError leave the screen
        // unchanged, with no list and no adapter.
        @Override
        public void onSuccess(JSONObject response, String msg) {}

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
            List<PayChannel> payChannels = null;
            if (response != null) {
                promptText.setText(response.optString("prompt"));
                // The prompt box is hidden when the response has no prompt or an empty one, and
                // shown otherwise.
                promptLayout.setVisibility(StringUtils.isEmpty(response.optString("prompt")) ? View.GONE : View.VISIBLE);
                JSONArray payArray = response.optJSONArray("payConfigList");
                // Each entry of payConfigList becomes a PayChannel. Its platform field becomes the
                // channel id that startPay later switches on.
                if (payArray != null && payArray.length() > 0) {
                    payChannels = new ArrayList<>();
                    for (int i = 0; i < payArray.length(); i++) {
                        JSONObject object = payArray.optJSONObject(i);
                        PayChannel channel = new PayChannel();
                        channel.setChannelId(object.optInt("platform"));
                        channel.setChannelName(object.optString("payName"));
                        channel.setChannelIcon(object.optString("payIconUrl"));
                        channel.setChannelSubTitle(object.optString("payDescribe"));
                        channel.setSpecialOffer(object.optString("coupon"));
                        payChannels.add(channel);
                    }
                }
            }
            // A missing or empty list shows the no-data view and leaves channelAdapter null, which
            // makes the pay button do nothing.
            if (payChannels != null && payChannels.size() > 0) {
                channelAdapter = new PayChannelAdapter(payChannels);
                channelListView.setAdapter(channelAdapter);
                channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Tapping the row that is already selected skips the redraw. Tapping a new
                        // row moves the single selection and redraws every row, so only one radio
                        // button stays checked.
                        if (channelAdapter.getSelectedPosition() != i) {
                            channelAdapter.setSelectedPosition(i);
                            channelAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                StatusViewUtils.showNoDataView(PayServiceActivity.this);
            }
        }

        @Override
        public void onError(String error) {}
    };

    /**
     * 启动支付
     */
    private void startPay() {
        // If no channel list has loaded yet, the guard is cleared so the button works again once
        // channels arrive.
        if (channelAdapter == null) {
            paying = false;
            return;
        }
        // If the user has not tapped the list, the adapter's default selection of position 0 is
        // used, so the first channel is paid through.
        selectedChannel = channelAdapter.getSelectedChannel();
        channelId = selectedChannel.getChannelId();
        // Only channel ids 2, 4 and 6 go on to requestPayment. Id 1 and any unknown id clear the
        // guard and show a not-supported toast. Id 6 also requires the WeChat app to be installed
        // before the request is sent.
        switch (channelId) {
            case 1:
                paying = false;
                ToastUtils.show("该业务暂不支持" + "银联支付");
                break;
            case 2:
                requestPayment(userInfo, 2, serviceType);
                break;
            case 4:
                requestPayment(userInfo, 4, serviceType);
                break;
            case 6:
                if (!PayManager.getInstance(this).isWechatAvailable(this)) {
                    ToastUtils.show("您还没有安装微信，请安装后再支付或选择其他支付方式");
                    paying = false;
                    return;
                }
                requestPayment(userInfo, 6, serviceType);
                break;
            default:
                paying = false;
                ToastUtils.show("该业务暂不支持" + selectedChannel.getChannelName());
                break;
        }
    }

    /**
     * 支付成功处理
     */
    private void handlePaySuccess() {
        // Both success routes, the PayCallback and the PaySuccessfulEvent, lead here, so each
        // route triggers the same navigation.
        navigateAfterPay();
    }

    /**
     * 支付成功后去向
     */
    private void navigateAfterPay() {
        // This relies on payInfo being set. Type 1 opens the doctor chat and type 2 opens the
        // start-service screen, neither finishing this activity. Type 3 posts
        // RegistrationOrderPayedEvent with the order id before the result page, 4 and 5 go
        // straight to the result page, and every other type returns RESULT_OK to the caller and
        // closes.
        switch (payInfo.getServiceType()) {
            case 1:// 包月服务
                openDoctorChat();
                break;
            case 2:// 单次咨询
                openStartService();
                break;
            case 3:// 预约挂号
                EventBus.getDefault().post(new RegistrationOrderPayedEvent(payInfo.getAppointmentOrderId()));
                redirectToResult();
                break;
            case 4:// 门诊缴费
            case 5:// 住院押金
                redirectToResult();
                break;
            case 6:
                setResult(RESULT_OK);
                finish();
                break;
            case 8:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * 支付成功
     */
    public void onEventMainThread(PaySuccessfulEvent event) {
        handlePaySuccess();
    }

    private void redirectToResult() {
        if (payInfo != null) {
            if (handler == null)
                handler = new WeakActivityHandler(this);
            // 部分设备延迟跳转结果页
            if (DeviceUtil.isFlymeOs() && ("22".equals(DeviceUtil.getSdkVersion()) || "23".equals(DeviceUtil.getSdkVersion()))) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openPaySuccessResult();
                    }
                }, 1000);
            } else {
                openPaySuccessResult();
            }
        } else
            ToastUtils.show("订单信息有误");
    }

    private void openPaySuccessResult() {
        // The Intent that starts the result page is also given to setResult, so the caller gets
        // RESULT_OK with the same extras before this screen finishes. The hospital name, patient
        // name and PayInfo are passed on under the same keys initData read them from.
        Intent intent = new Intent(this, PaySuccessResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("name", patientName);
        setResult(RESULT_OK, intent);
        bundle.putSerializable(payInfoKey, payInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void openDoctorChat() {
        // A ServiceTradeEvent is posted before the chat opens. The Conversation is built from the
        // logged-in user id and the DoctorObj extra, so doctorInfo must have been passed for a
        // monthly package.
        EventBus.getDefault().post(new ServiceTradeEvent(2, 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", new Conversation(LoginManager.getInstance().getUserInfo().getUserID(), doctorInfo.getDoctorId(), doctorInfo.getChatId(), doctorInfo.getDoctorName(), "", 0, "", "", 0, 1, 1, ""));
        bundle.putBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true);
        ActivityNavigator.startWithBundle(this, DoctorChatActivity.class, bundle);
    }

    private void openStartService() {
        // This path also posts a ServiceTradeEvent, then forwards the same DoctorObj extra to the
        // start-service screen under its original key.
        EventBus.getDefault().post(new ServiceTradeEvent(1, 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("DoctorObj", doctorInfo);
        ActivityNavigator.startWithBundle(this, StartServiceOnceActivity.class, bundle);
    }

    private void requestPayment(UserInfo user, int channelId, int orderType) {
        // This callback covers only the request phase: each of its three outcomes clears the
        // paying guard. The payment outcome itself comes back through payCallback below.
        final JsonCallback callback = new JsonCallback() {

            @Override
            public void onSuccess(JSONObject obj, String message) {
                paying = false;
            }

            @Override
            public void onError(String errorMsg) {
                paying = false;
            }

            @Override
            public void onSuccessWithData(JSONObject objMain, JSONObject objData, String message) {
                paying = false;
            }
        };
        // 支付回调部分
        PayCallback payCallback = new PayCallback() {

            @Override
            public void onSuccess(BaseRequest request, String description) {
                ToastUtils.show("支付成功");
                handlePaySuccess();
            }

            @Override
            public void onProcessing(BaseRequest request, String description) {
                // An undetermined result opens PayUnknowActivity rather than treating the order as
                // paid or failed.
                ActivityNavigator.start(PayServiceActivity.this, PayUnknowActivity.class);
            }

            @Override
            public void onFail(BaseRequest request, String description) {
                // Failure and cancellation only show a toast and leave this screen open.
                ToastUtils.show("支付失败");
            }

            @Override
            public void onCancel(BaseRequest request, String description) {
                ToastUtils.show("您的订单还未支付哦");
            }
        };
        // 支付请求部分
        PayRequest request = new PayRequest();
        // The business type sent differs from the screen's service type. For example, service type
        // 5 sends 7 with order, card, hospital, patient and price, and 3 sends 1, adding the
        // patient id only for channel 2. Types 1 and 2 send 4 and 5 with just the doctor id, so
        // they need doctorInfo.
        switch (orderType) {
            case 5:
                request.setBusinessType(7);
                request.setOrderId(payInfo.getAppointmentOrderId());
                request.setCardId(payInfo.getCardId());
                request.setHospitalId(payInfo.getHospitalId());
                request.setPatientId(payInfo.getPatientID());
                request.setPrice((float) payInfo.getPrice());
                break;
            case 3:
                request.setBusinessType(1);
                request.setOrderId(payInfo.getAppointmentOrderId());
                if (channelId == 2)
                    request.setPatientId(payInfo.getPatientID());
                break;
            case 4:
                request.setBusinessType(2);
                request.setOrderId(payInfo.getAppointmentOrderId());
                request.setCardId(payInfo.getCardId());
                request.setHospitalId(payInfo.getHospitalId());
                request.setPatientId(payInfo.getPatientID());
                break;
            case 6:
                request.setBusinessType(6);
                request.setOrderId(payInfo.getAppointmentOrderId());
                request.setOrderSubType(payInfo.getOrderSubType());
                break;
            case 8:
                request.setBusinessType(8);
                request.setOrderId(payInfo.getAppointmentOrderId());
                break;
            case 1:
                request.setBusinessType(4);
                request.setDoctorId(doctorInfo.getDoctorId());
                break;
            case 2:
                request.setBusinessType(5);
                request.setDoctorId(doctorInfo.getDoctorId());
                break;
            default:
                // Any other type passes its own number through as the business type, together with
                // every order field, including price and sub-type.
                request.setBusinessType(orderType);
                request.setOrderId(payInfo.getAppointmentOrderId());
                request.setCardId(payInfo.getCardId());
                request.setHospitalId(payInfo.getHospitalId());
                request.setPatientId(payInfo.getPatientID());
                request.setPrice((float) payInfo.getPrice());
                request.setOrderSubType(payInfo.getOrderSubType());
                break;
        }
        // 按支付渠道设置支付平台
        if (channelId == 2)
            request.setPayPlatform(3);
        else if (channelId == 4)
            request.setPayPlatform(1);
        else if (channelId == 6)
            request.setPayPlatform(2);
        else if (channelId == 1)
            request.setPayPlatform(4);
        // setInsurance forwards the same flag that chose the title and the insurance type
        // parameter, so the query and the payment agree on it.
        request.setUserId(user.getUserID()).setPayCallback(payCallback).setInsurance(payInfo.isInsurancePay()).setActivity(this);

        // Channel 2 goes through PayLauncher with false as the last argument, and the other
        // channels go through PayManager.startPay. Both receive the same request callback that
        // clears the guard.
        if (channelId == 2)
            PayLauncher.launchPayFlow(this, request, callback, false);
        else
            PayManager.getInstance(this).startPay(request, callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed result-page jumps are dropped before unregistering, so no navigation
        // runs for a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static nested Handler that holds the activity only through a WeakReference, so a delayed
     * post does not keep a destroyed activity reachable.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<PayServiceActivity> activityRef;

        public WeakActivityHandler(PayServiceActivity activity) {
            activityRef = new WeakReference<PayServiceActivity>(activity);
        }
    }

    private class PayChannelAdapter extends BaseAdapter {
        /**
         * Defaults to 0, so the first channel counts as chosen until the user taps another row.
         * startPay reads it through getSelectedChannel.
         */
        private int selectedPosition;
        private List<PayChannel> channels;

        public PayChannelAdapter(List<PayChannel> channels) {
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int i) {
            return getChannel(i);
        }

        public PayChannel getChannel(int i) {
            return channels.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled. A new row inflates the layout and caches its child views in a
            // ChannelViewHolder tag, while a recycled row reads that tag back. Every field is then
            // reset for position i, so no data from the previous row remains.
            ChannelViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(PayServiceActivity.this).inflate(R.layout.gi, null);
                holder = new ChannelViewHolder();
                holder.icon = (SimpleDraweeView) view.findViewById(R.id.a_z);
                holder.nameText = (TextView) view.findViewById(R.id.aa0);
                holder.subtitleText = (TextView) view.findViewById(R.id.aa2);
                holder.offerText = (TextView) view.findViewById(R.id.aa1);
                holder.radioButton = (RadioButton) view.findViewById(R.id.aa3);
                view.setTag(holder);
            } else
                holder = (ChannelViewHolder) view.getTag();
            PayChannel channel = getChannel(i);
            // The placeholder is set on each bind, so a local drawable shows until the icon from
            // the channel's URL has loaded.
            holder.icon.getHierarchy().setPlaceholderImage(R.drawable.qt);
            holder.icon.setImageURI(Uri.parse(channel.getChannelIcon()));
            holder.nameText.setText(channel.getChannelName());
            holder.subtitleText.setText(channel.getChannelSubTitle());
            holder.offerText.setText(channel.getSpecialOffer());
            // The offer line is hidden when the channel has no coupon text, so rows without an
            // offer take less height.
            holder.offerText.setVisibility(StringUtils.isEmpty(channel.getSpecialOffer()) ? View.GONE : View.VISIBLE);
            // Only the row at selectedPosition is checked. Setting both states explicitly clears a
            // checked mark left on a recycled view.
            if (selectedPosition == i)
                holder.radioButton.setChecked(true);
            else
                holder.radioButton.setChecked(false);
            return view;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public PayChannel getSelectedChannel() {
            return channels.get(selectedPosition);
        }

        class ChannelViewHolder {
            SimpleDraweeView icon;
            TextView nameText;
            TextView subtitleText;
            TextView offerText;
            RadioButton radioButton;
        }
    }
}
