/*
 * Shows a payment screen for one order passed in the launching Intent, loads the payment channels
 * the server allows for that order, and hands the chosen channel to a payment backend. initView
 * wires the views and the pay button, and initData, which writes into those views, reads the
 * PayInfo and DoctorInfo extras, fills title and price, then requests the channel list, whose
 * callback builds ChannelAdapter. A pay click runs paySelectedChannel and then requestPay, which
 * fills a PayRequest from serviceType and channelId. Success, reported through the
 * PayResultListener or a PaySuccessfulEvent on the EventBus, runs afterPaySuccess and then
 * finishAfterPay, which routes by serviceType. The paying flag, shared by the click handler and
 * the request callbacks, blocks a second payment while one is in flight.
 */
package com.hk515.patient.visit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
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
import com.hk515.pay.model.PayResult;
import com.hk515.patient.R;
import com.hk515.patient.advice.StartServiceOnceActivity;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.pay.PayDispatcher;
import com.hk515.patient.pay.PayGateway;
import com.hk515.patient.pay.PayRequest;
import com.hk515.patient.pay.PayResultListener;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.PayChannel;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.event.PaySuccessfulEvent;
import com.hk515.patient.entity.event.RegistrationOrderPayedEvent;
import com.hk515.patient.entity.event.ServiceTradeEvent;
import com.hk515.patient.im.Conversation;
import com.hk515.patient.message.DoctorChatActivity;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.visit.outpatient_payment.OutpatientPaymentActivity;
import com.hk515.patient.visit.outpatient_payment.PaymentRecordActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayServiceActivity extends BaseActivity {
    /**
     * Extras key under which the caller stores the Serializable PayInfo; initData reads it back
     * with the same key.
     */
    public static String payInfoKey = "PAY_INFO";

    private TitleBar titleBar;
    private MyListView channelList;
    private LinearLayout promptLayout;
    private TextView priceView;
    private TextView promptView;
    private TextView serviceTitle;
    private Button payButton;
    private ChannelAdapter channelAdapter;

    private UserInfo userInfo;
    private PayInfo payInfo;
    private DoctorInfo doctorInfo;
    /**
     * Copied from payInfo in initData; it picks the title text, the channel-request parameters,
     * the PayRequest business type and the route taken after a successful payment.
     */
    private int serviceType;// 服务订单类型
    private int channelId;// 渠道id
    private PayChannel selectedChannel;// 选中的支付渠道
    /**
     * Set on a pay click and cleared when paySelectedChannel refuses the channel or when
     * requestPay's request callback reports back; while it is true, further clicks do nothing.
     */
    private boolean paying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive PaySuccessfulEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.fc);
        titleBar = (TitleBar) findViewById(R.id.ck);
        serviceTitle = (TextView) findViewById(R.id.di);// 交易名称
        priceView = (TextView) findViewById(R.id.a1p);// 价格
        channelList = (MyListView) findViewById(R.id.a4r);// 支付渠道列表
        channelList.setIsInScrollView(true);
        promptLayout = (LinearLayout) findViewById(R.id.a4s);
        promptView = (TextView) findViewById(R.id.v4);
        payButton = (Button) findViewById(R.id.ij);// 支付按钮
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before paySelectedChannel, so a second tap that lands before any
                // callback clears it starts nothing.
                if (!paying) {
                    paying = true;
                    paySelectedChannel();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Read once here; requestPay later takes the user id from this object.
        userInfo = UserManager.getInstance().getUserInfo();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            payInfo = (PayInfo) bundle.getSerializable(payInfoKey);
            doctorInfo = (DoctorInfo) bundle.getSerializable("DoctorObj");
            // With a null payInfo the plain, non-insurance title is used.
            titleBar.setTextTitle(payInfo != null && payInfo.isInsurancePay() ? "\u533b\u4fdd\u652f\u4ed8" : "\u652f\u4ed8");
            if (payInfo != null) {
                serviceType = payInfo.getServiceType();
                // The price text is a fixed prefix followed by CacheKeyUtils.formatPrice of the
                // order price.
                priceView.setText("\uffe5" + CacheKeyUtils.formatPrice(payInfo.getPrice()));
                // Types 1 and 2 prepend the doctor name, type 6 shows the product name, types 3 to
                // 5 use fixed text; any other value leaves serviceTitle as the layout set it.
                switch (serviceType) {
                    case 1:// 包月服务
                        serviceTitle.setText(payInfo.getDoctorName() + "\u533b\u751f-\u5305\u6708\u670d\u52a1");
                        break;
                    case 2:// 单次咨询
                        serviceTitle.setText(payInfo.getDoctorName() + "\u533b\u751f-\u5355\u6b21\u54a8\u8be2");
                        break;
                    case 3:// 预约挂号
                        serviceTitle.setText("\u9884\u7ea6\u6302\u53f7");
                        break;
                    case 4:// 门诊缴费
                        serviceTitle.setText("\u95e8\u8bca\u7f34\u8d39");
                        break;
                    case 5:// 住院押金
                        serviceTitle.setText("\u4f4f\u9662\u62bc\u91d1");
                        break;
                    case 6:// 商品
                        serviceTitle.setText(payInfo.getProductName());
                        break;
                }
            }
        }
        // Runs even when the extras are missing; loadPayChannels then only shows a toast because
        // payInfo is null.
        loadPayChannels();
    }

    /**
     * Handles the channel-list reply by turning each payConfigList entry into a PayChannel. The
     * adapter and click listener are installed only when at least one channel was built; otherwise
     * an empty state is shown. Failure and error are ignored, so channelAdapter stays null and
     * later pay clicks just clear the paying flag.
     */
    private ResponseCallback payCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject data, JSONObject result, String msg) {
            List<PayChannel> channels = null;
            if (data != null) {
                promptView.setText(data.optString("prompt"));
                // optString yields an empty string for a missing key, so an absent or empty prompt
                // hides the whole prompt panel.
                promptLayout.setVisibility(StringUtils.isEmpty(data.optString("prompt")) ? View.GONE : View.VISIBLE);
                JSONArray payConfigList = data.optJSONArray("payConfigList");
                if (payConfigList != null && payConfigList.length() > 0) {
                    channels = new ArrayList<PayChannel>();
                    for (int index = 0; index < payConfigList.length(); index++) {
                        JSONObject item = payConfigList.optJSONObject(index);
                        PayChannel channel = new PayChannel();
                        // The server's platform value becomes the channel id that
                        // paySelectedChannel switches on (1, 2, 4 or 6).
                        channel.setChannelId(item.optInt("platform"));
                        channel.setChannelName(item.optString("payName"));
                        channel.setChannelIcon(item.optString("payIconUrl"));
                        channel.setChannelSubTitle(item.optString("payDescribe"));
                        channel.setSpecialOffer(item.optString("coupon"));
                        channels.add(channel);
                    }
                }
            }

            if (channels != null && channels.size() > 0) {
                channelAdapter = new ChannelAdapter(channels);
                channelList.setAdapter(channelAdapter);
                channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter starts with position 0 selected, so the first channel is
                        // preselected; tapping the already selected row causes no redraw.
                        if (channelAdapter.getSelectedPosition() != position) {
                            channelAdapter.setSelectedPosition(position);
                            channelAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                DialogUtils.showEmpty(PayServiceActivity.this);
            }
        }

        @Override
        public void onFailure(JSONObject result, String msg) {
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * 获取可支付渠道列表
     */
    private void loadPayChannels() {
        // Parameters: businessType is serviceType and orderId is always sent; hospitalId is added
        // for types 3, 4 and 5, orderSubType for type 6, and insuranceType only for type 4.
        // Example: an insured outpatient payment sends businessType 4, hospitalId, orderId and
        // insuranceType "2".
        if (payInfo != null) {
            HashMap<String, Object> keyValues = new HashMap<String, Object>();
            keyValues.put("businessType", serviceType);
            if (serviceType == 3 || serviceType == 4 || serviceType == 5) {
                keyValues.put("hospitalId", payInfo.getHospitalId());
            } else if (serviceType == 6) {
                keyValues.put("orderSubType", payInfo.getOrderSubType());
            }
            keyValues.put("orderId", payInfo.getAppointmentOrderId());
            if (serviceType == 4) {// 门诊缴费
                keyValues.put("insuranceType", payInfo.isInsurancePay() ? "2" : "1");// 1缴费单，2医保缴费
            }

            RequestBuilder request = new RequestBuilder();
            request.setContext(this);
            request.setParams(keyValues);
            // The window's decor view is handed over as the view used while the request is
            // loading.
            request.setLoadingView(getWindow().getDecorView());
            request.setCallback(payCallback);
            RequestManager.getInstance(PayServiceActivity.this).requestPayChannels(request);
        } else {
            ToastUtils.show("\u83b7\u53d6\u652f\u4ed8\u6e20\u9053\u4fe1\u606f\u53c2\u6570\u4e3a\u7a7a\u3002");
        }
    }

    /**
     * 支付点击逻辑
     */
    private void paySelectedChannel() {
        // With no channel list loaded there is nothing to pay with, so the flag is released and
        // the button works again later.
        if (channelAdapter == null) {
            paying = false;
            return;
        }
        // getSelectedChannel indexes by selectedPosition, which starts at 0, so the first row is
        // used unless the user picked another.
        selectedChannel = channelAdapter.getSelectedChannel();
        channelId = selectedChannel.getChannelId();
        // Channel 1 and any unlisted channel are refused with a toast and clear paying; channels 2
        // and 4 go straight to requestPay; channel 6 first checks through PayGateway that WeChat
        // is installed.
        switch (channelId) {
            case 1:// 银联
                paying = false;
                ToastUtils.show("\u8be5\u4e1a\u52a1\u6682\u4e0d\u652f\u6301\u94f6\u8054\u652f\u4ed8");
                break;
            case 2:
                requestPay(userInfo, 2, serviceType);
                break;
            case 6:// 微信
                if (PayGateway.getInstance((Context) this).isWeChatInstalled(PayServiceActivity.this)) {
                    requestPay(userInfo, 6, serviceType);
                } else {
                    ToastUtils.show("\u60a8\u8fd8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u5b89\u88c5\u540e\u518d\u652f\u4ed8\u6216\u9009\u62e9\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f");
                    paying = false;
                }
                break;
            case 4:
                requestPay(userInfo, 4, serviceType);
                break;
            default:// 其它支付方式不支持
                paying = false;
                ToastUtils.show("\u8be5\u4e1a\u52a1\u6682\u4e0d\u652f\u6301" + selectedChannel.getChannelName());
                break;
        }
    }

    private void afterPaySuccess() {
        // Only an appointment registration (type 3) whose PayInfo supports taking a number fetches
        // a queue number first; every other case routes at once.
        if (payInfo.isSupportTakeNumber() && serviceType == 3) {
            takeQueueNumber();
        } else {
            finishAfterPay();
        }
    }

    /**
     * 支持取排队号的预约挂号
     */
    private void takeQueueNumber() {
        // Sends appointmentOrderId to the line-number request. A non-empty lineNo is shown in a
        // message dialog and routing waits for its confirm button; a null result, an empty lineNo,
        // a failure or an error route immediately, so each shown outcome ends in finishAfterPay.
        HashMap<String, Object> keyValues = new HashMap<String, Object>();
        keyValues.put("appointmentOrderId", this.payInfo.getAppointmentOrderId());
        ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result0, JSONObject result, String msg) {
                if (result0 != null) {
                    String lineNo = result0.optString("lineNo");
                    if (StringUtils.isEmpty(lineNo)) {
                        finishAfterPay();
                    } else {
                        DialogUtils2.showMessageDialog(PayServiceActivity.this, lineNo, "\u77e5\u9053\u4e86", new DialogUtils2.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finishAfterPay();
                            }
                        }, false);
                    }
                } else {
                    finishAfterPay();
                }
            }

            @Override
            public void onFailure(JSONObject result0, String msg) {
                finishAfterPay();
            }

            @Override
            public void onError(String msg) {
                finishAfterPay();
            }
        };

        RequestBuilder builder = new RequestBuilder().setContext(this).setParams(keyValues).setCallback(cb);
        RequestManager.getInstance(this).requestLineNumber(builder);
    }

    private void finishAfterPay() {
        // Type 1 opens the doctor chat, type 2 opens StartServiceOnceActivity, type 3 posts
        // RegistrationOrderPayedEvent with the order id and finishes with RESULT_OK, type 4 opens
        // PaymentRecordActivity without finishing this screen, types 5 and 6 finish with
        // RESULT_OK; any other value does nothing.
        switch (serviceType) {
            case 1:// 包月服务
                openDoctorChat();
                break;
            case 2:// 单次咨询
                startServiceOnce();
                break;
            case 3:// 预约挂号
                EventBus.getDefault().post(new RegistrationOrderPayedEvent(payInfo.getAppointmentOrderId()));
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 4:// 门诊缴费
                // Both static flags are set to true before the payment record screen is opened.
                OutpatientPaymentActivity.needsRefresh = true;
                PaymentRecordActivity.shouldRefresh = true;
                IntentUtils.startActivity(PayServiceActivity.this, PaymentRecordActivity.class);
                break;
            case 5:// 住院押金
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 6:// 商品订单
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    // 支付成功后
    public void onEventMainThread(PaySuccessfulEvent pse) {
        // Runs the same path as the listener's onSuccess, so success can arrive through either
        // source.
        afterPaySuccess();
    }

    // 跳转到患者与医生聊天界面
    private void openDoctorChat() {
        // Posts a ServiceTradeEvent before opening the chat; the single-consultation path posts
        // one with different arguments.
        EventBus.getDefault().post(new ServiceTradeEvent(2, 1));
        Bundle bundles = new Bundle();
        // Built from the current user id and doctorInfo, which comes only from the "DoctorObj"
        // extra, so type 1 orders need that extra.
        Conversation con = new Conversation(UserManager.getInstance().getUserInfo().getUserID(), doctorInfo.getDoctorId(), doctorInfo.getChatId(), doctorInfo.getDoctorName(), "", 0, "", "", 0, 1, 1, "");
        bundles.putSerializable("EXTRA_DATA", con);
        bundles.putBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true); // 标记intent的来源
        IntentUtils.startActivityWithBundle(this, DoctorChatActivity.class, bundles);
    }

    // 单次咨询跳转到开始服务界面
    private void startServiceOnce() {
        EventBus.getDefault().post(new ServiceTradeEvent(1, 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("DoctorObj", doctorInfo);
        IntentUtils.startActivityWithBundle(this, StartServiceOnceActivity.class, bundle);
    }

    /**
     * @param userInfo    发起支付用户信息
     * @param channelId   渠道id
     * @param serviceType 服务订单类型
     */
    private void requestPay(UserInfo userInfo, final int channelId, int serviceType) {

        // This local callback hides the field of the same name; it only clears paying when the
        // payment request reports back, whatever the result, while the payment outcome itself
        // arrives through the listener below.
        ResponseCallback payCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result0, JSONObject result, String msg) {
                paying = false;
            }

            @Override
            public void onFailure(JSONObject result0, String msg) {
                paying = false;
            }

            @Override
            public void onError(String msg) {
                paying = false;
            }
        };

        // Only onSuccess moves on to afterPaySuccess; failure, unpaid and confirming just show a
        // toast and keep the user on this screen.
        PayResultListener listener = new PayResultListener() {
            @Override
            public void onSuccess(PayResult payResult, String extCallbackData) { // 支付成功
                ToastUtils.show("\u652f\u4ed8\u6210\u529f");
                afterPaySuccess();
            }

            @Override
            public void onFailure(PayResult payResult, String extCallbackData) { // 支付失败
                ToastUtils.show("\u652f\u4ed8\u5931\u8d25");
            }

            @Override
            public void onUnpaid(PayResult payResult, String extCallbackData) { // 未支付
                ToastUtils.show("\u60a8\u7684\u8ba2\u5355\u8fd8\u672a\u652f\u4ed8\u54e6");
            }

            @Override
            public void onConfirming(PayResult payResult, String extCallbackData) { // 支付结果确认中
                ToastUtils.show("\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d");
            }
        };

        PayRequest pr = new PayRequest();
        // Maps serviceType to the PayRequest business type: 1 to 4, 2 to 5, 3 to 1, 4 to 2, 5 to
        // 7, 6 to 6. Types 1 and 2 need doctorInfo; types 3 to 6 send the order id; 4 and 5 add
        // card, hospital and patient; type 3 sends the patient only on channel 2.
        switch (serviceType) {
            case 1:// 包月服务
                pr.setBusinessType(4);
                pr.setDoctorId(doctorInfo.getDoctorId());
                break;
            case 2:// 单次咨询
                pr.setBusinessType(5);
                pr.setDoctorId(doctorInfo.getDoctorId());
                break;
            case 3:// 预约挂号
                pr.setBusinessType(1);
                pr.setOrderId(payInfo.getAppointmentOrderId());
                if (channelId == 2) {
                    pr.setPatientId(payInfo.getPatientID());
                }
                break;
            case 4:// 门诊缴费
                pr.setBusinessType(2);
                pr.setOrderId(payInfo.getAppointmentOrderId());
                pr.setCardId(payInfo.getCardId());
                pr.setHospitalId(payInfo.getHospitalId());
                pr.setPatientId(payInfo.getPatientID());
                break;
            case 5:// 住院押金
                pr.setBusinessType(7);
                pr.setOrderId(payInfo.getAppointmentOrderId());
                pr.setCardId(payInfo.getCardId());
                pr.setHospitalId(payInfo.getHospitalId());
                pr.setPatientId(payInfo.getPatientID());
                // Only the deposit request carries an amount, narrowed to float from the PayInfo
                // price.
                pr.setAmount((float) payInfo.getPrice());
                break;
            case 6:// 商品订单
                pr.setBusinessType(6);
                pr.setOrderId(payInfo.getAppointmentOrderId());
                pr.setOrderSubType(payInfo.getOrderSubType());
                break;
        }

        // Channel id to platform code: 2 to 3, 4 to 1, 6 to 2, 1 to 4. Example: a WeChat choice
        // (channel 6) sends platform 2. Any other id leaves the platform unset.
        if (channelId == 2) {
            pr.setPlatform(3);
        } else if (channelId == 4) {
            pr.setPlatform(1);
        } else if (channelId == 6) {
            pr.setPlatform(2);
        } else if (channelId == 1) {
            pr.setPlatform(4);
        }
        // The same listener, insurance flag and this activity are attached for every channel.
        pr.setUserId(userInfo.getUserID()).setListener(listener).setInsurancePay(payInfo.isInsurancePay()).setActivity(PayServiceActivity.this);

        // Channel 2 goes through PayDispatcher with a false flag; all other channels go through
        // the PayGateway instance.
        if (channelId == 2) {
            PayDispatcher.pay(this, pr, payCallback, false);
        } else {
            PayGateway.getInstance((Context) this).pay(pr, payCallback);
        }
    }

    // 支付渠道列表
    private class ChannelAdapter extends BaseAdapter {
        private List<PayChannel> channels;
        /**
         * Index of the checked row; it starts at 0, changes only through setSelectedPosition from
         * the item click listener, and getView and getSelectedChannel both read it.
         */
        private int selectedPosition;

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public ChannelAdapter(List<PayChannel> channelList) {
            this.channels = channelList;
        }

        @Override
        public int getCount() {
            return this.channels.size();
        }

        @Override
        public Object getItem(int position) {
            return getChannel(position);
        }

        public PayChannel getChannel(int position) {
            return this.channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no own ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder holder = null;
            // Inflates and caches the child views in a holder only for a new row; recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(PayServiceActivity.this).inflate(R.layout.fm, null);
                holder = new ChannelViewHolder();
                holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.a5s);
                holder.title = (TextView) convertView.findViewById(R.id.a5t);
                holder.subtitle = (TextView) convertView.findViewById(R.id.a5v);
                holder.specialOffer = (TextView) convertView.findViewById(R.id.a5u);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.a5w);
                convertView.setTag(holder);
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }
            PayChannel channel = getChannel(position);
            holder.icon.getHierarchy().a(R.drawable.q6);
            // The icon is loaded from the string parsed as a Uri; a channel without payIconUrl
            // carries an empty string here.
            holder.icon.setImageURI(Uri.parse(channel.getChannelIcon()));
            holder.title.setText(channel.getChannelName());
            holder.subtitle.setText(channel.getChannelSubTitle());
            holder.specialOffer.setText(channel.getSpecialOffer());
            // The offer line is hidden when the channel has no coupon text.
            holder.specialOffer.setVisibility(StringUtils.isEmpty(channel.getSpecialOffer()) ? View.GONE : View.VISIBLE);
            // Set on every bind because a recycled row would otherwise keep the checked state of
            // the row it last showed.
            if (selectedPosition == position) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            return convertView;
        }

        public PayChannel getSelectedChannel() {
            // Returns the channel at selectedPosition, which paySelectedChannel uses as the one to
            // pay with.
            return this.channels.get(selectedPosition);
        }

        class ChannelViewHolder {
            SimpleDraweeView icon;
            TextView title;
            TextView subtitle;
            TextView specialOffer;
            RadioButton radioButton;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the destroyed activity no longer receives
        // PaySuccessfulEvent.
        EventBus.getDefault().unregister(this);
    }
}
