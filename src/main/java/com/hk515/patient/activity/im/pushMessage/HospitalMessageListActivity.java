/*
 * Shows one hospital's push messages, loaded page by page from the local message store and decoded
 * from each message's JSON remark, above a row of service entry points for that hospital. Setup
 * reads the hospital id, name and city id from the Conversation in the intent, then requests the
 * hospital's services. The reply arrives on messageHandler, which turns service codes 1 and 2 into
 * buttons and leaves other services for a popup list. Picking a service from the popup needs
 * patient card data: it is fetched through the same handler, cached in isCardBound, patientInfos
 * and isCardInfoLoaded, and either opens the service or leads to a bind-card dialog. When binding
 * returns OK, the data is fetched again for the same selectedService.
 */
package com.hk515.patient.activity.im.pushMessage;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.im.base.ChatMessageDao;
import com.hk515.patient.activity.im.base.Conversation;
import com.hk515.patient.activity.im.chat.DoctorChatApi;
import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.treatmentCard.VisitCardManagerActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorListActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.smartHospital.medicineDelivery.MedicineDeliveryWebViewActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientPaymentActivity;
import com.hk515.patient.common.baseModule.h5.H5Consts;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.HospitalMessage;
import com.hk515.patient.entity.HospitalService;
import com.hk515.patient.entity.PatientInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:医院消息列表
 */

public class HospitalMessageListActivity extends BasePushMessageListActivity implements View.OnClickListener {
    /**
     * Made visible by the service reply once any service with a code outside 1, 2 and 8–12
     * arrives; a tap opens the service popup, which is also placed relative to this view.
     */
    private RelativeLayout popupAnchor;     //popup锚点view
    private TextView titleTextView;
    private LinearLayout rootLayout;
    /**
     * Made visible only by the service reply when code 2 is present; a tap opens the doctor list
     * with DOCTOR_LIST_TYPE 2.
     */
    private Button appointmentButton;       //预约挂号按钮
    /**
     * Made visible only by the service reply when code 1 is present; a tap opens the doctor list
     * with DOCTOR_LIST_TYPE 1.
     */
    private Button registerButton;          //普通挂号按钮

    private View popupView;                 //popup数据View
    private PopupWindow popupWindow;        //服务列表popup
    private MyListView popupListView;       //服务列表view
    /**
     * Set from the service reply, then stripped of codes 1, 2 and 8–12. The popup adapter is built
     * over this list the first time the popup opens.
     */
    private ArrayList<HospitalService> hospitalServices;    //医院服务列表
    private static final int MSG_SERVICE_LIST = 101;    //获取医院服务消息
    private static final int MSG_CARD_INFO = 102;       //获取就诊人列表消息
    /**
     * Stored so that both card-data requests, from the popup and after binding, carry the service
     * that should open once the data arrives.
     */
    private HospitalService selectedService;            //选择的服务
    /* 初始化参数 */
    private String hospitalId = "";
    private String hospitalName = "";
    private String cityId = "";
    /**
     * isCardBound and patientInfos cache the last good card-data reply. isCardInfoLoaded tells a
     * popup pick whether it can reuse that cache or must request again.
     */
    private boolean isCardBound = false;        //是否已绑卡
    private boolean isCardInfoLoaded = false;
    private List<PatientInfo> patientInfos = null;  //就诊人列表
    /**
     * Matched in onActivityResult to refetch card data after the card manager returns.
     */
    private static final int REQUEST_BIND_CARD = 103;   //绑卡请求码
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity. For
     * both message kinds, arg1 equal to 1001 counts as success and obj carries the payload.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Used only by the card-data branch. It stays false unless a complete reply was
            // handled, so every other path in that branch ends in the failure toast.
            boolean showSuccess = false;
            switch (msg.what) {
                case MSG_SERVICE_LIST:
                    if (msg.arg1 == 1001) {
                        if (null != msg.obj) {
                            hospitalServices = (ArrayList<HospitalService>) msg.obj;
                            // Matched items are collected and removed after the loop, because
                            // removing from an ArrayList inside its own for-each throws
                            // ConcurrentModificationException.
                            List<HospitalService> removedItems = new ArrayList<HospitalService>();
                            for (HospitalService hospitalService : hospitalServices) {
                                // Example: a reply with codes 1, 4 and 9 shows the register button
                                // and removes 1 and 9. Code 4 stays in the list and makes the
                                // popup anchor visible.
                                switch (hospitalService.getEnumValue()) {
                                    case 1:
                                        registerButton.setVisibility(View.VISIBLE);
                                        removedItems.add(hospitalService);
                                        break;
                                    case 2:
                                        appointmentButton.setVisibility(View.VISIBLE);
                                        removedItems.add(hospitalService);
                                        break;
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                        removedItems.add(hospitalService);
                                        break;
                                    default:
                                        // Any code not listed above stays in the popup list.
                                        if (popupAnchor.getVisibility() == View.GONE) {
                                            popupAnchor.setVisibility(View.VISIBLE);
                                        }

                                }
                            }
                            for (Object item : removedItems) {
                                hospitalServices.remove(item);
                            }
                        } else ToastUtils.showToast("");
                    } else ToastUtils.showToast("");
                    break;
                case MSG_CARD_INFO:
                    // Dismissed before the result is checked, so the loading view closes on
                    // failure as well as on success.
                    StatusViewUtils.dismissLoading();
                    if (msg.arg1 == 1001) {
                        if (null != msg.obj) {
                            // Reply map keys: 1 holds the bound flag, 2 the patient list and 3 the
                            // service to open.
                            HashMap<Integer, Object> resultMap = (HashMap) msg.obj;
                            // A missing or wrongly typed entry throws here, for example a null at
                            // key 1 being unboxed to boolean, and ends in the failure toast.
                            try {
                                isCardBound = (Boolean) resultMap.get(1);
                                patientInfos = (List<PatientInfo>) resultMap.get(2);
                                HospitalService hospitalService = (HospitalService) resultMap.get(3);
                                // The loaded flag is set only when both the list and the service
                                // are present, so an incomplete reply makes the next popup pick
                                // request again.
                                if (patientInfos != null && hospitalService != null) {
                                    if (isCardBound) {
                                        openService(hospitalService.getEnumValue(), patientInfos);
                                    } else {
                                        promptBindCard();
                                    }
                                    isCardInfoLoaded = true;
                                    showSuccess = true;
                                }
                            } catch (Exception e) {
                                showSuccess = false;
                            }
                        }
                    }
                    if (!showSuccess)
                        ToastUtils.showToast("获取就诊卡信息失败，暂不能使用该服务，请稍候再试");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the popup before the activity leaves the foreground; errors thrown by dismiss are
     * ignored.
     */
    @Override
    protected void onPause() {
        if (null != popupWindow && popupWindow.isShowing())
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        super.onPause();
    }

    /**
     * Back first closes an open popup and consumes the key. Only a back press with no popup
     * showing reaches the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //检测是否存在popupwindow，若存在，优先关闭popupwindow。否则页面关闭
            if (null != popupWindow && popupWindow.isShowing()) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
                handled = true;
            } else handled = super.onKeyDown(keyCode, event);
        } else handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Sets up the whole page, not only the title bar. hospitalId has to be read from the intent
     * before requestHospitalServices, which sends it.
     */
    @Override
    protected void setupTitleBar() {

        setPageCode("");

        // The extra is cast to Conversation: its opposite id becomes hospitalId and its remark is
        // parsed as JSON for cityId. A remark that fails to parse leaves cityId at its initial
        // value.
        Serializable dataSer = getIntent().getSerializableExtra("EXTRA_DATA");
        if (dataSer != null) {
            Conversation conversation = (Conversation) dataSer;
            hospitalId = conversation.getOppositeId();
            hospitalName = conversation.getName();
            try {
                JSONObject jsonObject = new JSONObject(conversation.getRemark());
                if (null != jsonObject) {
                    cityId = jsonObject.optString("cityId");
                }
            } catch (Exception e) {
            }
        }

        // finish() only schedules the close; the rest of this method still runs in this call.
        if (StringUtils.isEmpty(hospitalId)) {
            finish();
            ToastUtils.showToast("hospitalId为空");
        }
        rootLayout = (LinearLayout) findViewById(R.id.fz);
        popupAnchor = (RelativeLayout) findViewById(R.id.g_);
        titleTextView = (TextView) findViewById(R.id.ga);
        appointmentButton = (Button) findViewById(R.id.g2);
        registerButton = (Button) findViewById(R.id.g9);
        rootLayout.setVisibility(View.VISIBLE);
        titleBar.setTextTitle(StringUtils.isEmpty(hospitalName) ? "" : hospitalName);
        titleBar.setFunctionText("");
        // The title-bar function action opens the hospital home page, passing hospitalId as
        // HOS_ID.
        titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {
            @Override
            public void onFunctionClick() {
                //进入医院详情页
                Intent intent = new Intent(HospitalMessageListActivity.this, HospitalHomeActivity.class);
                intent.putExtra("HOS_ID", hospitalId);
                startActivity(intent);
            }
        });

        // This activity is the one click listener for these three views and for the message rows;
        // onClick sorts them by view id.
        AppUtil.setOnClickListeners(this, new View[]{popupAnchor, appointmentButton, registerButton});

        // 获取医院服务
        requestHospitalServices();
    }


    /**
     * 获取医院服务列表
     */
    private void requestHospitalServices() {
        //获取医院服务
        DoctorChatApi.getHospitalServices(this, messageHandler, MSG_SERVICE_LIST, hospitalId);
    }

    /**
     * Reads page page of this hospital's messages for the logged-in user, 20 per page.
     */
    @Override
    protected ArrayList<ChatMessage> fetchMessages(int page) {
        return ChatMessageDao.queryMessages(LoginManager.getInstance().getCurrentUser().getUserID(), hospitalId, page, 20);
    }

    /**
     * Each remark is parsed as JSON and copied into a HospitalMessage. A remark that throws
     * JSONException is skipped, so the result can be shorter than the input; null or empty input
     * gives an empty list. Example: remark {"title":"A","type":11,"detailid":"x"} gives type 11
     * and eventId "x", and keys that are absent become "" or 0 through opt*.
     */
    @Override
    protected ArrayList convertMessages(ArrayList<ChatMessage> messages) {
        ArrayList<HospitalMessage> hospitalMessages = new ArrayList();
        if (null != messages && messages.size() > 0) {
            for (ChatMessage chatMessage : messages) {
                try {
                    //decode ChatMessage
                    JSONObject jsonObject = new JSONObject(chatMessage.getRemark());
                    if (null != jsonObject) {
                        HospitalMessage hospitalMessage = new HospitalMessage();
                        hospitalMessage.set_id(chatMessage.getMessageId());
                        hospitalMessage.setTime(chatMessage.getTimestamp());
                        hospitalMessage.setTitle(jsonObject.optString("title"));
                        hospitalMessage.setContent(jsonObject.optString("content"));
                        hospitalMessage.setHospatalMessageType(jsonObject.optInt("type"));
                        hospitalMessage.setEventId(jsonObject.optString("detailid"));
                        hospitalMessage.setCityId(jsonObject.optString("cityId"));
                        hospitalMessage.setTreatmentCardId(jsonObject.optString("treatmentCardId"));
                        hospitalMessage.setOfPatientRelationId(jsonObject.optString("ofPatientRelationId"));
                        hospitalMessages.add(hospitalMessage);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return hospitalMessages;
    }

    @Override
    protected BaseAdapter createAdapter(List messages) {
        return new HospitalMessageAdapter(messages);
    }

    @Override
    protected boolean deleteMessage(long messageId) {
        return ChatMessageDao.deleteMessage(messageId);
    }


    /**
     * Returns a new HospitalMessageHolder from getHolder; each holder keeps its own row view
     * references.
     */
    private class HospitalMessageAdapter extends ListBaseAdapter<HospitalMessage> {

        public HospitalMessageAdapter(List<HospitalMessage> hospitalMessages) {
            super(hospitalMessages);

        }

        @Override
        public ViewHolder<HospitalMessage> getHolder() {
            return new HospitalMessageHolder();
        }
    }

    /**
     * createView has to run before bindView, because bindView uses the TextViews that createView
     * assigns.
     */
    private class HospitalMessageHolder extends ViewHolder<HospitalMessage> {

        TextView timeText;
        TextView titleText;
        TextView actionText;
        TextView contentText;
        View itemView;

        @Override
        public void bindView() {
            HospitalMessage hospitalMessage = getData();
            timeText.setText(hospitalMessage.getTime());
            titleText.setText(hospitalMessage.getTitle());
            // Newlines are stripped first, then the content is rendered as HTML markup.
            contentText.setText(Html.fromHtml(removeNewlines(hospitalMessage.getContent())));
            if (hospitalMessage.getHospatalMessageType() == 11) {
                actionText.setText("");
            } else
                actionText.setText("");
            // The message is stored under tag key R.id.t so that onClick can read it back. Clicks
            // and long clicks on the row both go to this activity.
            itemView.setTag(R.id.t, hospitalMessage);
            itemView.setOnClickListener(HospitalMessageListActivity.this);
            itemView.setOnLongClickListener(HospitalMessageListActivity.this);
        }

        /**
         * Input that StringUtils reports as empty is returned unchanged, so replace is never
         * called on it.
         */
        private String removeNewlines(String str) {
            if (StringUtils.isNotEmpty(str))
                return str.replace("\n", "");
            return str;
        }

        @Override
        public View createView() {
            // Inflated with the application context rather than the activity.
            View view = View.inflate(getApplicationContext(), R.layout.cv, null);
            timeText = (TextView) view.findViewById(R.id.wc);
            titleText = (TextView) view.findViewById(R.id.sp);
            actionText = (TextView) view.findViewById(R.id.a_e);
            contentText = (TextView) view.findViewById(R.id.sj);
            itemView = view.findViewById(R.id.t6);

            return view;
        }
    }

    /**
     * Dispatches on view id: message rows, the popup anchor and the two booking buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t6:
                Object obj = v.getTag(R.id.t);
                if (obj != null) {
                    HospitalMessage hospitalMessage = (HospitalMessage) obj;
                    if (null != hospitalMessage) {
                        //判断消息类型，以便做相应的页面跳转
                        switch (hospitalMessage.getHospatalMessageType()) {
                            case 1:
                            case 2:
                            case 10:
                                //打开预约订单详情
                                Intent appointIntent = new Intent();
                                String url = new StringBuilder(H5Consts.getH5URL("page/bookdetail.html")).append("?appointmentOrderId=").append(hospitalMessage.getEventId()).toString();
                                appointIntent.putExtra("url", url);
                                ActivityNavigator.startActivityWithIntent(appointIntent, this, PayWebViewActivity.class);
                                break;
                            case 11:
                                //买药物流统计
                                DataReportManager.getInstance().reportAction("");
                                //打开物流详情
                                Intent medicineIntent = new Intent();
                                String medicineUrl = new StringBuilder(H5Consts.getH5URL("page/drag-delivery.html#/")).append("?hospitalId=").append(hospitalId)
                                        .append("&treatmentCardId=").append(hospitalMessage.getTreatmentCardId())
                                        .append("&ofPatientRelationId=").append(hospitalMessage.getOfPatientRelationId())
                                        .toString();
                                medicineIntent.putExtra("url", medicineUrl);
                                ActivityNavigator.startActivityWithIntent(medicineIntent, this, MedicineDeliveryWebViewActivity.class);
                                break;
                        }
                    } else {
                        ToastUtils.showToast("历史数据已经损坏");
                    }
                }
                break;
            case R.id.g_:
                showServicePopup();
                break;
            // The two buttons send the same extras and differ only in DOCTOR_LIST_TYPE, 2 here and
            // 1 below. A cityId that is not an integer, such as an empty string, makes parseInt
            // throw, so CITY_ID is left out.
            case R.id.g2:
                Bundle apData = new Bundle();
                apData.putString("", hospitalId);
                apData.putString("", hospitalName);
                try {
                    apData.putInt("CITY_ID", Integer.parseInt(cityId));
                } catch (Exception e) {
                }
                apData.putInt("DOCTOR_LIST_TYPE", 2);
                ActivityNavigator.startActivity(HospitalMessageListActivity.this, DoctorListActivity.class, apData);
                break;
            case R.id.g9:
                Bundle rgData = new Bundle();
                rgData.putString("", hospitalId);
                rgData.putString("", hospitalName);
                try {
                    rgData.putInt("CITY_ID", Integer.parseInt(cityId));
                } catch (Exception e) {
                }
                rgData.putInt("DOCTOR_LIST_TYPE", 1);
                ActivityNavigator.startActivity(HospitalMessageListActivity.this, DoctorListActivity.class, rgData);
                break;
        }
    }


    /**
     * The popup is built on the first call and reused after that. Its adapter wraps the
     * hospitalServices list as it was at that first call.
     */
    private void showServicePopup() {
        if (null == popupWindow) {   //初始化
            popupView = View.inflate(this, R.layout.ez, null);
            popupListView = (MyListView) popupView.findViewById(R.id.o5);
            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            HospitalServiceAdapter hospitalServiceAdapter = new HospitalServiceAdapter(hospitalServices);
            popupListView.setAdapter(hospitalServiceAdapter);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A non-null background drawable lets touches outside close the popup; 0xffffff has
            // zero alpha, so it is transparent.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
            popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup is closed before the chosen service is acted on.
                    if (null != popupWindow && popupWindow.isShowing()) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    selectedService = (HospitalService) parent.getAdapter().getItem(position);
                    // Cached card data is reused. If none has been loaded, a request is sent
                    // carrying selectedService, and messageHandler opens the service when the
                    // reply comes back.
                    if (isCardInfoLoaded) {     //已请求过就诊人信息
                        if (isCardBound && patientInfos != null) {
                            openService(selectedService.getEnumValue(), patientInfos);
                        } else {
                            promptBindCard();
                        }
                    } else {        //尚未请求过就诊人信息
                        //请求就诊人信息
                        DoctorChatApi.getPatientMemberList(HospitalMessageListActivity.this, messageHandler, MSG_CARD_INFO, hospitalId, selectedService);
                    }
                }
            });
        }
        // Bottom gravity measures the y offset up from the window's bottom edge. Example: anchor x
        // 200 and height 40 give offsets x 100 and y 45.
        popupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM, (int) popupAnchor.getX() / 2, popupAnchor.getHeight() + 5);
    }

    /**
     * 提示绑卡
     */
    private void promptBindCard() {
        DialogUtils.showConfirmDialog(this, "还未绑定此医院的就诊卡", "", "", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Bundle args = new Bundle();
                args.putInt("REQUEST_CODE", 4099);
                args.putSerializable("HOSPITAL_ID", hospitalId);
                ActivityNavigator.startActivityForResult(HospitalMessageListActivity.this, VisitCardManagerActivity.class, args, REQUEST_BIND_CARD);
                isCardInfoLoaded = false;
            }
        }, null);
    }

    /**
     * 打开服务页面
     */
    private void openService(int serviceType, List<PatientInfo> patientInfos) {
        if (patientInfos == null) {
            ToastUtils.showToast("就诊人信息为空，不能前往该页面");
        } else {
            Bundle gotoData = new Bundle();
            // The cast needs the list object to be Serializable, otherwise it throws
            // ClassCastException. Only code 4 passes gotoData on.
            gotoData.putSerializable(SmartHospitalBaseActivity.PATIENT_INFO_LIST_KEY, (Serializable) patientInfos);
            gotoData.putString("", hospitalId);
            String targetUrl;
            Bundle urlData;
            switch (serviceType) {
                case 4:
                    //门诊缴费
                    gotoData.putString("hospitalName", hospitalName);
                    ActivityNavigator.startActivity(HospitalMessageListActivity.this, OutpatientPaymentActivity.class, gotoData);
                    break;
                case 7:
                    //医院缴费
                    Intent hmppIntent = new Intent(HospitalMessageListActivity.this, PayWebViewActivity.class);
                    hmppIntent.putExtra("url", new StringBuilder(H5Consts.getH5URL("page/wd-hosp-pay.html")).append("?hospitalId=").append(hospitalId).toString());
                    startActivity(hmppIntent);
                    // Called straight after startActivity so that it sets the transition for that
                    // launch.
                    overridePendingTransition(R.anim.m, R.anim.r);
                    break;
                case 5:
                    //检验检查
                    targetUrl = new StringBuilder(H5Consts.getH5URL("page/wd-examine-check.html")).append("?hospitalId=").append(hospitalId).toString();
                    urlData = new Bundle();
                    urlData.putString("url", targetUrl);
                    ActivityNavigator.startActivity(HospitalMessageListActivity.this, H5WebViewAcitivty.class, urlData);
                    break;
                case 3:
                    //排队叫号
                    targetUrl = new StringBuilder(H5Consts.getH5URL("page/wd-queue-info.html")).append("?hospitalId=").append(hospitalId).toString();
                    urlData = new Bundle();
                    urlData.putString("url", targetUrl);
                    ActivityNavigator.startActivity(HospitalMessageListActivity.this, H5WebViewAcitivty.class, urlData);
                    break;
                case 6:
                    ToastUtils.showToast("该功能暂未开放");
                    break;
            }
        }
    }

    /**
     * Backs the service popup list; each row shows the service name.
     */
    private class HospitalServiceAdapter extends ListBaseAdapter<HospitalService> {

        public HospitalServiceAdapter(List<HospitalService> hospitalServiceList) {
            super(hospitalServiceList);
        }

        @Override
        public ViewHolder<HospitalService> getHolder() {
            return new HospitalServiceHolder();
        }
    }

    private class HospitalServiceHolder extends ViewHolder<HospitalService> {

        private TextView nameText;

        @Override
        public void bindView() {
            HospitalService data = getData();
            nameText.setText(data.getServiceName());
        }

        @Override
        public View createView() {
            View view = View.inflate(HospitalMessageListActivity.this, R.layout.e5, null);
            nameText = (TextView) view.findViewById(R.id.y_);
            return view;
        }
    }

    /**
     * Only a RESULT_OK from the bind-card screen refetches card data for the same selectedService.
     * The reply then opens the service or prompts for binding again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_BIND_CARD:
                    DoctorChatApi.getPatientMemberList(this, messageHandler, MSG_CARD_INFO, hospitalId, selectedService);
                    break;
            }
        }
    }
}
