/*
 * Shows one tab of registration orders, filtered by a channel value, and lets the user cancel, pay
 * for, delete, comment on or open each order. lazyLoad, onPageVisible and onRefresh all go through
 * loadOrders, which fills the shared orders list behind OrderListAdapter. Each row is an
 * OrderViewHolder that picks its buttons from the order status and may start a CountDownTimer kept
 * per holder. A row click stores selectedOrder, which every later action, event handler and
 * activity result reads, so a click must come first. After a change the fragment calls
 * selectPosition on the host RegistrationOrderActivity with other channel values; the host's
 * isPositionSelected then decides whether a page reloads when it becomes visible.
 */
package com.hk515.patient.activity.visit.register.register;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BasePagerFragment;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.im.chat.DoctorCommentActivity;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.treatmentCard.AddCardActivity;
import com.hk515.patient.activity.user.treatmentCard.ScanCodeActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.baseModule.h5.H5Consts;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.RegistrationOrder;
import com.hk515.patient.entity.event.RegistrationOrderPayedEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the refresh listener so that a pull from the top reloads the first page and a pull
 * from the bottom appends the next page.
 */
public class RegistrationOrderFragment extends BasePagerFragment implements SwipyRefreshLayout.OnRefreshListener {
    private View rootView;
    private SwipyRefreshLayout refreshLayout;
    private MyListView listView;

    /**
     * Read from the arguments in lazyLoad. The value 20 switches the request filter to
     * evaluationStatus, and -1 takes separate branches after delete, cancel, countdown end,
     * payment and comment.
     */
    int channel; //渠道码
    /**
     * Created on the first successful load, cleared when page 0 reloads, and appended to for later
     * pages. Local removals are always followed by adapter.notifyDataSetChanged.
     */
    private List<RegistrationOrder> orders;
    private OrderListAdapter adapter;
    /**
     * Keyed by row holder, so each holder has at most one stored timer and put replaces an older
     * entry. Rebuilt in onCreateView, because onDestroyView cancels the timers and sets the field
     * to null.
     */
    private Map<OrderViewHolder, CountDownTimer> countDownTimers;
    /**
     * Cast in onAttach, so attaching to any other activity type throws ClassCastException.
     */
    private RegistrationOrderActivity activity;
    /**
     * Set at the start of every row click in OrderViewHolder.onClick and null until then. delete,
     * cancel, pay, add-card, event and result handling all act on this order.
     */
    private RegistrationOrder selectedOrder;

    /**
     * Stores the channel under "EXTRA_CHANNEL", the key lazyLoad reads back. Fragment arguments
     * survive recreation, so the channel is not lost.
     */
    public static RegistrationOrderFragment newInstance(int channel) {
        RegistrationOrderFragment fragment = new RegistrationOrderFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_CHANNEL", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (RegistrationOrderActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreations, so inflation and initViews run only once.
        // onDestroyView removes it from its old parent so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cd, null);
            initViews();
        }

        // Registration here is paired with unregister in onDestroyView, so the fragment receives
        // RegistrationOrderPayedEvent only while its view exists.
        countDownTimers = new HashMap<>();
        EventBus.getDefault().register(this);
        return rootView;
    }

    public void initViews() {
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        // Pull-to-refresh stays off until a load returns at least one order.
        refreshLayout.setEnabled(false);

        listView = (MyListView) rootView.findViewById(R.id.v0);
        listView.setDivider(getResources().getDrawable(R.color.l));
        listView.setDividerHeight(UiUtil.dpToPx(10));
    }

    @Override
    public void lazyLoad() {
        // The channel must be set before loadOrders, because the request filter depends on it.
        channel = getArguments().getInt("EXTRA_CHANNEL");
        loadOrders(0, true);
    }

    private void loadOrders(final int startIndex, boolean showProgressBar) {
        final HashMap<String, Object> params = new HashMap<>();
        // An empty userId is sent when no user is logged in.
        params.put("userId", LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getCurrentUser().getUserID() : "");
        // Channel 20 filters by evaluationStatus 0; every other channel value is sent as
        // appointmentOrderStatus.
        if (channel == 20) {
            params.put("evaluationStatus", 0);
        } else {
            params.put("appointmentOrderStatus", channel);
        }
        // startIndex is an offset equal to the number of orders already held. For example, after
        // two full pages orders.size() is 40, so the next bottom pull asks for startIndex 40 with
        // pageSize 20.
        params.put("startIndex", startIndex);
        params.put("pageSize", 20);
        JsonCallback jsonCallback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject json, JSONObject data, String errorMsg) {
                // startIndex 0 replaces the list and any other offset appends to it.
                if (orders == null) {
                    orders = new ArrayList<>();
                } else if (startIndex == 0) {
                    orders.clear();
                }
                List<RegistrationOrder> orderList = RegistrationOrderParser.parseRegistrationOrders(data);
                orders.addAll(orderList);
                // An empty result shows the status empty view and turns pull-to-refresh off, so
                // the user cannot pull again on an empty tab.
                if (orders.size() > 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    StatusViewUtils.showEmptyView(rootView);
                    refreshLayout.setEnabled(false);
                }
                // Page 0 builds a fresh adapter on the list; later pages only notify the existing
                // adapter.
                if (startIndex == 0) {
                    adapter = new OrderListAdapter(orders);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // A short page means no more data, so the bottom direction is dropped. For
                // example, 7 results give TOP only, while 20 results give BOTH, allowing another
                // bottom pull.
                if (orderList.size() < 20) {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Each successful load calls deselectPosition on the host with this channel.
                // onPageVisible checks the same flag through isPositionSelected.
                activity.deselectPosition(channel);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject json, String errorMsg) {
                // Every callback ends the refresh indicator, so a failed or data-less reply does
                // not leave the spinner running.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorMsg) {
                refreshLayout.setRefreshing(false);
            }
        };
        // The view is passed only when showProgressBar is true; the pull-refresh paths pass false.
        RequestConfig request = new RequestConfig().setActivity(getActivity())
                .setParams(params)
                .setView(showProgressBar ? rootView : null)
                .setCallback(jsonCallback);
        HttpManager.getInstance(getActivity()).queryAppointmentOrders(request);
    }

    private void reloadOrders() {
        // Always reloads from offset 0 with progress, which resets the list and adapter through
        // the startIndex == 0 branches.
        loadOrders(0, true);
    }

    @Override
    public void onPageVisible() {
        // The tab reloads only when the host reports this channel as selected. Other tabs set that
        // flag through selectPosition after orders change.
        if (activity.isPositionSelected(channel)) {
            loadOrders(0, true);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP reloads without a progress view. BOTTOM is enabled only after a successful load set
        // BOTH, so orders is already non-null here and its size is the next offset.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadOrders(0, false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadOrders(orders.size(), false);
        }
    }

    private void showDialog(final String info) {
        // Shows info as the message of a two-button dialog with no confirm callback.
        DialogUtils.showTwoButtonDialog(activity, "", info, "", null);
    }

    /**
     * 删除订单
     */
    private void deleteOrder() {
        JsonCallback jsonCallback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject json, JSONObject data, String errorMsg) {
                // Removes the order and refreshes the rows. selectedOrder still refers to the
                // removed order, so the status check below still works.
                orders.remove(selectedOrder);
                adapter.notifyDataSetChanged();
                // On channel -1, deleting a status-20 order that has no comment calls
                // selectPosition(20). Any other channel calls selectPosition(-1).
                if (channel == -1) {
                    if (selectedOrder.getOrderStatus() == 20 && !selectedOrder.isHasCommented()) {
                        activity.selectPosition(20);
                    }
                } else {
                    activity.selectPosition(-1);
                }
                ToastUtils.showToast("订单删除成功");
            }

            @Override
            public void onSuccess(JSONObject json, String errorMsg) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("appointmentOrderId", selectedOrder.getOrderId());
        RequestConfig request = new RequestConfig().setActivity(getActivity())
                .setParams(params)
                .setErrorMessage("正在删除，请稍候...")
                .setCallback(jsonCallback);
        HttpManager.getInstance(getActivity()).deleteAppointmentOrder(request);
    }

    /**
     * 跳转支付界面
     */
    private void goPay() {
        // Builds a PayInfo from selectedOrder with service type 3, the patient fee, the insurance
        // flag, the patient and the hospital, then opens PayServiceActivity. A later
        // RegistrationOrderPayedEvent for the same order id is handled in onEventMainThread.
        Bundle bundle = new Bundle();
        PayInfo payInfo = new PayInfo();
        payInfo.setAppointmentOrderId(selectedOrder.getOrderId());
        payInfo.setSupportTakeNumber(selectedOrder.isPayToOfferNumber());
        payInfo.setServiceType(3);
        payInfo.setPrice(selectedOrder.getPatientFeePay());
        payInfo.setInsurancePay(selectedOrder.isMedicalInsurancePay());
        payInfo.setPatientID(selectedOrder.getPatientId());
        payInfo.setHospitalId(selectedOrder.getDoctorInfo().getHospitalId());
        bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
        ActivityNavigator.startActivityWithBundle((Activity) activity, PayServiceActivity.class, bundle);
    }

    /**
     * 检查是否可以挂号，能否支付
     */
    private void checkTakeNumber() {
        // Asks the server, by order id, whether a number can be taken. A yes goes straight to
        // goPay; otherwise errorType chooses the dialog shown.
        Map<String, Object> params = new HashMap<>();
        params.put("appointmentOrderId", selectedOrder.getOrderId());
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject json, JSONObject data, String errorMsg) {
                // Reads canTakeNo, errorType and queryAppointInfo from the top-level json, not
                // from data. A null json does nothing.
                if (json != null) {
                    if (json.optBoolean("canTakeNo")) {
                        goPay();
                    } else {
                        int errorType = json.optInt("errorType");
                        String errorInfo = json.optString("queryAppointInfo");
                        // errorType 1 offers a confirm dialog whose confirm opens AddCardActivity
                        // for this patient and hospital. Every other errorType only shows the info
                        // in a single-button dialog.
                        if (errorType == 1) {
                            DialogUtils.showConfirmDialog(RegistrationOrderFragment.this.getActivity(), errorInfo, "", "", new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    openAddCard();
                                }
                            }, null);
                        } else {
                            DialogUtils.showSingleButtonDialog(activity, errorInfo, "", null);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject json, String errorMsg) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        };
        RequestConfig request = new RequestConfig().setActivity(getActivity())
                .setParams(params)
                .setErrorMessage("")
                .setCallback(jsonCallback);
        HttpManager.getInstance(getActivity()).queryLineInfo(request);
    }


    /**
     * 取消订单
     */
    protected void cancelOrder() {
        // Sends the order id with an empty remark.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("appointmentOrderId", selectedOrder.getOrderId());
        params.put("remark", "");
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject json, JSONObject data, String errorMsg) {
                // A non-empty server message is shown first, and the list changes only after the
                // user confirms. With no message a toast appears and the list updates at once.
                String message = errorMsg;
                if (StringUtils.isNotEmpty(message)) {
                    DialogUtils.showTwoButtonDialog(activity, "", message, "", new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            onOrderChanged();
                        }
                    }, false);

                } else {
                    ToastUtils.showToast("订单取消成功");
                    onOrderChanged();
                }
            }

            @Override
            public void onSuccess(JSONObject json, String errorMsg) {
                // A reply without data shows any message in a dialog and leaves the list
                // unchanged.
                String message = errorMsg;
                if (StringUtils.isNotEmpty(message)) {
                    showDialog(message);
                } else {
                    ToastUtils.showToast("");
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showToast(errorMsg);
            }
        };
        RequestConfig request = new RequestConfig().setActivity(getActivity())
                .setParams(params)
                .setErrorMessage("正在取消，请稍候...")
                .setCallback(jsonCallback);
        // setNeedLogin(false) is called on this request.
        request.setNeedLogin(false);
        HttpManager.getInstance(getActivity()).cancelAppointmentOrder(request);
    }

    /**
     * On channel -1 the order stays in the list with a new status, so the whole list reloads. The
     * host gets selectPosition(4) if the order was status 3, otherwise selectPosition(6). Other
     * channels drop the order locally and call selectPosition(-1).
     */
    private void onOrderChanged() {
        if (channel == -1) {
            if (selectedOrder.getOrderStatus() == 3) {
                activity.selectPosition(4);
            } else {
                activity.selectPosition(6);
            }
            reloadOrders();
        } else {
            orders.remove(selectedOrder);
            adapter.notifyDataSetChanged();
            activity.selectPosition(-1);
        }
    }

    /**
     * Starts a timer only when the deadline is still ahead, ticking every 1000 ms. For example, an
     * end 90,500 ms away gives a first tick of 90,500 ms, which formatCountdown splits into 1
     * minute and 30 seconds.
     */
    private void startCountdown(final RegistrationOrder order, final OrderViewHolder holder) {
        if (order.getEndTimeMillis() - System.currentTimeMillis() > 0) {
            //未到截止时间
            long millis = order.getEndTimeMillis() - System.currentTimeMillis();
            CountDownTimer countDownTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String countDownStr = formatCountdown(millisUntilFinished);
                    CharSequence line2 = AppUtil.highlightFormattedString(getActivity(),
                            R.string.js, countDownStr, R.color.bt);
                    holder.countdownText.setText(line2);
                }

                @Override
                public void onFinish() {
                    // When time runs out on channel -1, the row switches in place to a delete-only
                    // state and the host gets selectPosition(4). Other channels remove the order
                    // and call selectPosition(-1).
                    if (channel == -1) {
                        holder.countdownText.setText("");
                        holder.statusText.setText("");
                        holder.payButton.setVisibility(View.GONE);
                        holder.cancelButton.setVisibility(View.GONE);
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        activity.selectPosition(4);
                    } else {
                        orders.remove(order);
                        adapter.notifyDataSetChanged();
                        activity.selectPosition(-1);
                    }
                }
            };
            // Stored under the holder so that a later bindView or cancelTimers can stop it.
            countDownTimers.put(holder, countDownTimer);
            countDownTimer.start();
        }
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds, subtracting each unit before the
     * next. Only non-zero parts are added, and each has its own suffix string. For example,
     * 3,725,000 ms gives hours 1 with 125,000 left, minutes 2 with 5,000 left, and seconds 5.
     * Anything under one second is dropped, so 999 ms returns the initial string.
     */
    private String formatCountdown(long millis) {
        String countdownStr = "";
        long hours = 0;
        if (millis / 3600000L > 0) {
            hours = millis / 3600000L;
            countdownStr += String.valueOf(hours) + "";
        }
        long minute = 0;
        millis = millis - hours * 3600000L;
        if (millis / 60000L > 0) {
            minute = millis / 60000L;
            countdownStr += String.valueOf(minute) + "";
        }
        millis = millis - minute * 60000L;
        if (millis / 1000L > 0) {
            countdownStr += String.valueOf(millis / 1000L) + "";
        }
        return countdownStr;
    }

    /**
     * Stops every tracked timer and empties the map; called from onDestroyView.
     */
    private void cancelTimers(Map<OrderViewHolder, CountDownTimer> countDownTimers) {
        for (CountDownTimer countDownTimer : countDownTimers.values()) {
            countDownTimer.cancel();
        }
        countDownTimers.clear();
    }

    /**
     * Builds rows from a raw List by returning a new OrderViewHolder from getHolder.
     */
    private class OrderListAdapter extends ListBaseAdapter {

        public OrderListAdapter(List mDatas) {
            super(mDatas);
        }

        @Override
        public ViewHolder getHolder() {
            return new OrderViewHolder();
        }
    }

    /**
     * Each instance owns one row view from createView; bindView fills it for getData(), and the
     * holder itself handles clicks on that row.
     */
    class OrderViewHolder extends ViewHolder<RegistrationOrder> implements View.OnClickListener {
        private TextView orderIdText;
        private TextView statusText;
        private TextView realStatusText;
        private SimpleDraweeView avatarView;
        private TextView doctorNameText;
        private TextView jobText;
        private TextView departmentText;
        private TextView hospitalText;
        private TextView patientTimeText;
        private TextView patientNameText;
        private TextView patientCardText;
        private TextView reservationNumText;
        private TextView feeText;
        private TextView queueLabel;
        private TextView queueNumberText;
        private TextView queueTitle;
        private TextView guidelinesLabel;
        private TextView guidelinesText;
        private LinearLayout countdownLayout;
        private TextView countdownText;
        private LinearLayout buttonLayout;
        private RelativeLayout statusLayout;
        private Button cancelButton;
        private Button commentButton;
        private Button deleteButton;
        private Button payButton;
        private Button doctorButton;
        private Button scanCodeButton;

        @Override
        public void bindView() {
            RegistrationOrder registrationOrder = getData();
            // ListView reuses holders for other orders, so any timer this holder started for a
            // previous order is cancelled before rebinding.
            CountDownTimer countDownTimer = countDownTimers.get(this);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            orderIdText.setText("" + registrationOrder.getOrderId());
            statusText.setText(StringUtils.nullToEmpty(registrationOrder.getOrderStatusName()));
            realStatusText.setText(registrationOrder.getRealStatusName());
            doctorNameText.setText(StringUtils.nullToEmpty(registrationOrder.getDoctorInfo().getDoctorName()));
            jobText.setText(StringUtils.nullToEmpty(registrationOrder.getDoctorInfo().getJob()));
            departmentText.setText(StringUtils.nullToEmpty(registrationOrder.getDoctorInfo().getDepartment()));
            hospitalText.setText(StringUtils.nullToEmpty(registrationOrder.getDoctorInfo().getHospitalName()));
            patientTimeText.setText(StringUtils.nullToEmpty(registrationOrder.getPatientTime()));
            patientNameText.setText(StringUtils.nullToEmpty(registrationOrder.getPatientName()));
            // The patient card and reservation number show "--" when empty; the other fields show
            // an empty string for null.
            patientCardText.setText(StringUtils.isEmpty(registrationOrder.getPatientCard()) ? "--" : registrationOrder.getPatientCard());
            reservationNumText.setText(StringUtils.isEmpty(registrationOrder.getReservationNum()) ? "--" : registrationOrder.getReservationNum());
            feeText.setText(StringUtils.nullToEmpty(registrationOrder.getPatientFee()));
            queueNumberText.setText(StringUtils.nullToEmpty(registrationOrder.getQueueNumber()));
            guidelinesText.setText(StringUtils.nullToEmpty(registrationOrder.getTreatmentGuidelines()));
            // The three queue views appear together only when a queue number exists. The two
            // guideline views follow the same rule for treatment guidelines.
            queueLabel.setVisibility(StringUtils.isEmpty(registrationOrder.getQueueNumber()) ? View.GONE : View.VISIBLE);
            queueNumberText.setVisibility(StringUtils.isEmpty(registrationOrder.getQueueNumber()) ? View.GONE : View.VISIBLE);
            queueTitle.setVisibility(StringUtils.isEmpty(registrationOrder.getQueueNumber()) ? View.GONE : View.VISIBLE);
            guidelinesLabel.setVisibility(StringUtils.isEmpty(registrationOrder.getTreatmentGuidelines()) ? View.GONE : View.VISIBLE);
            guidelinesText.setVisibility(StringUtils.isEmpty(registrationOrder.getTreatmentGuidelines()) ? View.GONE : View.VISIBLE);
            // The scan-code button is hidden when there is no scan code. Types 1 and 2 each get
            // their own left icon.
            if (registrationOrder.getScanCode().isNotExsits()) {
                scanCodeButton.setVisibility(View.GONE);
            } else {
                scanCodeButton.setVisibility(View.VISIBLE);
                if (registrationOrder.getScanCode().getScanCodeType() == 1) {
                    scanCodeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gw), null, null, null);
                    scanCodeButton.setText("");
                } else if (registrationOrder.getScanCode().getScanCodeType() == 2) {
                    scanCodeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gx), null, null, null);
                    scanCodeButton.setText("");
                }
            }
            avatarView.setImageURI(Uri.parse(StringUtils.nullToEmpty(registrationOrder.getDoctorInfo().getIconUrl())));

            // Resets the shared layouts before the switch, because a reused row may still show
            // another order's state; each case then turns on only what it needs.
            countdownLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            // The order status alone picks the action buttons. Any status not listed hides the
            // whole button bar.
            switch (registrationOrder.getOrderStatus()) {
                case 3:
                    countdownLayout.setVisibility(View.VISIBLE);
                    payButton.setText(registrationOrder.isPayToOfferNumber() ? "" : "");
                    // If a countdown is needed and the deadline has passed, the row offers only
                    // delete and notifies the host (4 on channel -1, otherwise -1). If the
                    // deadline is still ahead, the row offers cancel and pay and starts a live
                    // countdown.
                    if (registrationOrder.isNeedCountdown()) {
                        if (registrationOrder.getEndTimeMillis() <= System.currentTimeMillis()) {
                            //已超过截止时间
                            countdownText.setText("");
                            statusText.setText("");
                            showButtons(deleteButton);
                            if (channel == -1) {
                                activity.selectPosition(4);
                            } else {
                                activity.selectPosition(-1);
                            }
                        } else {
                            //未到截止时间
                            showButtons(cancelButton, payButton);
                            startCountdown(registrationOrder, this);
                        }
                    } else {
                        Date payEndTime = new Date(registrationOrder.getEndTimeMillis());
                        // Without a countdown, the absolute deadline is shown instead. The pattern
                        // uses literal Chinese year, month and day characters, and Locale.US keeps
                        // the digits ASCII.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.US);
                        String endTime = sdf.format(payEndTime);
                        CharSequence countdownStr = AppUtil.highlightFormattedString(getActivity(),
                                R.string.jt, endTime, R.color.bt);
                        countdownText.setText(countdownStr);
                        showButtons(cancelButton, payButton);
                    }
                    break;
                case 5:
                    // Status 5 offers pay next to cancel only for orders that pay on taking a
                    // number.
                    if (registrationOrder.isPayToOfferNumber()) {
                        showButtons(cancelButton, payButton);
                        payButton.setText("");
                    } else {
                        showButtons(cancelButton);
                    }
                    break;
                case 8:
                case 9:
                    showButtons(cancelButton);
                    break;
                case 20:
                    // Comment is offered only until the order has been commented on; delete is
                    // always shown for status 20.
                    if (registrationOrder.isHasCommented()) {
                        showButtons(deleteButton);
                    } else {
                        showButtons(commentButton, deleteButton);
                    }
                    break;
                case 2:
                    showButtons(doctorButton, deleteButton);
                    break;
                case 10:
                case 12:
                case 14:
                case 15:
                case 16:
                case 18:
                case 19:
                case 21:
                    showButtons(deleteButton);
                    break;
                default:
                    buttonLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Hides all five action buttons and then shows only the ones passed in. scanCodeButton is
         * not touched here, because bindView sets it separately.
         */
        private void showButtons(Button... buttons) {
            cancelButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            doctorButton.setVisibility(View.GONE);
            for (Button button : buttons) {
                button.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View createView() {
            // Inflates the row and looks up every view once per holder. This holder is the click
            // listener for the avatar, the six buttons and the details area t6.
            View view = View.inflate(getActivity(), R.layout.e8, null);
            orderIdText = (TextView) view.findViewById(R.id.a0z);
            statusText = (TextView) view.findViewById(R.id.a11);
            realStatusText = (TextView) view.findViewById(R.id.a10);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.w0);
            doctorNameText = (TextView) view.findViewById(R.id.w2);
            jobText = (TextView) view.findViewById(R.id.r8);
            departmentText = (TextView) view.findViewById(R.id.y8);
            hospitalText = (TextView) view.findViewById(R.id.w5);
            patientTimeText = (TextView) view.findViewById(R.id.a14);
            patientNameText = (TextView) view.findViewById(R.id.a07);
            patientCardText = (TextView) view.findViewById(R.id.a17);
            reservationNumText = (TextView) view.findViewById(R.id.a19);
            feeText = (TextView) view.findViewById(R.id.a1a);
            queueLabel = (TextView) view.findViewById(R.id.a1b);
            queueNumberText = (TextView) view.findViewById(R.id.zo);
            queueTitle = (TextView) view.findViewById(R.id.aaa);
            guidelinesLabel = (TextView) view.findViewById(R.id.a1c);
            guidelinesText = (TextView) view.findViewById(R.id.a1d);
            countdownLayout = (LinearLayout) view.findViewById(R.id.a1e);
            countdownText = (TextView) view.findViewById(R.id.a1f);
            cancelButton = (Button) view.findViewById(R.id.a1h);
            payButton = (Button) view.findViewById(R.id.a1i);
            deleteButton = (Button) view.findViewById(R.id.a1k);
            commentButton = (Button) view.findViewById(R.id.yf);
            doctorButton = (Button) view.findViewById(R.id.aab);
            scanCodeButton = (Button) view.findViewById(R.id.a06);
            AppUtil.setOnClickListenersArray(this, new View[]{avatarView, cancelButton, payButton, deleteButton, commentButton, doctorButton, scanCodeButton});
            view.findViewById(R.id.t6).setOnClickListener(this);
            buttonLayout = (LinearLayout) view.findViewById(R.id.a1g);
            statusLayout = (RelativeLayout) view.findViewById(R.id.a1l);
            return view;
        }

        @Override
        public void onClick(View v) {
            // The clicked row's order becomes selectedOrder before any branch runs, because the
            // dialogs and requests that follow all read that field.
            selectedOrder = getData();
            switch (v.getId()) {
                case R.id.t6:
                    DataReportManager.getInstance().reportAction("");
                    Intent intent=new Intent();
                    // Opens an H5 detail page in PayWebViewActivity, passing the order id as the
                    // appointmentOrderId query parameter.
                    intent.putExtra("url", H5Consts.getH5URL("page/bookdetail.html")+"?appointmentOrderId=" + getData().getOrderId());
                    ActivityNavigator.startActivityWithIntent(intent,getActivity(), PayWebViewActivity.class);
                    break;
                case R.id.w0:
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("DoctorId", selectedOrder.getDoctorInfo().getDoctorId());
                    bundle1.putInt("Doctor_Type", 2);
                    ActivityNavigator.startActivityWithBundle(activity, DoctorHomePageActivity.class, bundle1);
                    DataReportManager.getInstance().reportAction("");
                    break;
                case R.id.a1h:
                    DialogUtils.showConfirmDialog(getActivity(), "", "", "", new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // A status-8 order is cancelled online only if the hospital supports
                            // refunds. Otherwise the dialog says that online refunds are not
                            // available and the order must be cancelled at the hospital.
                            if (selectedOrder.getOrderStatus() == 8) {
                                if (selectedOrder.isSupportRefund()) {
                                    cancelOrder();
                                } else {
                                    showDialog("该医院没有开通在线退费功能，请到医院现场取消订单并退费");
                                }
                            } else {
                                cancelOrder();
                            }
                        }
                    }, null);
                    break;
                case R.id.a1i:
                    // Orders that pay on taking a number first go through checkTakeNumber; all
                    // others open payment directly.
                    if (selectedOrder.isPayToOfferNumber()) {
                        DataReportManager.getInstance().reportAction("");
                        checkTakeNumber();
                    } else {
                        goPay();
                    }
                    break;
                case R.id.a1k:
                    DataReportManager.getInstance().reportAction("");
                    DialogUtils.showConfirmDialog(getActivity(), "", "", "", new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            deleteOrder();
                        }
                    }, null);
                    break;
                case R.id.yf:
                    DataReportManager.getInstance().reportAction("");
                    Bundle bundle = new Bundle();
                    bundle.putString("DoctorUserId", selectedOrder.getDoctorInfo().getDoctorId());
                    bundle.putString("PatientServiceId", selectedOrder.getOrderId());
                    bundle.putInt("Doctor_Type", 2);
                    bundle.putInt("Comment_Type", 2);
                    // Request code 4098 is handled in onActivityResult and updates this row after
                    // a successful comment.
                    ActivityNavigator.startActivityForResult(RegistrationOrderFragment.this, DoctorCommentActivity.class,
                            bundle, 4098);
                    break;
                case R.id.aab:
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("DoctorId", selectedOrder.getDoctorInfo().getDoctorId());
                    bundle3.putInt("Doctor_Type", 2);
                    ActivityNavigator.startActivityWithBundle((BaseActivity) getActivity(), DoctorHomePageActivity.class, bundle3);
                    break;
                case R.id.a06:
                    DataReportManager.getInstance().reportAction("");
                    openScanCode();
                    break;
            }
        }

        /**
         * Passes the hospital name, the patient name and the order's scan-code object to
         * ScanCodeActivity.
         */
        private void openScanCode() {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_HOS_NAME", selectedOrder.getDoctorInfo().getHospitalName());
            bundle.putString("EXTRA_PATIENT_NAME", selectedOrder.getPatientName());
            bundle.putSerializable("EXTRA_SCAN_CODE", selectedOrder.getScanCode());
            ActivityNavigator.startActivityWithBundle((Activity) activity, ScanCodeActivity.class, bundle);
        }
    }

    /**
     * Opens card adding for the selected order's patient and hospital, with request code 4100.
     */
    private void openAddCard() {
        Bundle bundle = new Bundle();
        bundle.putString("PATIENT_ID", selectedOrder.getPatientId());
        bundle.putString("HOSPITAL_ID", selectedOrder.getDoctorInfo().getHospitalId());
        ActivityNavigator.startActivityForResult(this, AddCardActivity.class, bundle, 4100);
    }

    /**
     * Detaches the cached rootView so the next onCreateView can add it again. It then stops all
     * timers and unregisters from EventBus.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        cancelTimers(countDownTimers);
        EventBus.getDefault().unregister(this);
        countDownTimers = null;
    }

    /**
     * Compares against selectedOrder's id, so a row click must have set selectedOrder first. Both
     * branches reload the list; channel -1 then selects 4 and 6, while other channels select -1
     * and 6.
     */
    public void onEventMainThread(RegistrationOrderPayedEvent event) {
        if (event.getOrderId().equals(selectedOrder.getOrderId())) {
            if (channel == -1) {
                reloadOrders();
                activity.selectPosition(4);
                activity.selectPosition(6);
            } else {
                reloadOrders();
                activity.selectPosition(-1);
                activity.selectPosition(6);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. For 4098 on channel -1 the order is marked as
        // commented and the row rebinds to delete-only, then the host gets selectPosition(20).
        // Other channels drop the order and call selectPosition(-1).
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4098:
                    if (channel == -1) {
                        selectedOrder.setHasCommented(true);
                        adapter.notifyDataSetChanged();
                        activity.selectPosition(20);
                    } else {
                        orders.remove(selectedOrder);
                        adapter.notifyDataSetChanged();
                        activity.selectPosition(-1);
                    }
                    break;
            }
        }
    }

}
