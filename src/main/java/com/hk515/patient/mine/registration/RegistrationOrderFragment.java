/*
 * Shows one page of the user's registration orders, filtered by a channel number given to
 * newInstance, and lets the user pay for, cancel, delete, comment on or inspect each order.
 * loadData reads the channel, and loadOrders fetches pages of 20 through RequestManager into the
 * shared orders list that the adapter's holders draw. Each holder picks its visible buttons from
 * the order status and may run a CountDownTimer for an unpaid order. A click stores the row's
 * order in selectedOrder, which the later request callbacks, activity results and the paid event
 * all read. After a change the page flags channels on the host activity with addStatusCode, and
 * onVisibleAgain reloads a page only when hasStatusCode reports its own channel.
 */
package com.hk515.patient.mine.registration;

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
import com.hk515.patient.advice.DoctorHomePageActivity;
import com.hk515.patient.advice.register.AddCardActivity;
import com.hk515.patient.statistics.EventTracker;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BasePagerFragment;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.common.h5.PayWebViewActivity;
import com.hk515.patient.http.RequestBuilder;
import com.hk515.patient.http.RequestManager;
import com.hk515.patient.http.ResponseCallback;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.RegistrationOrder;
import com.hk515.patient.entity.event.RegistrationOrderPayedEvent;
import com.hk515.patient.h5.H5Consts;
import com.hk515.patient.message.DoctorCommentActivity;
import com.hk515.patient.mine.ScanCodeActivity;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.visit.PayServiceActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RegistrationOrderFragment extends BasePagerFragment implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Host screen, cast in onAttach. It is used to flag channels for reload and as the context for
     * starting other screens.
     */
    private RegistrationOrderActivity activity;
    private View rootView;
    private SwipyRefreshLayout refreshLayout;
    private MyListView listView;
    /**
     * Orders loaded so far for this channel. The first successful response creates the list, a
     * load from index 0 clears it, and later pages append to it. The adapter is built over this
     * same list, so a remove followed by notifyDataSetChanged updates the screen.
     */
    private List<RegistrationOrder> orders;
    private RegistrationOrderAdapter adapter;
    /**
     * Set from the arguments in loadData. Value 20 asks the server by evaluation status, and any
     * other value is sent as the order status. Value -1 makes the action callbacks update a
     * changed order in place instead of removing it.
     */
    int channel;
    /**
     * Holds one running countdown per holder, so a reused row can stop its old timer before it
     * shows another order. It is created in onCreateView and is cancelled and nulled in
     * onDestroyView.
     */
    private Map<RegistrationOrderHolder, CountDownTimer> countDownTimers;
    /**
     * Order of the row that was clicked last. deleteOrder, payOrder, checkTakeNumber,
     * checkRefundAndCancel, cancelOrder, unbindCard and the result handlers all act on it, so
     * onClick must set it before any of them runs.
     */
    private RegistrationOrder selectedOrder;

    /**
     * The host must be a RegistrationOrderActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (RegistrationOrderActivity) activity;
    }

    /**
     * Stores the channel under EXTRA_CHANNEL, where loadData reads it back. A fragment built any
     * other way has no arguments, and loadData would fail.
     */
    public static RegistrationOrderFragment newInstance(int channel) {
        RegistrationOrderFragment fragment = new RegistrationOrderFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_CHANNEL", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so it is inflated and set up only once. The timer map
        // and the EventBus registration are redone on every call, and onDestroyView undoes both
        // each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cd, null);
            initViews();
        }
        countDownTimers = new HashMap<>();
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Pull-to-refresh starts disabled. A load enables it only when it returns at least one order.
     */
    public void initViews() {
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.prepare();
        refreshLayout.setEnabled(false);
        listView = (MyListView) rootView.findViewById(R.id.v0);
        listView.setDivider(getResources().getDrawable(R.color.l));
        listView.setDividerHeight(DensityUtils.dp2px(10));
    }

    /**
     * First load for the page, shown with the loading view.
     */
    @Override
    public void loadData() {
        channel = getArguments().getInt("EXTRA_CHANNEL");
        loadOrders(0, true);
    }

    /**
     * Requests up to 20 orders starting at startIndex. Index 0 replaces the list and sets a new
     * adapter, while any other index appends to the list and notifies the adapter. showProgress
     * decides whether rootView is passed as the loading view.
     */
    private void loadOrders(final int startIndex, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserManager.getInstance().getCurrentUser().getUserID());
        // channel 20 lists orders waiting for a comment
        if(channel == 20) {
            params.put("evaluationStatus", 0);
        } else {
            params.put("appointmentOrderStatus", channel);
        }
        params.put("startIndex", startIndex);
        params.put("pageSize", 20);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject check, JSONObject data, String errorMsg) {
                // Three cases: the first response ever creates the list, a reload from 0 empties
                // it, and a later page keeps what is there.
                if(orders == null) {
                    orders = new ArrayList<>();
                } else if(startIndex == 0) {
                    orders.clear();
                }
                List<RegistrationOrder> orderList = RegistrationOrderParser.parseOrders(data);
                orders.addAll(orderList);
                // When the combined list is empty, the empty view is shown and pulling is turned
                // off.
                if(orders.size() > 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    DialogUtils.showEmptyView(rootView);
                    refreshLayout.setEnabled(false);
                }
                // A fresh load puts a new adapter on the list. An appended page only tells the
                // current adapter that its data changed.
                if (startIndex == 0) {
                    adapter = new RegistrationOrderAdapter(orders);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // A short page means nothing is left to fetch. For example, 20 rows enables
                // pulling from the bottom as well (BOTH), while 7 rows leaves only the top pull. A
                // full last page still allows one bottom pull, which then returns 0 rows and
                // switches to TOP.
                if(orderList.size() < 20) {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Clears this channel's reload flag after a successful load, so onVisibleAgain
                // does not reload again until another change flags it.
                activity.removeStatusCode(channel);
                refreshLayout.setRefreshing(false);
            }

            // Failure and error only stop the spinner. The list and the reload flag stay as they
            // were, so a flagged page tries again the next time it becomes visible.
            @Override
            public void onFailure(JSONObject check, String errorMsg) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestBuilder builder = new RequestBuilder()
                .setContext(getActivity())
                .setParams(params)
                .setLoadingView(showProgress ? rootView : null)
                .setCallback(callback);
        RequestManager.getInstance(getActivity()).getAppointmentOrderList(builder);
    }

    /**
     * Full reload from index 0 with the loading view, used after an action changed the server
     * data.
     */
    private void reloadOrders() {
        loadOrders(0, true);
    }

    /**
     * Runs when the page is shown again. It reloads only if another action flagged this channel.
     */
    @Override
    public void onVisibleAgain() {
        if(activity.hasStatusCode(channel)) {
            loadOrders(0, true);
        }
    }

    /**
     * A top pull reloads from 0. A bottom pull uses the current count as the next start index, so
     * 40 loaded orders request from index 40.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadOrders(0, false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadOrders(orders.size(), false);
        }
    }

    /**
     * Gives ListBaseAdapter a new RegistrationOrderHolder for each row. The holder does the
     * binding and click handling.
     */
    private class RegistrationOrderAdapter extends ListBaseAdapter {

        public RegistrationOrderAdapter(List dataList) {
            super(dataList);
        }

        @Override
        public BaseViewHolder getHolder() {
            return new RegistrationOrderHolder();
        }
    }

    /**
     * One holder per row view. The row can be reused for different orders, so refreshView must
     * reset everything, including the timer, on each bind.
     */
    class RegistrationOrderHolder extends BaseViewHolder<RegistrationOrder> implements View.OnClickListener {

        private TextView orderNumberText;
        private TextView orderStatusText;
        private TextView realStatusText;
        private SimpleDraweeView doctorAvatar;
        private TextView doctorNameText;
        private TextView jobText;
        private TextView departmentText;
        private TextView hospitalNameText;
        private TextView patientTimeText;
        private TextView patientNameText;
        private TextView patientCardText;
        private TextView reservationNumText;
        private TextView patientFeeText;
        private TextView queueLabel;
        private TextView queueNumberText;
        private TextView guidelinesLabel;
        private TextView guidelinesText;
        private LinearLayout actionLayout;
        private TextView countdownText;
        private Button payButton;
        private Button deleteButton;
        private Button commentButton;
        private Button homePageButton;
        private Button cancelButton;
        private Button scanCodeButton;
        private LinearLayout bottomLayout;
        private RelativeLayout countdownLayout;

        /**
         * Inflates the row and looks up its views. This holder is the single click listener for
         * the buttons, the avatar and the t6 view, and onClick tells them apart by id.
         */
        @Override
        public View initView() {
            View view = View.inflate(RegistrationOrderFragment.this.getActivity(), R.layout.e8, null);
            orderNumberText = (TextView) view.findViewById(R.id.a0z);
            orderStatusText = (TextView) view.findViewById(R.id.a11);
            realStatusText = (TextView) view.findViewById(R.id.a10);
            doctorAvatar = (SimpleDraweeView) view.findViewById(R.id.w0);
            doctorNameText = (TextView) view.findViewById(R.id.w2);
            jobText = (TextView) view.findViewById(R.id.r8);
            departmentText = (TextView) view.findViewById(R.id.y8);
            hospitalNameText = (TextView) view.findViewById(R.id.w5);
            patientTimeText = (TextView) view.findViewById(R.id.a14);
            patientNameText = (TextView) view.findViewById(R.id.a07);
            patientCardText = (TextView) view.findViewById(R.id.a17);
            reservationNumText = (TextView) view.findViewById(R.id.a19);
            patientFeeText = (TextView) view.findViewById(R.id.a1a);
            queueLabel = (TextView) view.findViewById(R.id.a1b);
            queueNumberText = (TextView) view.findViewById(R.id.zo);
            guidelinesLabel = (TextView) view.findViewById(R.id.a1c);
            guidelinesText = (TextView) view.findViewById(R.id.a1d);
            actionLayout = (LinearLayout) view.findViewById(R.id.a1e);

            countdownText = (TextView) view.findViewById(R.id.a1f);
            cancelButton = (Button) view.findViewById(R.id.a1h);
            payButton = (Button) view.findViewById(R.id.a1i);
            deleteButton = (Button) view.findViewById(R.id.a1k);
            commentButton = (Button) view.findViewById(R.id.yf);
            homePageButton = (Button) view.findViewById(R.id.a61);
            scanCodeButton = (Button) view.findViewById(R.id.a06);

            CacheKeyUtils.setOnClickListener(this, payButton, deleteButton, commentButton, cancelButton, homePageButton, scanCodeButton, doctorAvatar);
            view.findViewById(R.id.t6).setOnClickListener(this);
            bottomLayout = (LinearLayout) view.findViewById(R.id.a1g);
            countdownLayout = (RelativeLayout) view.findViewById(R.id.a1l);
            return view;
        }

        /**
         * Binds the order returned by getData into the row. It runs each time the row shows an
         * order.
         */
        @Override
        public void refreshView() {
            RegistrationOrder order = getData();
            // Stops the timer left from the order this row showed before. Otherwise its ticks and
            // finish would keep writing to this row.
            if(countDownTimers.get(this) != null) {
                countDownTimers.get(this).cancel();
            }
            orderNumberText.setText("订单号:" + order.getOrderId());
            orderStatusText.setText(StringUtils.nullToEmpty(order.getOrderStatusName()));
            realStatusText.setText(order.getRealStatusName());
            doctorNameText.setText(StringUtils.nullToEmpty(order.getDoctorInfo().getDoctorName()));
            jobText.setText(StringUtils.nullToEmpty(order.getDoctorInfo().getJob()));
            departmentText.setText(StringUtils.nullToEmpty(order.getDoctorInfo().getDepartment()));
            hospitalNameText.setText(StringUtils.nullToEmpty(order.getDoctorInfo().getHospitalName()));
            patientTimeText.setText(StringUtils.nullToEmpty(order.getPatientTime()));
            patientNameText.setText(StringUtils.nullToEmpty(order.getPatientName()));
            // Card and reservation number fall back to "--" when empty. The other text fields fall
            // back to an empty string.
            patientCardText.setText(StringUtils.isEmpty(order.getPatientCard()) ? "--" : order.getPatientCard());
            reservationNumText.setText(StringUtils.isEmpty(order.getReservationNum()) ? "--" : order.getReservationNum());
            patientFeeText.setText(StringUtils.nullToEmpty(order.getPatientFee()));
            queueNumberText.setText(StringUtils.nullToEmpty(order.getQueueNumber()));
            guidelinesText.setText(StringUtils.nullToEmpty(order.getTreatmentGuidelines()));
            // Each label is hidden together with its value when the value is empty.
            queueLabel.setVisibility(!StringUtils.isEmpty(order.getQueueNumber()) ? View.VISIBLE : View.GONE);
            queueNumberText.setVisibility(!StringUtils.isEmpty(order.getQueueNumber()) ? View.VISIBLE : View.GONE);
            guidelinesLabel.setVisibility(!StringUtils.isEmpty(order.getTreatmentGuidelines()) ? View.VISIBLE : View.GONE);
            guidelinesText.setVisibility(!StringUtils.isEmpty(order.getTreatmentGuidelines()) ? View.VISIBLE : View.GONE);

            // The code button is shown only when a scan code exists. Type 1 and type 2 each set
            // their own icon and label.
            if(order.getScanCode().isNotExsits()) {
                scanCodeButton.setVisibility(View.GONE);
            } else {
                scanCodeButton.setVisibility(View.VISIBLE);
                if(order.getScanCode().getScanCodeType() == 1) {
                    scanCodeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gw), null, null, null);
                    scanCodeButton.setText("二维码");
                } else if(order.getScanCode().getScanCodeType() == 2) {
                    scanCodeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gx), null, null, null);
                    scanCodeButton.setText("条形码");
                }
            }

            doctorAvatar.setImageURI(Uri.parse(StringUtils.nullToEmpty(order.getDoctorInfo().getIconUrl())));
            // Resets the action and countdown sections and shows the bottom bar before the switch,
            // because the row may be reused. Each case then shows what it needs, and any unlisted
            // status hides the bottom bar.
            actionLayout.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // the visible action buttons depend on the order status
            switch (order.getOrderStatus()) {
                // Status 3 shows the action and countdown sections. The pay button's label depends
                // on whether paying also takes a queue number.
                case 3:
                    actionLayout.setVisibility(View.VISIBLE);
                    countdownLayout.setVisibility(View.VISIBLE);
                    payButton.setText(order.isPayToOfferNumber() ? "付款并取号" : "去付款");
                    if(order.isNeedCountdown()) {
                        // When the end time has passed, the row is drawn as expired and cancelled
                        // with only the delete button. The other page is flagged: channel 4 from
                        // channel -1, or -1 from any other channel.
                        if(order.getEndTimeMillis() <= System.currentTimeMillis()) {
                            countdownText.setText("已过期");
                            orderStatusText.setText("已取消");
                            setVisibleButtons(deleteButton);
                            if(channel == -1) {
                                activity.addStatusCode(4);
                            } else {
                                activity.addStatusCode(-1);
                            }
                        } else {
                            // With time left, the row offers cancel and pay, and a per-second
                            // countdown writes into countdownText.
                            setVisibleButtons(cancelButton, payButton);
                            startCountdown(order, this);
                        }
                    } else {
                        // With no countdown, the end time is shown as a formatted date inside the
                        // jt string resource, for example with the pattern yyyy年MM月dd日 HH:mm.
                        Date date = new Date(order.getEndTimeMillis());
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.US);
                        String endTime = formatter.format(date);
                        CharSequence text = CacheKeyUtils.getColoredText(getActivity(), R.string.jt, endTime, R.color.bt);
                        countdownText.setText(text);
                        setVisibleButtons(cancelButton, payButton);
                    }
                    break;
                // Status 5 offers pay only when paying also takes a number. Otherwise only cancel
                // is shown.
                case 5:
                    if(order.isPayToOfferNumber()) {
                        setVisibleButtons(cancelButton, payButton);
                        payButton.setText("付款并取号");
                    } else {
                        setVisibleButtons(cancelButton);
                    }
                    break;
                // Statuses 8 and 9 offer only cancel. For status 8, the cancel path in onClick may
                // go through a refund check first.
                case 8:
                case 9:
                    setVisibleButtons(cancelButton);
                    break;
                // Status 20 shows the comment button until the order has been commented, then only
                // delete.
                case 20:
                    if(order.isHasCommented()) {
                        setVisibleButtons(deleteButton);
                    } else {
                        setVisibleButtons(commentButton, deleteButton);
                    }
                    break;
                case 2:
                    setVisibleButtons(homePageButton, deleteButton);
                    break;
                // These statuses offer only delete.
                case 10:
                case 12:
                case 14:
                case 15:
                case 16:
                case 18:
                case 19:
                case 21:
                    setVisibleButtons(deleteButton);
                    break;
                default:
                    bottomLayout.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Hides the five action buttons and then shows only those passed in. scanCodeButton is not
         * in this set, so the visibility set for it earlier is kept.
         */
        private void setVisibleButtons(Button... buttons) {
            cancelButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            homePageButton.setVisibility(View.GONE);
            for(Button button : buttons) {
                button.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Records the row's order first, because the handlers that run after a dialog or a network
         * call read selectedOrder, not the row.
         */
        @Override
        public void onClick(View v) {
            selectedOrder = getData();
            switch (v.getId()) {
                case R.id.w0:
                    Bundle bDoctor = new Bundle();
                    bDoctor.putString("DoctorId", selectedOrder.getDoctorInfo().getDoctorId());
                    bDoctor.putInt("Doctor_Type", 2);

                    IntentUtils.startActivity(activity, DoctorHomePageActivity.class, bDoctor);
                    EventTracker.getInstance().onEvent("WD120011");
                    break;
                // When paying also takes a number, checkTakeNumber asks the server first and calls
                // payOrder only if it is allowed. Otherwise payment opens at once.
                case R.id.a1i:
                    if(selectedOrder.isPayToOfferNumber()) {
                        EventTracker.getInstance().onEvent("WD120051");
                        checkTakeNumber();
                    } else {
                        payOrder();
                    }
                    break;
                // After confirmation, a status 8 order that supports refunds goes through the
                // refund check. Every other order is cancelled directly.
                case R.id.a1h:
                    DialogUtils2.showConfirmDialog(getActivity(), "确定取消该订单", "确定", "取消", new DialogUtils2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if(selectedOrder.getOrderStatus() == 8) {
                                if(selectedOrder.isSupportRefund()) {
                                    checkRefundAndCancel();
                                } else {
                                    cancelOrder();
                                }
                            } else {
                                cancelOrder();
                            }
                        }
                    }, null);
                    break;
                // The comment screen is started for result with request code 4098, which
                // onActivityResult handles.
                case R.id.yf:
                    EventTracker.getInstance().onEvent("WD120031");
                    Bundle bundle = new Bundle();
                    bundle.putString("DoctorUserId", selectedOrder.getDoctorInfo().getDoctorId());
                    bundle.putString("PatientServiceId", selectedOrder.getOrderId());
                    bundle.putInt("Doctor_Type", 2);
                    bundle.putInt("Comment_Type", 2);
                    IntentUtils.startActivityForResult(RegistrationOrderFragment.this, DoctorCommentActivity.class, bundle, 4098);
                    break;
                case R.id.a06:
                    EventTracker.getInstance().onEvent("WD120021");
                    openScanCode();
                    break;
                case R.id.a61:
                    Bundle bDetail = new Bundle();
                    bDetail.putString("DoctorId", selectedOrder.getDoctorInfo().getDoctorId());
                    bDetail.putInt("Doctor_Type", 2);
                    IntentUtils.startActivity((BaseActivity) getActivity(), DoctorHomePageActivity.class, bDetail);
                    break;
                case R.id.a1k:
                    EventTracker.getInstance().onEvent("WD120041");
                    DialogUtils2.showConfirmDialog(getActivity(), "确定删除该订单", "确定", "取消", new DialogUtils2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            deleteOrder();
                        }
                    }, null);
                    break;
                // Opens the detail web page with the order id appended as the appointmentOrderId
                // query parameter.
                case R.id.t6:
                    EventTracker.getInstance().onEvent("WD120061");
                    Intent intent=new Intent();
                    intent.putExtra("url", new StringBuilder(H5Consts.getH5URL("page/bookdetail.html")).append("?appointmentOrderId=").append(getData().getOrderId()).toString());
                    IntentUtils.startWithIntent(intent, getActivity(), PayWebViewActivity.class);
                    break;
            }
        }
        /**
         * Passes the hospital name, the patient name and the serializable scan code object to
         * ScanCodeActivity.
         */
        private void openScanCode() {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_HOS_NAME", selectedOrder.getDoctorInfo().getHospitalName());
            bundle.putString("EXTRA_PATIENT_NAME", selectedOrder.getPatientName());
            bundle.putSerializable("EXTRA_SCAN_CODE", selectedOrder.getScanCode());
            IntentUtils.startActivity((Activity) activity, ScanCodeActivity.class, bundle);
        }
    }

    /**
     * Deletes selectedOrder on the server. On success it drops the order from the list and flags
     * the pages that listed it.
     */
    private void deleteOrder() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject check, JSONObject data, String msg) {
                orders.remove(selectedOrder);
                adapter.notifyDataSetChanged();
                // On channel -1, only a status 20 order without a comment flags channel 20,
                // because only such an order also shows on that page. Any other channel flags -1.
                if(channel == -1) {
                    if(selectedOrder.getOrderStatus() == 20
                            && !selectedOrder.isHasCommented()) {
                        activity.addStatusCode(20);
                    }
                } else {
                    activity.addStatusCode(-1);
                }
                ToastUtils.show("订单删除成功");
            }

            // Failure and error leave the list unchanged and show nothing here.
            @Override
            public void onFailure(JSONObject check, String msg) {

            }

            @Override
            public void onError(String error) {

            }
        };

        Map<String, Object> params = new HashMap<>();
        params.put("appointmentOrderId", selectedOrder.getOrderId());

        RequestBuilder builder = new RequestBuilder()
                .setContext(getActivity())
                .setParams(params)
                .setLoadingText("正在删除，请稍候...")
                .setCallback(callback);
        RequestManager.getInstance(getActivity()).deleteAppointmentOrder(builder);
    }

    /**
     * Builds a PayInfo from selectedOrder with service type 3, the pay amount, the insurance flag,
     * the patient id and the hospital id, and then opens PayServiceActivity. It is started without
     * a request code, and this page updates in onEventMainThread when a paid event for the order
     * arrives.
     */
    private void payOrder() {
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
        IntentUtils.startActivity((Activity) activity, PayServiceActivity.class, bundle);
    }

    /**
     * Asks the server whether a number can be taken for selectedOrder. Everything is read from
     * check, and a null check does nothing.
     */
    private void checkTakeNumber() {
        Map<String, Object> params = new HashMap<>();
        params.put("appointmentOrderId", selectedOrder.getOrderId());
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject check, JSONObject data, String msg) {
                if(check != null) {
                    // If canTakeNo is true, payment starts. If not, errorType 1 offers to add a
                    // card through unbindCard, and any other type just shows queryAppointInfo as a
                    // tip.
                    if(check.optBoolean("canTakeNo")) {
                        payOrder();
                    } else {
                        int errorType = check.optInt("errorType");
                        String queryInfo = check.optString("queryAppointInfo");
                        if(errorType == 1) {
                            DialogUtils2.showConfirmDialog(getActivity(), queryInfo, "去绑卡", "取消", new DialogUtils2.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    unbindCard();
                                }
                            }, null);
                        } else {
                            DialogUtils2.showTipDialog(activity, queryInfo, "知道了", null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(JSONObject check, String msg) {

            }

            @Override
            public void onError(String error) {

            }
        };

        RequestBuilder builder = new RequestBuilder()
                .setContext(getActivity())
                .setParams(params)
                .setLoadingText("请稍候...")
                .setCallback(callback);
        RequestManager.getInstance(getActivity()).checkCanTakeNumber(builder);
    }

    /**
     * Asks the server whether selectedOrder can be refunded. If so, CancelOrderActivity opens for
     * result with code 0x1003. If not, noRefundReason is shown in a tip whose confirm does
     * nothing.
     */
    protected void checkRefundAndCancel() {
        Map<String, Object> params = new HashMap<>();
        params.put("appointmentOrderId", selectedOrder.getOrderId());

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject check, JSONObject data, String msg) {
                if(check != null) {
                    boolean canRefund = check.optBoolean("canRefund");
                    String reason = check.optString("noRefundReason");
                    if(canRefund) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EXTRA_DATA", selectedOrder.getOrderId());
                        IntentUtils.startActivityForResult(RegistrationOrderFragment.this, CancelOrderActivity.class, bundle, 0x1003);
                    } else {
                        DialogUtils2.showTipDialog(activity, reason, "确定", new DialogUtils2.ConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(JSONObject check, String msg) {

            }

            @Override
            public void onError(String error) {

            }
        };

        RequestBuilder builder = new RequestBuilder()
                .setContext(getActivity())
                .setParams(params)
                .setLoadingText("请稍候...")
                .setCallback(callback);
        RequestManager.getInstance(getActivity()).checkCanRefund(builder);
    }

    /**
     * Cancels selectedOrder on the server with a fixed remark.
     */
    protected void cancelOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("appointmentOrderId", selectedOrder.getOrderId());
        params.put("remark", "手动取消");

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject check, JSONObject data, String msg) {
                // On channel -1, the order stays and the list reloads from the server. The order's
                // status decides which page is flagged: 4 for status 3, otherwise 6. Other
                // channels drop the order locally and flag -1.
                if(channel == -1) {
                    if(selectedOrder.getOrderStatus() == 3) {
                        activity.addStatusCode(4);
                    } else {
                        activity.addStatusCode(6);
                    }
                    reloadOrders();
                } else {
                    orders.remove(selectedOrder);
                    adapter.notifyDataSetChanged();
                    activity.addStatusCode(-1);
                }
                ToastUtils.show("订单取消成功");
            }

            @Override
            public void onFailure(JSONObject check, String msg) {

            }

            @Override
            public void onError(String error) {

            }
        };

        RequestBuilder builder = new RequestBuilder()
                .setContext(getActivity())
                .setParams(params)
                .setLoadingText("正在取消，请稍候...")
                .setCallback(callback);
        RequestManager.getInstance(getActivity()).cancelAppointmentOrder(builder);
    }

    /**
     * Starts a timer only when the end time is still ahead. The duration is measured from now and
     * ticks come every 1000 ms. For example, an end 90,500 ms away first shows 1分30秒.
     */
    private void startCountdown(final RegistrationOrder order, final RegistrationOrderHolder holder) {
        long endTimeStamp = order.getEndTimeMillis();
        long nowTimeStamp = System.currentTimeMillis();
        if (endTimeStamp - nowTimeStamp > 0) {
            final long millisInFuture = order.getEndTimeMillis() - System.currentTimeMillis();
            CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String remaining = formatRemaining(millisUntilFinished);
                    CharSequence text = CacheKeyUtils.getColoredText(getActivity(), R.string.js, remaining, R.color.bt);
                    holder.countdownText.setText(text);
                }

                // On channel -1, the row switches to the same expired state that refreshView draws
                // for a past end time, and channel 4 is flagged. Other channels remove the order
                // and flag -1. refreshView cancels the timer whenever the row is rebound, so this
                // only fires for the order the row still shows.
                @Override
                public void onFinish() {
                    if(channel == -1) {
                        holder.countdownText.setText("已过期");
                        holder.orderStatusText.setText("已取消");
                        holder.payButton.setVisibility(View.GONE);
                        holder.cancelButton.setVisibility(View.GONE);
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        activity.addStatusCode(4);
                    } else {
                        orders.remove(order);
                        adapter.notifyDataSetChanged();
                        activity.addStatusCode(-1);
                    }
                }
            };
            // Keyed by holder, so this replaces any earlier entry for the same row.
            countDownTimers.put(holder, countDownTimer);
            countDownTimer.start();
        }
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds and leaves out any part that is
     * zero. For example, 3,725,000 ms gives 1小时2分5秒 and 3,600,000 ms gives 1小时.
     */
    private String formatRemaining(long millisUntilFinished) {
        String result = "";
        long hours = millisUntilFinished / (1000 * 60 * 60);
        if (hours > 0) {
            result += hours + "小时";
        } else {
            hours = 0;
        }
        // Minutes come from what is left after whole hours, and seconds from what is left after
        // minutes, so each part stays below its next unit.
        long minutes = (millisUntilFinished - hours * 1000 * 60 * 60) / (1000 * 60);
        if (minutes > 0) {
            result += minutes + "分";
        } else {
            minutes = 0;
        }
        long seconds = (millisUntilFinished - hours * 1000 * 60 * 60 - minutes * 1000 * 60) / 1000;
        if (seconds > 0) {
            result += seconds + "秒";
        }
        return result;
    }

    /**
     * Cancels every timer and then empties the map, so later lookups in refreshView find nothing.
     */
    private void cancelTimers(Map<RegistrationOrderHolder, CountDownTimer> timers) {
        for (CountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
    }

    /**
     * Opens AddCardActivity with the patient id and the hospital id under request code 0x1004.
     * onActivityResult has no case for that code, so coming back triggers no reload here.
     */
    private void unbindCard() {
        Bundle bundle = new Bundle();
        bundle.putString("PATIENT_ID", selectedOrder.getPatientId());
        bundle.putString("HOSPITAL_ID", selectedOrder.getDoctorInfo().getHospitalId());
        IntentUtils.startActivityForResult(this, AddCardActivity.class, bundle, 0x1004);
    }

    /**
     * Detaches the kept rootView from its old parent so that onCreateView can return it to a new
     * container. It also stops all countdowns and unregisters from EventBus. The map is nulled and
     * then rebuilt on the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) (rootView.getParent())).removeView(rootView);
        cancelTimers(countDownTimers);
        EventBus.getDefault().unregister(this);
        countDownTimers = null;
    }

    /**
     * EventBus calls this method on the main thread for each RegistrationOrderPayedEvent while the
     * fragment is registered.
     */
    public void onEventMainThread(RegistrationOrderPayedEvent event) {
        // only the page whose order was paid reacts to the event
        if(selectedOrder != null && event.getOrderId().equals(selectedOrder.getOrderId())) {
            // Both branches reload this page and flag channel 6. Channel -1 also flags 4, and any
            // other channel also flags -1.
            if(channel == -1) {
                reloadOrders();
                activity.addStatusCode(4);
                activity.addStatusCode(6);
            } else {
                reloadOrders();
                activity.addStatusCode(-1);
                activity.addStatusCode(6);
            }
        }
    }

    /**
     * Handles only results that come back with RESULT_OK. Cancelled results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4098:
                    // After a comment, channel -1 marks the order as commented in place, so
                    // refreshView hides the comment button, and flags 20. Other channels drop the
                    // order and flag -1.
                    if(channel == -1) {
                        selectedOrder.setHasCommented(true);
                        adapter.notifyDataSetChanged();
                        activity.addStatusCode(20);
                    } else {
                        orders.remove(selectedOrder);
                        adapter.notifyDataSetChanged();
                        activity.addStatusCode(-1);
                    }
                    break;
                // After a refund cancellation, channels -1 and 6 are flagged and this page reloads
                // from the server.
                case 0x1003:
                    activity.addStatusCode(-1);
                    activity.addStatusCode(6);
                    reloadOrders();
                    break;
            }
        }
    }
}
