/*
 * Shows one purchasable service of a doctor (monthly or single consultation) with the doctor card,
 * the price, a buy button and a paged list of user comments under a header. initData reads the
 * intent, sends the doctor-detail and comment requests, and starts a handler poll that hides the
 * status view once both success callbacks have set their loaded flags. The doctor callback fills
 * selectedService and the header service view, and the buy button needs both doctor and
 * selectedService to open the payment screen. A pull from the top reloads the first page of
 * comments, and a pull from the bottom appends from the current list size.
 */
package com.hk515.patient.activity.visit.doctor.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.DoctorCommentView;
import com.hk515.patient.common.view.uiView.DoctorItem;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.DoctorComment;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.DoctorInfoService;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.PayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BuyServiceDetail extends BaseActivity implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private TitleBar titleBar;
    private RelativeLayout headerView;
    private RelativeLayout serviceContainer;
    private DoctorItem doctorItem;
    private RelativeLayout commentEntry;
    private TextView priceText, commentTitle, commentCount;
    private Button buyButton;

    private SwipyRefreshLayout refreshLayout;
    private MyListView listView;
    private ServiceCommentAdapter adapter;

    private String doctorId;
    private DoctorInfoService selectedService;
    private DoctorInfo doctor;
    private int serviceType;    //1=>包月服务；2=>单次咨询
    private List<DoctorComment> comments;
    private String totalCount;  //一共多少条评论
    /**
     * Service type sent with comment requests: 2 for single consultation and 1 for anything else,
     * set only through updateApiServiceType.
     */
    private int apiServiceType;

    private final String appraisePath = "Appraise/QueryAllAppraiseByDoctorUserId";
    private final String doctorDetailPath = "PreTreatment/GetDoctorDetail";
    private final int pageStep = 5;
    private final int checkLoadedMessage = 1000;
    /**
     * Paging window. startIndex is what loadComments sends; it is reset to 0 on a top refresh and
     * moved to the list size on a bottom refresh.
     */
    private int startIndex = 0, endIndex = startIndex + (pageStep - 1);
    /**
     * loadingMore picks append or replace in the comment callback and stays true after a bottom
     * load until the next top refresh. noMoreData is set by an empty page and blocks further
     * bottom loads.
     */
    private boolean loadingMore = false, noMoreData = false;
    /**
     * Set by the two data-success callbacks and polled by handler to decide when to hide the
     * status view.
     */
    private boolean doctorLoaded = false, commentsLoaded = false;

    @Override
    protected void initView() {
        setContentView(R.layout.a3);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.eq);
        refreshLayout.setupDefaults();
        listView = (MyListView) findViewById(R.id.er);
        titleBar = (TitleBar) findViewById(R.id.ck);
        buyButton = (Button) findViewById(R.id.eu);
        priceText = (TextView) findViewById(R.id.et);

        // The header is inflated without a parent and added to the list, so the doctor card,
        // service box and comment heading scroll with the comments.
        headerView = (RelativeLayout) View.inflate(this, R.layout.ch, null);
        commentEntry = (RelativeLayout) headerView.findViewById(R.id.d1);
        doctorItem = (DoctorItem) headerView.findViewById(R.id.cm);
        serviceContainer = (RelativeLayout) headerView.findViewById(R.id.cw);
        commentTitle = (TextView) headerView.findViewById(R.id.d3);
        commentCount = (TextView) headerView.findViewById(R.id.d4);
        listView.addHeaderView(headerView);

        buyButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        selectedService = (DoctorInfoService) getIntent().getSerializableExtra("Service_Obj");
        serviceType = getIntent().getIntExtra("Service_Type", 1);
        doctor = (DoctorInfo) getIntent().getSerializableExtra("DoctorObj");
        doctorId = getIntent().getStringExtra("Doctor_Id");
        setPageCode(getIntent().getStringExtra("Page_Code"));

        String title = "包月服务";

        // Either signal forces single-consultation mode. For example, Service_Type 1 with a
        // selected service of type 2 still ends as serviceType 2 with the single-consultation
        // title; otherwise the extra (default 1) is kept.
        if(serviceType == 2 || (selectedService != null && selectedService.getServiceType() == 2)){
            title = "单次咨询";
            serviceType = 2;
        }

        titleBar.setTextTitle(title);
        // Without a doctor id nothing can be loaded, so the error is logged and the activity
        // finishes. When an id is present, apiServiceType is set here before loadComments reads
        // it.
        if(doctorId != null) {
            loadDoctorDetail();
            updateApiServiceType(serviceType);
        }else{
            LogUtils.error("进入服务购买参数传递错误！ 医生实体："+doctor+" 医生id："+doctorId);
            finish();
        }
        loadComments();

        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        // The list and adapter are created after the request is sent; the callbacks fill this same
        // list instance, which the adapter reads.
        comments = new ArrayList<>();
        adapter = new ServiceCommentAdapter(comments);
        listView.setAdapter(adapter);

        // Starts the polling loop described at handler.
        handler.sendEmptyMessage(checkLoadedMessage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eu:
                // When the user is not logged in, this opens login and returns, so no payment info
                // is built.
                if (!LoginManager.getInstance().isLoggedIn()) {
                    ActivityNavigator.startActivity(this, LoginActivity.class);
                    return;
                }
                if(2 == serviceType){
                }
                // The tap does nothing unless both doctor and selectedService are set, either from
                // the intent extras or from the doctor-detail callback.
                if(doctor != null && selectedService != null){
                    PayInfo payInfo = new PayInfo();
                    payInfo.setDoctorId(doctor.getDoctorId());
                    // The service price is converted with Double.valueOf, and serviceType passes
                    // on the 1 or 2 resolved in initData.
                    payInfo.setPrice(Double.valueOf(selectedService.getServicePrice()));
                    payInfo.setDoctorName(doctor.getDoctorName());
                    payInfo.setServiceType(serviceType);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(PayServiceActivity.payInfoKey,payInfo);
                    bundle.putSerializable("DoctorObj",doctor);
                    ActivityNavigator.startActivityWithBundle((Activity) this, PayServiceActivity.class,bundle);
                }
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction){
            case TOP:
                // A top pull restarts paging: the flags are cleared and startIndex goes back to 0,
                // so the callback replaces the list instead of appending.
                noMoreData = false;
                loadingMore = false;
                startIndex = 0;
                endIndex = startIndex + (pageStep - 1);
                loadComments();
                break;
            case BOTTOM:
                if(!noMoreData){
                    loadingMore = true;
                    // The next page starts at the count already shown; for example, 20 loaded
                    // comments send startIndex 20 with pageSize 20.
                    startIndex = comments.size();
                    endIndex = startIndex + pageStep;
                    loadComments();
                }else{
                    // Once an empty page has been seen, this ends the spinner right away and loads
                    // nothing.
                    refreshLayout.setRefreshing(false);
                    ToastUtils.show("没有更多数据了");
                }
                break;
        }
    }

    /**
     * Polls once a second. If both loaded flags are true, it hides the status view and stops;
     * otherwise it re-posts itself. A request that does not succeed with data leaves its flag
     * false, so polling continues until onDestroy.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case checkLoadedMessage:
                    if(doctorLoaded&&commentsLoaded){
                        StatusViewUtils.hideStatusView(BuyServiceDetail.this);
                        LogUtils.debug("------请求全部完成");
                    }else{
                        sendEmptyMessageDelayed(checkLoadedMessage, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops the pending poll message so the handler stops re-posting after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private JsonCallback commentCallback = new JsonCallback() {
        @Override
        public void onSuccessWithData(JSONObject data, JSONObject jsonObject, String message) {
            List<DoctorComment> cmts = new ArrayList<>();
            // totalCount falls back to "0" when the response has no data object or no totalCount
            // key, and updateCommentCount then shows no comments.
            if(data != null){
                totalCount = data.optString("totalCount","0");
            }else{
                totalCount = "0";
            }
            if(!loadingMore) updateCommentCount();  //刷新状态下才刷新计数

            GetEntity.getDoctorServiceCommentList(jsonObject,cmts);

            // There are three outcomes. A non-empty page replaces the list on refresh or appends
            // on load more; an empty page sets noMoreData; a non-empty page while noMoreData is
            // already set is ignored. commentsLoaded is set in all three.
            if(cmts.size() > 0 && !noMoreData){
                if(!loadingMore){
                    comments.clear();
                    comments.addAll(cmts);
                }else {
                    comments.addAll(cmts);
                }
                adapter.notifyDataSetChanged();
            }else if(cmts.size() == 0){
                if(loadingMore) ToastUtils.show("没有更多数据了");
                noMoreData = true;
            }
            refreshLayout.setRefreshing(false);
            commentsLoaded = true;
        }

        @Override
        public void onSuccess(JSONObject jsonObject, String s) {
            // onSuccess and onError only stop the spinner; commentsLoaded stays false, so the
            // status-view poll keeps running.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String error) {
            refreshLayout.setRefreshing(false);
        }
    };

    private JsonCallback doctorCallback = new JsonCallback() {
        @Override
        public void onSuccessWithData(JSONObject data, JSONObject response, String msg) {
            LogUtils.debug("------response" +response);
            // Builds a fresh DoctorInfo from the response, replacing any doctor passed in the
            // intent, and shows it in the header card.
            doctor = new DoctorInfo();
            GetEntity.getDoctorDetail(response, doctor);
            doctorItem.setData(doctor);
            // Each service whose type equals serviceType becomes selectedService and gets its own
            // view in the service box; with several matches, the buy button uses the last one.
            for (DoctorInfoService service : doctor.getServicesList()) {
                if (serviceType == service.getServiceType()) {
                    selectedService = service;
                    addServiceView(service);
                }
            }
            // Set only on data success; the empty onSuccess and onError leave it false.
            doctorLoaded = true;
        }

        @Override
        public void onSuccess(JSONObject data, String message) {

        }

        @Override
        public void onError(String error) {

        }
    };

    private void loadComments(){
        // Comments are requested for doctorType 1 and apiServiceType, 20 per page from startIndex.
        Map<String,Object> map = new HashMap<>();
        map.put("doctorId",doctorId);
        map.put("doctorType", 1);
        map.put("serviceType",apiServiceType);
        map.put("startIndex", startIndex);
        map.put("pageSize", 20);

        RequestConfig config = new RequestConfig();
        config.setActivity(this);
        config.setParams(map);
        config.setCallback(commentCallback);
        HttpManager.getInstance(this).queryPageByDoctorId(config);
    }

    private void loadDoctorDetail() {
        Map<String,Object> map = new HashMap<>();
        map.put("doctorId",doctorId);
        map.put("doctorType", 1);
        RequestConfig config = new RequestConfig();
        config.setParams(map);
        config.setView(getWindow().getDecorView());
        config.setActivity(this);
        config.setCallback(doctorCallback);
        HttpManager.getInstance(this).getDoctorDetail(config);
    }

    private void updateCommentCount(){
        // Exactly "0" hides the count and shows the no-comments title; any other value, e.g. "12",
        // shows "(12)" beside the user-review title.
        if("0".equals(totalCount)){
            commentCount.setVisibility(View.INVISIBLE);
            commentTitle.setText("暂无评论");
        }else{
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText("("+totalCount+")");
            commentTitle.setText("用户评价");
        }
    }

    private void addServiceView(DoctorInfoService service) {
        if (service != null) {
            View serviceView;
            // Type 2 uses the single-consultation layout, and every other type uses the other
            // layout.
            if(2 == service.getServiceType()){
                serviceView = View.inflate(this, R.layout.df, null);
            }else if(1 == service.getServiceType()){
                serviceView = View.inflate(this, R.layout.dg, null);
            }else{
                serviceView = View.inflate(this, R.layout.dg, null);
            }
            serviceView.setBackgroundColor(getResources().getColor(R.color.q));
            View disCountView = serviceView.findViewById(R.id.xq);
            View oldPriceView = serviceView.findViewById(R.id.xr);
            TextView unitPriceView = (TextView) serviceView.findViewById(R.id.xv);
            TextView purchaseCountView = (TextView) serviceView.findViewById(R.id.xu);

            disCountView.setVisibility(View.VISIBLE);
            oldPriceView.setVisibility(View.INVISIBLE);
            unitPriceView.setVisibility(View.VISIBLE);

            purchaseCountView.setText(service.getServicePatientCount() + "人购买");

            // The bottom bar shows the price without a unit, while the service box adds a unit by
            // type. For example, price 30 of type 1 shows the prefix and 30 at the bottom, and the
            // same text followed by " / 月" in the box.
            String price = "\uffe5" + service.getServicePrice();
            priceText.setText(price);
            if (2 == service.getServiceType()) {
                price += " / 次";
            } else if (1 == service.getServiceType()) {
                price += " / 月";
            }
            unitPriceView.setText(price);

            // Recomputes apiServiceType from the activity's serviceType, not from the service, so
            // it stays 1 or 2 as resolved in initData.
            updateApiServiceType(serviceType);

            serviceContainer.addView(serviceView);
        }
    }

    private void updateApiServiceType(int type){
        if(2 == type){
            apiServiceType = 2;
        }else{
            apiServiceType = 1;
        }
    }

    /**
     * Adapter over the shared comments list, with one ServiceCommentHolder per row.
     */
    private class ServiceCommentAdapter extends ListBaseAdapter<DoctorComment> {

        public ServiceCommentAdapter(List<DoctorComment> mDatas) {
            super(mDatas);
        }

        @Override
        public ViewHolder<DoctorComment> getHolder() {
            return new ServiceCommentHolder();
        }
    }

    /**
     * Keeps the DoctorCommentView it creates in createView; bindView fills it with the item
     * returned by getData.
     */
    private class ServiceCommentHolder extends ViewHolder<DoctorComment>{

        private DoctorCommentView commentView;

        @Override
        public void bindView() {
            DoctorComment comment = getData();
            commentView.setData(comment);
        }

        @Override
        public View createView() {
            commentView = new DoctorCommentView(BuyServiceDetail.this);
            return commentView;
        }
    }

}
