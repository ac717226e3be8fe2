/*
 * Lists the user's doctor-service records in a pull-to-refresh list, paged 20 at a time from the
 * server. Each row's state decides which action controls it shows. Those controls open a chat or
 * the doctor's home page, buy a service, write a comment, unbind or delete. A click first stores
 * the row in selectedService, because the confirm dialogs, request callbacks and the comment
 * result all act on that shared field afterwards. Bind and trade events received through EventBus
 * only set a flag, and onResume reloads the first page once when it is set. The EventBus
 * registration made in loadData is undone in onDestroy.
 */
package com.hk515.patient.mine.my_doctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.advice.DoctorHomePageActivity;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.RecordBaseActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.DoctorService;
import com.hk515.patient.entity.OrderDoctor;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.event.DoctorBindEvent;
import com.hk515.patient.entity.event.ServiceTradeEvent;
import com.hk515.patient.im.ChatMessageDao;
import com.hk515.patient.im.Conversation;
import com.hk515.patient.im.ConversationManager;
import com.hk515.patient.message.DoctorChatActivity;
import com.hk515.patient.message.DoctorCommentActivity;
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
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.visit.PayServiceActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyDoctorActivity extends RecordBaseActivity implements SwipyRefreshLayout.OnRefreshListener, TitleBar.FunctionClickListener {

    /**
     * Backing list shared with the adapter; it is created on the first successful load and cleared
     * or appended in place afterwards.
     */
    private List<DoctorService> doctorServices;
    private DoctorServiceAdapter adapter;

    /**
     * Row whose control was last clicked; the delete, unbind and comment-result paths read it
     * after the user confirms or returns.
     */
    private DoctorService selectedService;
    /**
     * Set by EventBus handlers and consumed in onResume, so any number of events while away causes
     * one reload.
     */
    private boolean needsRefresh;

    @Override
    public void initData() {
        // Zero-height header and footer views; these add no visible space.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(0)));

        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(0)));

        listView.addHeaderView(header);

        listView.addFooterView(footer);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setupDefaults();
        // Pulling stays off until a load returns at least one item.
        refreshLayout.setEnabled(false);

        loadData();
    }

    @Override
    protected void loadData() {
        titleBar.setTextTitle(getResources().getString(R.string.gp));
        titleBar.setFunctionText("购买历史");
        setPageCode("WDYS1000");
        listView.setDivider(getResources().getDrawable(R.color.l));
        // Rows are separated by a 10dp band drawn in a color resource.
        listView.setDividerHeight(DensityUtils.dp2px(10));
        titleBar.setFunctionClickListener(this);

        // First page, shown with the loading view over the window.
        loadServices(0, true);

        EventBus.getDefault().register(this);
    }

    /**
     * startIndex is the offset into the server's list; 0 means reload from the top. showLoading
     * picks both the decor-view overlay and the flag passed to the request.
     */
    private void loadServices(final int startIndex, final boolean showLoading) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("startIndex", startIndex);
        values.put("pageSize", 20);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject data, String msg) {
                if (doctorServices == null) {
                    doctorServices = new ArrayList<>();
                } else if (startIndex == 0) {
                    doctorServices.clear();
                }

                final List<DoctorService> services = DoctorServiceParser.parse(data);
                doctorServices.addAll(services);

                // An empty result on any page leaves the list empty only if nothing was loaded
                // before; then the empty view is shown and pulling is turned off.
                if (doctorServices.size() > 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    DialogUtils.showEmptyView(MyDoctorActivity.this);
                    refreshLayout.setEnabled(false);
                }

                // A top reload installs a new adapter on the same list; appends only notify the
                // existing one.
                if (startIndex == 0) {
                    adapter = new DoctorServiceAdapter(doctorServices);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // A short page means the server has no more, so only top refresh is allowed.
                // Example: 20 items held, the bottom pull asks from 20, and getting 7 back sets
                // TOP only. A full 20 keeps BOTH.
                if (services.size() < 20) {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }

                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(JSONObject response, String msg) {
                // Failure and error only stop the spinner; the current list stays as it was.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestBuilder builder = new RequestBuilder()
                .setContext(this)
                .setParams(values)
                .setLoadingView(showLoading ? getWindow().getDecorView() : null)
                .setCallback(callback);

        RequestManager.getInstance(this).getMyDoctorServices(builder, showLoading);
    }

    @Override
    public void onFunctionClick() {
        // The title-bar function button opens the purchase history screen.
        IntentUtils.openActivity(this, ServicePayedHistoryActivity.class);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadServices(0, false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            // The next page starts at the current list size, e.g. 40 after two full pages.
            loadServices(doctorServices.size(), false);
        }
    }

    private void confirmDeleteDoctor() {
        // Confirmation warns that deleting also removes the chat history; deleteDoctor runs only
        // on confirm.
        DialogUtils2.showConfirmDialog(this, "删除该医生后同时将删除与该医生的聊天记录", "确定", "取消", new DialogUtils2.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteDoctor();
            }
        }, null);
    }

    /**
     * Reads selectedService, so it must follow an onClick that set it.
     */
    private void deleteDoctor() {
        HashMap<String, Object> values = new HashMap<>();
        values.put("doctorUserId", selectedService.getDoctor().getDoctorId());
        values.put("patientUserId", UserManager.getInstance().getUserInfo().getUserID());

        DialogUtils.showLoading(this, "正在删除，请稍候...");

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject data, String msg) {
                // The server reports success as a boolean under data's "data" key; false or
                // missing shows the server message instead.
                if (data.optBoolean("data")) {
                    // Removes the row locally rather than reloading the list.
                    doctorServices.remove(selectedService);
                    adapter.notifyDataSetChanged();

                    // Local chat cleanup errors are swallowed, so the row stays removed even if
                    // the local deletion fails.
                    try {
                        // clean message data
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        ConversationManager.deleteConversation(userInfo.getUserID(), selectedService.getDoctor().getDoctorId());
                        ChatMessageDao.deleteMessages(userInfo.getUserID(), selectedService.getDoctor().getDoctorId());
                    } catch (Exception ignored) {
                    }

                } else {
                    ToastUtils.show(msg);
                }
            }

            @Override
            public void onFailure(JSONObject response, String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        };

        RequestBuilder builder = new RequestBuilder()
                .setContext(this)
                .setParams(values)
                .setCallback(callback);

        RequestManager.getInstance(this).deleteMyDoctor(builder);
    }

    private void confirmUnbindDoctor() {
        DialogUtils2.showConfirmDialog(this, "确定解除绑定该医生", "确定", "取消", new DialogUtils2.ConfirmListener() {
            @Override
            public void onConfirm() {
                unbindDoctor();
            }
        }, null);
    }

    /**
     * Same request shape as deleteDoctor; only the endpoint and the local update on success
     * differ.
     */
    private void unbindDoctor() {
        HashMap<String, Object> values = new HashMap<>();
        values.put("doctorUserId", selectedService.getDoctor().getDoctorId());
        values.put("patientUserId", UserManager.getInstance().getUserInfo().getUserID());

        DialogUtils.showLoading(this, "正在解绑，请稍候...");

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject data, String msg) {
                if (data.optBoolean("data")) {
                    // The row is patched in place instead of reloaded: the service name shows
                    // "--", and the relation status and name change, which refreshView uses to
                    // pick the row's controls.
                    selectedService.setServiceName("--");
                    selectedService.getDoctor().setRelationStatus(3);
                    selectedService.getDoctor().setRelationName("已取消绑定");
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(msg);
                }
            }

            @Override
            public void onFailure(JSONObject response, String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        };

        RequestBuilder builder = new RequestBuilder()
                .setContext(this)
                .setParams(values)
                .setCallback(callback);

        RequestManager.getInstance(this).unbindMyDoctor(builder);
    }

    /**
     * Binds one DoctorService to a row and handles clicks on it; the row view and each control
     * share this holder as listener.
     */
    class DoctorServiceHolder extends BaseViewHolder<DoctorService> implements View.OnClickListener {

        private TextView startTimeView;
        private TextView leftTimeView;
        private TextView relationView;
        private TextView scoreView;
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView jobView;
        private TextView departmentView;
        private TextView hospitalView;
        private TextView serviceNameView;

        private Button bindButton;
        private Button service2Button;
        private Button service3Button;
        private Button unbindButton;
        private Button commentButton;

        private RelativeLayout itemLayout;
        private TextView commentedView;

        @Override
        public void refreshView() {
            // Empty strings replace null text values; a null doctor object is not handled here.
            DoctorService service = getData();
            OrderDoctor doctor = service.getDoctor();

            startTimeView.setText(StringUtils.nullToEmpty(service.getStartTime()));
            leftTimeView.setText(StringUtils.nullToEmpty(service.getLeftTime()));
            scoreView.setText(StringUtils.nullToEmpty(doctor.getRecommendScore()));
            relationView.setText(StringUtils.nullToEmpty(doctor.getRelationName()));
            nameView.setText(StringUtils.nullToEmpty(doctor.getDoctorName()));
            jobView.setText(StringUtils.nullToEmpty(doctor.getJob()));
            departmentView.setText(StringUtils.nullToEmpty(doctor.getDepartment()));
            hospitalView.setText(StringUtils.nullToEmpty(doctor.getHospitalName()));
            if (StringUtils.isEmpty(service.getServiceName())) {
                serviceNameView.setText("--");
            } else {
                serviceNameView.setText(service.getServiceName());
            }
            iconView.setImageURI(Uri.parse(StringUtils.nullToEmpty(doctor.getIconUrl())));

            // Four states are checked in order and the first match wins. Bound rows get the
            // bindButton, whose click confirms an unbind. Active services get the comment button,
            // or the commented label once commented. Unbound rows get unbindButton, whose click
            // confirms a delete. Any other state shows no control.
            if (doctor.isDoctorBind()) {
                JSONObject services = doctor.getOpenServices();
                showButtons(bindButton);
                // Service buttons are shown after showButtons, which would otherwise hide them
                // again. A button appears only when its key "2" or "3" exists in the open-services
                // object; onClick later reads that key's value as the price.
                if (services != null) {
                    if (services.opt("3") != null) {
                        service3Button.setVisibility(View.VISIBLE);
                    }
                    if (services.opt("2") != null) {
                        service2Button.setVisibility(View.VISIBLE);
                    }
                }
            } else if (doctor.isDoctorServiceOn()) {
                if (service.isHasCommented()) {
                    showButtons();
                    commentedView.setVisibility(View.VISIBLE);
                } else {
                    showButtons(commentButton);
                }
            } else if (doctor.isDoctorUnBind()) {
                showButtons(unbindButton);
            } else {
                showButtons();
            }
        }

        @Override
        public View initView() {
            View view = View.inflate(MyDoctorActivity.this, R.layout.dj, null);

            startTimeView = (TextView) view.findViewById(R.id.y5);
            leftTimeView = (TextView) view.findViewById(R.id.y6);
            relationView = (TextView) view.findViewById(R.id.y7);
            scoreView = (TextView) view.findViewById(R.id.w8);
            iconView = (SimpleDraweeView) view.findViewById(R.id.w0);
            nameView = (TextView) view.findViewById(R.id.w2);
            jobView = (TextView) view.findViewById(R.id.r8);
            departmentView = (TextView) view.findViewById(R.id.y8);
            hospitalView = (TextView) view.findViewById(R.id.w5);
            serviceNameView = (TextView) view.findViewById(R.id.y_);

            bindButton = (Button) view.findViewById(R.id.yb);
            service2Button = (Button) view.findViewById(R.id.yc);
            service3Button = (Button) view.findViewById(R.id.yd);
            unbindButton = (Button) view.findViewById(R.id.ye);
            commentButton = (Button) view.findViewById(R.id.yf);

            itemLayout = (RelativeLayout) view.findViewById(R.id.vz);

            commentedView = (TextView) view.findViewById(R.id.yg);

            // Passes this holder together with the row layout and five buttons; their ids are
            // exactly the cases handled in onClick.
            CacheKeyUtils.setOnClickListeners(this, new View[]{itemLayout, bindButton, service2Button, service3Button, unbindButton, commentButton});

            return view;
        }

        /**
         * Every optional control, including the commented label, is hidden first so only the ones
         * for the current state remain. Calling it with no arguments hides all of them.
         */
        private void showButtons(Button... buttons) {
            bindButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            service3Button.setVisibility(View.GONE);
            service2Button.setVisibility(View.GONE);
            unbindButton.setVisibility(View.GONE);
            commentedView.setVisibility(View.GONE);
            for (Button button : buttons) {
                button.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Stored before the switch because the confirm dialogs and onActivityResult act on
            // this field later, not on the clicked view.
            selectedService = getData();

            switch (view.getId()) {
                case R.id.vz:
                    Bundle bundle = new Bundle();
                    // An unbound doctor opens the home page and returns early; every other state
                    // opens a chat built from the doctor's data.
                    if (getData().getDoctor().isDoctorUnBind()) {
                        //解除绑定状态进入医生主页
                        bundle.putString("DoctorId", getData().getDoctor().getDoctorId());
                        bundle.putInt("Doctor_Type", getData().getDoctor().getDoctorType());
                        IntentUtils.startActivity(MyDoctorActivity.this, DoctorHomePageActivity.class, bundle);
                        return;
                    }

                    Conversation conversation = new Conversation();
                    conversation.setMessageType(1);
                    conversation.setOwnerId(UserManager.getInstance().getUserInfo().getUserID());
                    conversation.setChatType(1);
                    conversation.setOppositeChatId(selectedService.getDoctor().getChatId());
                    conversation.setOppositeId(selectedService.getDoctor().getDoctorId());
                    conversation.setName(selectedService.getDoctor().getDoctorName());
                    conversation.setPhotoUrl(selectedService.getDoctor().getIconUrl());

                    bundle.putSerializable("EXTRA_DATA", conversation);
                    IntentUtils.startActivity(MyDoctorActivity.this, DoctorChatActivity.class, bundle);
                    break;
                case R.id.yb:
                    confirmUnbindDoctor();
                    break;
                case R.id.yc:
                    PayInfo payInfo2 = new PayInfo();
                    payInfo2.setDoctorId(selectedService.getDoctor().getDoctorId());
                    // Key "2" supplies the price and maps to service type 2. Key "3" in the next
                    // case maps to service type 1. optDouble gives NaN if the key is absent.
                    payInfo2.setPrice(selectedService.getDoctor().getOpenServices().optDouble("2"));
                    payInfo2.setDoctorName(selectedService.getDoctor().getDoctorName());
                    payInfo2.setServiceType(2);

                    bundle = new Bundle();
                    bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo2);
                    bundle.putSerializable("DoctorObj", toDoctorInfo(selectedService.getDoctor()));

                    IntentUtils.startActivity(MyDoctorActivity.this, PayServiceActivity.class, bundle);
                    break;
                case R.id.yd:
                    PayInfo payInfo = new PayInfo();
                    payInfo.setDoctorId(selectedService.getDoctor().getDoctorId());
                    payInfo.setPrice(selectedService.getDoctor().getOpenServices().optDouble("3"));
                    payInfo.setDoctorName(selectedService.getDoctor().getDoctorName());
                    payInfo.setServiceType(1);

                    bundle = new Bundle();
                    bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
                    bundle.putSerializable("DoctorObj", toDoctorInfo(selectedService.getDoctor()));

                    IntentUtils.startActivity(MyDoctorActivity.this, PayServiceActivity.class, bundle);
                    break;
                case R.id.ye:
                    confirmDeleteDoctor();
                    break;
                case R.id.yf:
                    bundle = new Bundle();
                    bundle.putInt("serviceType", selectedService.getServiceType());
                    bundle.putString("DoctorUserId", selectedService.getDoctor().getDoctorId());
                    bundle.putString("PatientServiceId", selectedService.getPatientOrderServiceId());
                    bundle.putInt("Doctor_Type", selectedService.getDoctor().getDoctorType());
                    bundle.putInt("Comment_Type", 1);
                    // The request code 4097 is matched in onActivityResult to mark the row as
                    // commented.
                    IntentUtils.startActivityForResult(MyDoctorActivity.this, DoctorCommentActivity.class, bundle, 4097);
                    break;
            }
        }
    }

    /**
     * Copies only id, name, chat id and icon URL into the object passed to the payment screen.
     */
    private DoctorInfo toDoctorInfo(OrderDoctor orderDoctor) {
        DoctorInfo doctorInfo = new DoctorInfo();
        doctorInfo.setDoctorId(orderDoctor.getDoctorId());
        doctorInfo.setDoctorName(orderDoctor.getDoctorName());
        doctorInfo.setChatId(orderDoctor.getChatId());
        doctorInfo.setIconUrl(orderDoctor.getIconUrl());
        return doctorInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful comment result flips the flag. The next refreshView then shows the
        // commented label in place of the comment button for an active service.
        if (resultCode == RESULT_OK && requestCode == 4097) {
            selectedService.setHasCommented(true);

            adapter.notifyDataSetChanged();
        }
    }

    private class DoctorServiceAdapter extends ListBaseAdapter {

        public DoctorServiceAdapter(List list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder() {
            return new DoctorServiceHolder();
        }
    }

    /**
     * Bind changes only flag a reload, which runs on the next onResume rather than immediately.
     */
    public void onEventMainThread(DoctorBindEvent event) {
        needsRefresh = true;
    }

    public void onEventMainThread(ServiceTradeEvent event) {
        needsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the request, so later events can set it again and cause
        // another reload. The reload starts from the first page without the loading overlay.
        if (needsRefresh) {
            needsRefresh = false;
            loadServices(0, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in loadData so the bus no longer delivers events to this
        // activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
