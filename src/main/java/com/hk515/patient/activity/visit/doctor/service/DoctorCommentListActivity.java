/*
 * Lists a doctor's comments, filtered by service type through a row of tabs in the list header,
 * with header texts for the total and high-praise counts. initData reads the doctor from the
 * intent, shows one tab per provided service type, and loads the first page for all types. A tab
 * tap or a top pull reloads from index 0 and replaces the list, while a bottom pull asks for the
 * page after the comments already shown and appends it. Every request goes through loadComments
 * with the shared commentCallback, which uses loadingMore and noMoreData to decide between
 * replacing, appending and stopping.
 */
package com.hk515.patient.activity.visit.doctor.service;

import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.DoctorCommentView;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.DoctorComment;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.DoctorInfoService;
import com.hk515.patient.entity.GetEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DoctorCommentListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    private TitleBar titleBar;
    private MyListView listView;
    private SwipyRefreshLayout refreshLayout;

    private String doctorId;
    private int doctorType;
    private List<DoctorComment> comments;
    private CommentAdapter adapter;
    /**
     * Type sent with requests: 0 for the all tab, otherwise the service type 1, 2 or 3 of the
     * selected tab.
     */
    private int serviceType;

    private Button allTab,threeTab,twoTab,oneTab;
    private TextView totalLabel,totalCountText,thirdCountText,highPraiseCountText;

    /**
     * Id of the last tapped tab. It starts at 0, so the first tap on the already highlighted all
     * tab still reloads.
     */
    private int selectedTabId;

    private final String appraisePath = "Appraise/QueryAllAppraiseByDoctorUserId";

    /**
     * noMoreData is set by an empty page and blocks bottom loads; loadingMore tells the callback
     * to append instead of replace.
     */
    private boolean noMoreData = false;
    private boolean loadingMore = false;

    @Override
    protected void initView() {
        setContentView(R.layout.af);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);
        listView = (MyListView) findViewById(R.id.iy);
        titleBar = (TitleBar) findViewById(R.id.ck);

        // Inflated with the list as parent for layout params but not attached; it is added as a
        // list header at the end of initView.
        RelativeLayout headerContainer = (RelativeLayout) getLayoutInflater().inflate(R.layout.g9, listView, false);
        allTab = (Button) headerContainer.findViewById(R.id.iq);
        threeTab = (Button) headerContainer.findViewById(R.id.ir);
        twoTab = (Button) headerContainer.findViewById(R.id.is);
        oneTab = (Button) headerContainer.findViewById(R.id.it);

        totalLabel = (TextView) headerContainer.findViewById(R.id.iu);
        totalCountText = (TextView) headerContainer.findViewById(R.id.iv);
        thirdCountText = (TextView) headerContainer.findViewById(R.id.iw);
        highPraiseCountText = (TextView) headerContainer.findViewById(R.id.ix);

        /**
         * 利用id来管理按钮选中状态
         */
        tabButtons.put(R.id.iq,allTab);
        tabButtons.put(R.id.ir,threeTab);
        tabButtons.put(R.id.is,twoTab);
        tabButtons.put(R.id.it,oneTab);
        // All tabs share one listener, which identifies the tapped tab by its view id.
        for (int i = 0; i <tabButtons.size() ; i++) {
            tabButtons.valueAt(i).setOnClickListener(tabClickListener);
        }

        // Highlights the all tab, matching the serviceType 0 used for the first load.
        selectTab(R.id.iq);

        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(this);

        listView.addHeaderView(headerContainer);
    }

    @Override
    public void initData() {
        DoctorInfo doctor = (DoctorInfo) getIntent().getSerializableExtra("DOC_INFO");
        // 0 requests comments for all service types.
        serviceType = 0;
        doctorId = doctor.getDoctorId();
        doctorType = doctor.getDoctorType();

        // Only services marked as provided show a tab. Types 3, 1 and 2 each map to their own tab,
        // and any other type is logged.
        for (DoctorInfoService service : doctor.getServicesList()) {
            if(service.isProvide()){
                if(3 == service.getServiceType()){
                    threeTab.setVisibility(View.VISIBLE);
                }else if(1 == service.getServiceType()){
                    oneTab.setVisibility(View.VISIBLE);
                }else if(2 == service.getServiceType()){
                    twoTab.setVisibility(View.VISIBLE);
                }else{
                    LogUtils.warn("未知医生服务的类型:"+service.getServiceType());
                }
            }
        }

        comments = new ArrayList<>();
        adapter = new CommentAdapter(comments);
        listView.setAdapter(adapter);

        loadComments(serviceType,0);
    }

    /**
     * Initialized at construction, so it is filled by the time initView puts tabs into it; its
     * keys are tab view ids.
     */
    private SparseArray<Button> tabButtons = new SparseArray<>();
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on the current tab are ignored. A new tab resets the paging flags, maps its id
            // to a service type and reloads from index 0.
            if(v.getId() != selectedTabId){
                selectTab(v.getId());
                selectedTabId = v.getId();

                loadingMore = false;
                noMoreData = false;

                switch (v.getId()){
                    case R.id.iq:
                        serviceType = 0;
                        break;
                    case R.id.ir:
                        serviceType = 3;
                        break;
                    case R.id.is:
                        serviceType = 2;
                        break;
                    case R.id.it:
                        serviceType = 1;
                        break;
                }

                loadComments(serviceType,0);
            }
        }
    };



    /**
     * Marks only the tab whose id equals resId as selected and clears all the others.
     */
    private void selectTab(@IdRes int resId){
        Button tab;
        for (int i = 0; i < tabButtons.size(); i++) {
            tab = tabButtons.valueAt(i);
            if(resId == tab.getId()){
                tab.setSelected(true);
            }else{
                tab.setSelected(false);
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull keeps start at 0 and reuses the current tab's serviceType.
        int start = 0;
        switch (direction){
            case TOP:
                /**
                 * 刷新状态一定是第一次加载方式
                 */
                loadingMore = false;
                noMoreData = false;
                loadComments(serviceType,start);
                break;
            case BOTTOM:
                // A bottom pull asks from the number already shown; for example, 40 loaded
                // comments send startIndex 40 with pageSize 20.
                if(!noMoreData) {
                    loadingMore = true;
                    // 加载更多就要代表不是第一次加载了
                    start = comments.size();
                    loadComments(serviceType, start);
                }else{
                    // Once the last page came back empty, this ends the spinner without a request.
                    refreshLayout.setRefreshing(false);
                    ToastUtils.show("没有更多数据了");
                }
                break;
        }
    }

    private JsonCallback commentCallback = new JsonCallback() {
        @Override
        public void onSuccessWithData(JSONObject data, JSONObject jsonObject, String s) {
            List<DoctorComment> cmts = new ArrayList<>();

            GetEntity.getDoctorServiceCommentList(jsonObject,cmts);
            // Header counts come straight from the data object; without it, the previous texts
            // stay.
            if(data != null) {
                totalCountText.setText(data.optString("totalCount"));
                highPraiseCountText.setText(data.optString("highPraiseCount"));
            }

            // A non-empty page replaces the list on refresh or appends on load more; noMoreData is
            // not touched here, even for a short page.
            if(cmts.size() > 0){
                /**
                 * 刷新状态清空数据
                 */
                if(!loadingMore){
                    comments.clear();
                }
                comments.addAll(cmts);
            }else if(cmts.size() < 21){
                if(loadingMore) {
                    ToastUtils.show("没有更多数据了");
                }else if(cmts.size() == 0){
                    comments.clear();
                }
                comments.addAll(cmts);
                noMoreData = true;
            }
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(JSONObject jsonObject, String s) {
            // Non-data success and error only stop the spinner; the list and flags stay as they
            // were.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String error) {
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Sends the doctor's id and type with sType and startIndex, 20 per page, and also passes the
     * window's decor view to the config.
     */
    private void loadComments(int sType,int startIndex){
        Map<String,Object> map = new HashMap<>();
        map.put("doctorId",doctorId);
        map.put("doctorType", doctorType);
        map.put("serviceType",sType);
        map.put("startIndex",startIndex);
        map.put("pageSize",20);

        RequestConfig config = new RequestConfig();
        config.setActivity(this);
        config.setParams(map);
        config.setView(getWindow().getDecorView());
        config.setCallback(commentCallback);

        HttpManager.getInstance(this).queryPageByDoctorId(config);
    }

    /**
     * Adapter over the shared comments list that hands out one CommentHolder per row.
     */
    private class CommentAdapter extends ListBaseAdapter<DoctorComment>{

        public CommentAdapter(List<DoctorComment> mDatas) {
            super(mDatas);
        }

        @Override
        public ViewHolder getHolder() {
            return new CommentHolder();
        }
    }

    /**
     * Creates a DoctorCommentView in createView and fills it with getData in bindView.
     */
    private class CommentHolder extends ViewHolder<DoctorComment>{

        private DoctorCommentView commentView;

        @Override
        public void bindView() {
            DoctorComment comment = getData();
            commentView.setData(comment);
        }

        @Override
        public View createView() {
            commentView = new DoctorCommentView(DoctorCommentListActivity.this);
            return commentView;
        }
    }

}
