/*
 * Shows the signed-in patient's doctor-service records as a paged card list, fetched from the
 * server 20 at a time; pull-down reloads from the start and pull-up appends the next page. Each
 * card's holder picks its visible action buttons from the doctor's relation state, and its clicks
 * lead to payment, commenting, unbinding, deleting, the doctor's home page or a chat. Unbind and
 * delete first ask for confirmation, then call the server and update the shared list in place.
 * selectedService is set on every click and read later by those callbacks and by onActivityResult.
 * Bind and trade events only raise a flag that onResume turns into a reload.
 */
package com.hk515.patient.activity.visit.doctor.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BasePagerFragment;
import com.hk515.patient.activity.im.base.ChatMessageDao;
import com.hk515.patient.activity.im.base.Conversation;
import com.hk515.patient.activity.im.base.ConversationStore;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.im.chat.DoctorCommentActivity;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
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
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.DoctorService;
import com.hk515.patient.entity.OrderDoctor;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.event.DoctorBindEvent;
import com.hk515.patient.entity.event.ServiceTradeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 医生服务中的医生Fragment
 */
public class ServiceDoctorFragment extends BasePagerFragment implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Kept across onCreateView calls so the layout is inflated and initViews runs only once per
     * fragment instance.
     */
    private View rootView;
    private SwipyRefreshLayout refreshLayout;
    private MyListView listView;

    /**
     * Null until the first successful load; the adapter is built on this same list, so any change
     * to it appears after notifyDataSetChanged.
     */
    private List<DoctorService> serviceList;
    private ServiceAdapter adapter;
    /**
     * The row last clicked; unbind, delete and the comment result all act on this object, so it
     * must be set before any of them run.
     */
    private DoctorService selectedService;
    /**
     * Raised by EventBus events and cleared in onResume, which then reloads the first page.
     */
    private boolean needRefresh;

    public static ServiceDoctorFragment newInstance(){
        return new ServiceDoctorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is returned unchanged, so state such as the list position
        // is kept.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.cd,null);
            initViews();
        }
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every view here is looked up from it.
     */
    public void initViews() {
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        listView = (MyListView) rootView.findViewById(R.id.v0);
        // The header and footer are 0dp tall, so they take no space themselves; the only spacing
        // comes from the 10dp divider set below.
        View header = new View(getContext());
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(0));
        header.setLayoutParams(headerParams);
        View footer = new View(getContext());
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(0));
        footer.setLayoutParams(footerParams);
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        listView.setDivider(getResources().getDrawable(R.color.l));
        listView.setDividerHeight(UiUtil.dpToPx(10));
    }

    /**
     * The first load shows the loading view, while later reloads do not. The EventBus registration
     * is made here, so events sent before the first lazy load are not received.
     */
    @Override
    public void lazyLoad(){
        loadServices(0, true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPageVisible(){}

    /**
     * TOP restarts from index 0 and replaces the list. BOTTOM uses the current size as the offset:
     * with 20 rows loaded, the next request asks for startIndex 20. BOTTOM is only enabled after a
     * page has loaded, so serviceList is set by then.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadServices(0, false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadServices(serviceList.size(), false);
        }
    }

    /**
     * Detaching the cached rootView from its old parent lets onCreateView hand the same view back,
     * because Android rejects adding a view that already has a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup)rootView.getParent()).removeView(rootView);
    }

    /**
     * One holder per list row, reused across rows by the adapter. It also listens for clicks on
     * its own buttons and card, so each click reads the data currently bound to it.
     */
    class ServiceViewHolder extends com.hk515.patient.activity.base.adapter.ViewHolder<DoctorService> implements
            View.OnClickListener{
        private RelativeLayout cardLayout;
        private SimpleDraweeView avatarView;
        private TextView startTimeView;
        private TextView leftTimeView;
        private TextView relationNameView;
        private TextView scoreView;
        private TextView doctorNameView;
        private TextView jobView;
        private TextView hospitalView;
        private TextView departmentView;
        private TextView serviceNameView;
        private Button unbindButton;
        private Button payButton2;
        private Button payButton3;
        private Button deleteButton;
        private Button commentButton;
        private TextView commentedView;

        /**
         * The checks run in a fixed order of precedence: bound, then service on, then unbound,
         * then none. A bound doctor gets the unbind button plus a pay button for each service key
         * present in openServices. With the service on, the row shows either the "commented" label
         * or the comment button. An unbound doctor gets only the delete button.
         */
        @Override
        public void bindView() {
            DoctorService service = getData();
            OrderDoctor doctor = service.getDoctor();
            startTimeView.setText(StringUtils.safeString(service.getStartTime()));
            leftTimeView.setText(StringUtils.safeString(service.getLeftTime()));
            scoreView.setText(StringUtils.safeString(doctor.getRecommendScore()));
            relationNameView.setText(StringUtils.safeString(doctor.getRelationName()));
            doctorNameView.setText(StringUtils.safeString(doctor.getDoctorName()));
            jobView.setText(StringUtils.safeString(doctor.getJob()));
            departmentView.setText(StringUtils.safeString(doctor.getDepartment()));
            hospitalView.setText(StringUtils.safeString(doctor.getHospitalName()));
            // An empty or null service name shows as "--", the same value unbinding writes.
            serviceNameView.setText(StringUtils.isEmpty(service.getServiceName()) ? "--" : service.getServiceName());
            avatarView.setImageURI(Uri.parse(StringUtils.safeString(doctor.getIconUrl())));
            if(doctor.isDoctorBind()){
                JSONObject services = doctor.getOpenServices();
                // This call hides everything first, so the pay buttons must be made visible after
                // it, as they are below.
                showButtons(unbindButton);
                if(services != null){
                    // Key "3" controls payButton3 and key "2" controls payButton2; onClick reads
                    // the price from the same key.
                    if(services.opt("3")!=null){
                        payButton3.setVisibility(View.VISIBLE);
                    }

                    if(services.opt("2")!=null) {
                        payButton2.setVisibility(View.VISIBLE);
                    }
                }
            }else if(doctor.isDoctorServiceOn()){
                //未解绑，服务开启
                if(service.isHasCommented()){
                    showButtons();
                    commentedView.setVisibility(View.VISIBLE);
                }else {
                    showButtons(commentButton);
                }
            }else if(doctor.isDoctorUnBind()){
                showButtons(deleteButton);
            }else {
                showButtons();
            }
        }

        /**
         * Registers this holder as the click listener for the five buttons and the whole card.
         */
        @Override
        public View createView() {
            View view = View.inflate(getActivity(), R.layout.dj, null);
            startTimeView = (TextView)view.findViewById(R.id.y5);
            leftTimeView = (TextView)view.findViewById(R.id.y6);
            relationNameView = (TextView)view.findViewById(R.id.y7);
            scoreView = (TextView) view.findViewById(R.id.w8);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.w0);
            doctorNameView = (TextView) view.findViewById(R.id.w2);
            jobView = (TextView) view.findViewById(R.id.r8);
            departmentView = (TextView) view.findViewById(R.id.y8);
            hospitalView = (TextView) view.findViewById(R.id.w5);
            serviceNameView = (TextView) view.findViewById(R.id.y_);
            unbindButton = (Button) view.findViewById(R.id.yb);
            payButton2 = (Button) view.findViewById(R.id.yc);
            payButton3 = (Button) view.findViewById(R.id.yd);
            deleteButton = (Button) view.findViewById(R.id.ye);
            commentButton = (Button) view.findViewById(R.id.yf);
            cardLayout = (RelativeLayout) view.findViewById(R.id.vz);
            commentedView = (TextView) view.findViewById(R.id.yg);

            AppUtil.setOnClickListenersArray(this, new View[]{unbindButton, payButton2, payButton3, deleteButton, commentButton, cardLayout});
            return view;
        }

        /**
         * 只显示指定按钮，其它按钮隐藏
         */
        private void showButtons(Button...buttons){
            unbindButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            payButton3.setVisibility(View.GONE);
            payButton2.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            commentedView.setVisibility(View.GONE);
            for(Button btn:buttons){
                btn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Taken from the holder's current data at click time, so later callbacks act on the
            // row that was tapped.
            selectedService = getData();
            switch (v.getId()){
                case R.id.yb://解绑
                    confirmUnbind();
                    DataReportManager.getInstance().reportAction(""); break;
                // Pays for the service stored under key "2", sending serviceType 2. The doctor is
                // also passed as a DoctorInfo under "DoctorObj".
                case R.id.yc://付款
                    PayInfo payInfo2 = new PayInfo();
                    payInfo2.setDoctorId(selectedService.getDoctor().getDoctorId());
                    payInfo2.setPrice(selectedService.getDoctor().getOpenServices().optDouble("2"));
                    payInfo2.setDoctorName(selectedService.getDoctor().getDoctorName());
                    payInfo2.setServiceType(2);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable(PayServiceActivity.payInfoKey, payInfo2);
                    bundle2.putSerializable("DoctorObj", toDoctorInfo(selectedService.getDoctor()));
                    ActivityNavigator.launch(getActivity(),PayServiceActivity.class,bundle2);
                    DataReportManager.getInstance().reportAction(""); break;
                // Pays for the service stored under key "3", but sends serviceType 1, so the key
                // and the type differ here.
                case R.id.yd://付款
                    PayInfo payInfo3 = new PayInfo();
                    payInfo3.setDoctorId(selectedService.getDoctor().getDoctorId());
                    payInfo3.setPrice(selectedService.getDoctor().getOpenServices().optDouble("3"));
                    payInfo3.setDoctorName(selectedService.getDoctor().getDoctorName());
                    payInfo3.setServiceType(1);
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable(PayServiceActivity.payInfoKey, payInfo3);
                    bundle3.putSerializable("DoctorObj", toDoctorInfo(selectedService.getDoctor()));
                    ActivityNavigator.launch(getActivity(), PayServiceActivity.class, bundle3);
                    DataReportManager.getInstance().reportAction(""); break;
                case R.id.ye://删除
                    confirmDelete();break;
                // Request code 4097 must match the check in onActivityResult, which marks the row
                // as commented when the comment screen returns RESULT_OK.
                case R.id.yf://评论
                    Bundle b = new Bundle();
                    b.putInt("serviceType", selectedService.getServiceType());
                    b.putString("DoctorUserId", selectedService.getDoctor().getDoctorId());
                    b.putString("PatientServiceId", selectedService.getPatientOrderServiceId());
                    b.putInt("Doctor_Type", selectedService.getDoctor().getDoctorType());
                    b.putInt("Comment_Type",1);
                    ActivityNavigator.startActivityForResult((BaseActivity)getActivity(),DoctorCommentActivity.class,b,4097);
                    break;
                // An unbound doctor opens the doctor home page. Any other state opens a chat built
                // from the doctor's chat id, id, name and avatar, owned by the logged-in user.
                case R.id.vz://医生主页或聊天
                    Bundle bundle = new Bundle();
                    if(getData().getDoctor().isDoctorUnBind()){
                        bundle.putString("DoctorId",getData().getDoctor().getDoctorId());
                        bundle.putInt("Doctor_Type",getData().getDoctor().getDoctorType());
                        ActivityNavigator.startActivity((BaseActivity)getActivity(), DoctorHomePageActivity.class, bundle);
                    }else {
                        Conversation conversation = new Conversation();
                        conversation.setMessageType(1);
                        conversation.setOwnerId(LoginManager.getInstance().getUserInfo().getUserID());
                        conversation.setChatType(1);
                        conversation.setOppositeChatId(selectedService.getDoctor().getChatId());
                        conversation.setOppositeId(selectedService.getDoctor().getDoctorId());
                        conversation.setName(selectedService.getDoctor().getDoctorName());
                        conversation.setPhotoUrl(selectedService.getDoctor().getIconUrl());
                        bundle.putSerializable("EXTRA_DATA",conversation);
                        ActivityNavigator.startActivity((BaseActivity)getActivity(), DoctorChatActivity.class, bundle);
                    }
                    DataReportManager.getInstance().reportAction(""); break;
            }
        }
    }

    /**
     * The server call runs only when the dialog is confirmed; cancelling does nothing.
     */
    private void confirmUnbind(){
        DialogUtils.showConfirmDialog(getActivity(),"","","", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                unbindDoctor();
            }
        },null);
    }

    /**
     * The request sends the doctor id from selectedService and the logged-in patient's id. On
     * success, the row is kept in place, not removed.
     */
    private void unbindDoctor(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("doctorUserId",selectedService.getDoctor().getDoctorId());
        map.put("patientUserId", LoginManager.getInstance().getUserInfo().getUserID());
        StatusViewUtils.showLoading(getActivity(),"正在解绑，请稍候...");
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject rawResponse, JSONObject data, String msg) {
                // The server answers inside "data"; only true counts as success. The row's name
                // becomes "--", its relation status becomes 3 and its relation name is cleared.
                // bindView then redraws the row from the new status.
                if(data.optBoolean("data")){
                    selectedService.setServiceName("--");
                    selectedService.getDoctor().setRelationStatus(3);
                    selectedService.getDoctor().setRelationName("");
                    adapter.notifyDataSetChanged();
                }else {
                    // On any other answer, the server's message is shown and the row is left as it
                    // was.
                    ToastUtils.show(msg);
                }
            }

            @Override
            public void onSuccess(JSONObject rawResponse, String msg) {

            }

            @Override
            public void onError(String msg) {

            }
        };
        // The same config pattern as deleteService: the activity, the parameter map and the
        // callback.
        RequestConfig config = new RequestConfig().setActivity(getActivity()).setParams(map)
                .setCallback(callback);
        HttpManager.getInstance(getActivity()).patientDoctorRelationUnbundling(config);
    }

    /**
     * The dialog text warns that chat history with the doctor is deleted as well.
     */
    private void confirmDelete(){
        DialogUtils.showConfirmDialog(getActivity(),"删除该医生后同时将删除与该医生的聊天记录","","", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                deleteService();
            }
        },null);
    }

    /**
     * The parameters match unbindDoctor; only the endpoint differs.
     */
    private void deleteService(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("doctorUserId",selectedService.getDoctor().getDoctorId());
        map.put("patientUserId", LoginManager.getInstance().getUserInfo().getUserID());
        StatusViewUtils.showLoading(getActivity(),"正在删除，请稍候...");
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject rawResponse, JSONObject data, String msg) {
                // On success, the row is removed from the shared list first. Then the local
                // conversation and its messages for this user and doctor are deleted. Any
                // exception from that local cleanup is swallowed, so the list update stays.
                if(data.optBoolean("data")){
                    serviceList.remove(selectedService);
                    adapter.notifyDataSetChanged();
                    try{
                        UserInfo user = LoginManager.getInstance().getUserInfo();
                        ConversationStore.deleteConversation(user.getUserID(),selectedService.getDoctor().getDoctorId());
                        ChatMessageDao.deleteConversation(user.getUserID(),selectedService.getDoctor().getDoctorId());
                    }catch (Exception e){}
                }else {
                    ToastUtils.show(msg);
                }
            }

            @Override
            public void onSuccess(JSONObject rawResponse, String msg) {

            }

            @Override
            public void onError(String msg) {

            }
        };
        RequestConfig config = new RequestConfig().setActivity(getActivity()).setParams(map)
                .setCallback(callback);
        HttpManager.getInstance(getActivity()).patientDeleteDoctor(config);
    }

    /**
     * Copies only the id, name, chat id and avatar URL into the object handed to the payment
     * screen.
     */
    private DoctorInfo toDoctorInfo(OrderDoctor doctor){
        DoctorInfo doctorInfo = new DoctorInfo();
        doctorInfo.setDoctorId(doctor.getDoctorId());
        doctorInfo.setDoctorName(doctor.getDoctorName());
        doctorInfo.setChatId(doctor.getChatId());
        doctorInfo.setIconUrl(doctor.getIconUrl());
        return doctorInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Both the code and RESULT_OK must match. The row is then marked as commented, so bindView
        // shows the commented label instead of the button.
        if(resultCode==Activity.RESULT_OK&&requestCode==4097){
            selectedService.setHasCommented(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Supplies a new ServiceViewHolder whenever the base adapter needs one.
     */
    private class ServiceAdapter extends com.hk515.patient.activity.base.adapter.ListBaseAdapter{

        public ServiceAdapter(List<DoctorService> data) {
            super(data);
        }

        @Override
        public com.hk515.patient.activity.base.adapter.ViewHolder getHolder() {
            return new ServiceViewHolder();
        }
    }

    /**
     * Loads one page of 20 starting at startIndex. An offset of 0 clears the list and builds a new
     * adapter; any other offset appends and notifies the existing adapter. showDialog picks
     * whether the loading view is shown.
     */
    private void loadServices(final int startIndex, boolean showDialog) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("startIndex", startIndex);
        params.put("pageSize", 20);
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject rawResponse, JSONObject data,String msg) {
                // The list is created lazily on the first success and cleared only for a reload
                // from index 0, so appended pages add to it.
                if(serviceList==null){
                    serviceList = new ArrayList<>();
                }else {
                    if(startIndex==0){
                        serviceList.clear();
                    }
                }
                List<DoctorService> list = DoctorServiceParser.parseServiceList(data);
                serviceList.addAll(list);
                // An empty result shows the empty view and disables pulling, but only while the
                // fragment is attached to an activity.
                if(serviceList.size()>0){
                    refreshLayout.setEnabled(true);
                }else if(getActivity()!=null){
                    StatusViewUtils.showEmptyView(getActivity());
                    refreshLayout.setEnabled(false);
                }
                if(startIndex==0){
                    adapter = new ServiceAdapter(serviceList);
                    listView.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
                // A short page means there is nothing more to load, so only pull-down stays
                // available. For example, a page of 20 enables BOTH; the next page from index 20
                // returns 7, making 27 rows with TOP only.
                if(list.size()<20){
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }else {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // The spinner is stopped on every outcome: data, a reply without data, and an
                // error.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject rawResponse,String msg) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                refreshLayout.setRefreshing(false);
            }
        };
        // When showDialog is set, rootView is passed as the view for the request's loading state.
        RequestConfig config = new RequestConfig().setActivity(getActivity()).setParams(params).setView(showDialog ? rootView : null)
                .setCallback(jsonCallback);
        HttpManager.getInstance(getActivity()).queryMyDoctor(config, showDialog);
    }

    /**
     * Only sets the flag; the reload waits for onResume, so no request is sent while the page is
     * hidden.
     */
    public void onEventMainThread(DoctorBindEvent event){
        needRefresh = true;
    }

    /**
     * Same as the bind event: a service trade also marks the list for a reload from index 0.
     */
    public void onEventMainThread(ServiceTradeEvent event){
        needRefresh = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so a later resume does not reload again unless a new
        // event arrives.
        if(needRefresh){
            needRefresh = false;
            loadServices(0,false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in lazyLoad.
        EventBus.getDefault().unregister(this);
    }
}
