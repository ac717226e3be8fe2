/*
 * Lists a doctor's patient comments in pages of 20 under a header that holds filter tabs and
 * counts. The doctor comes from the DOC_INFO intent extra, and only services the doctor provides
 * reveal their tab. A tab click, a pull from the top and the first load all request startIndex 0,
 * while a pull from the bottom requests from the current list size. One shared requestCallback
 * serves every request. It reads loadingMore to choose between replacing and appending, and sets
 * hasNoMore when a page comes back empty. Tab clicks and top refreshes reset both flags.
 */
package com.hk515.patient.advice;

import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.DoctorComment;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.DoctorInfoService;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.view.DoctorCommentView;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DoctorCommentListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    private TitleBar titleBar;
    private MyListView listView;
    private SwipyRefreshLayout refreshLayout;
    /**
     * The single list shown by the adapter. The callback clears it or appends to it in place, and
     * its size is the next startIndex.
     */
    private List<DoctorComment> comments;
    private CommentAdapter adapter;
    private String doctorId;
    private int doctorType;
    /**
     * 0 means all comments; 1, 2 and 3 match the service types of type1Tab, type2Tab and type3Tab.
     */
    private int serviceType;
    private final String queryUrl = "Appraise/QueryAllAppraiseByDoctorUserId";
    /**
     * Set only when a response returns no comments. It blocks further bottom loads until a top
     * refresh or a tab change.
     */
    private boolean hasNoMore = false;
    /**
     * Tells requestCallback to append instead of replace. Bottom refreshes set it; top refreshes
     * and tab changes clear it.
     */
    private boolean loadingMore = false;
    /**
     * Tab buttons keyed by view id, so selectTab can highlight one by its id.
     */
    private SparseArray<Button> tabButtons = new SparseArray<>();
    private Button allTab;
    private Button type3Tab;
    private Button type2Tab;
    private Button type1Tab;
    private TextView serviceCountView;
    private TextView totalCountView;
    private TextView replyCountView;
    private TextView highPraiseCountView;
    private int selectedTabId;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected does nothing.
            if (v.getId()!= selectedTabId){
                selectTab(v.getId());
                selectedTabId = v.getId();
                // Paging state is reset so the new tab can load further pages.
                hasNoMore = false;
                loadingMore = false;
                // Ids map to service types: iq is all (0), it is 1, is is 2 and ir is 3, matching
                // type1Tab through type3Tab.
                switch (v.getId()){
                    case R.id.iq:
                        serviceType = 0;
                        break;
                    case R.id.it:
                        serviceType = 1;
                        break;
                    case R.id.is:
                        serviceType = 2;
                        break;
                    case R.id.ir:
                        serviceType = 3;
                        break;
                    default:
                        break;
                }
                loadComments(serviceType,0);
            }

        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.af);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);
        listView = (MyListView) findViewById(R.id.iy);
        titleBar = (TitleBar)findViewById(R.id.ck);
        // Inflated against listView without attaching, so it gets list layout params and is added
        // below as a list header.
        RelativeLayout headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.fj,listView,false);
        allTab = (Button) headerView.findViewById(R.id.iq);
        type3Tab = (Button) headerView.findViewById(R.id.ir);
        type2Tab = (Button) headerView.findViewById(R.id.is);
        type1Tab = (Button) headerView.findViewById(R.id.it);
        serviceCountView = (TextView) headerView.findViewById(R.id.iu);
        totalCountView = (TextView) headerView.findViewById(R.id.iv);
        replyCountView = (TextView) headerView.findViewById(R.id.iw);
        highPraiseCountView = (TextView) headerView.findViewById(R.id.ix);
        tabButtons.put(allTab.getId(),allTab);
        tabButtons.put(type3Tab.getId(),type3Tab);
        tabButtons.put(type2Tab.getId(),type2Tab);
        tabButtons.put(type1Tab.getId(),type1Tab);
        for (int i = 0;i<tabButtons.size();i++){
            tabButtons.valueAt(i).setOnClickListener(tabClickListener);
        }
        // All starts highlighted, matching the serviceType 0 set in initData.
        selectTab(allTab.getId());

        // BOTH lets pulls at both the top and the bottom reach onRefresh.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(this);
        // The header is added here, and the adapter is set only in initData; older ListView
        // versions reject addHeaderView after setAdapter.
        listView.addHeaderView(headerView);
    }

    @Override
    public void initData() {
        // Needs the DOC_INFO extra, and also uses the tab buttons found in initView.
        DoctorInfo doc = (DoctorInfo) getIntent().getSerializableExtra("DOC_INFO");
        serviceType = 0;
        doctorId = doc.getDoctorId();
        doctorType = doc.getDoctorType();
        List<DoctorInfoService> services = doc.getServicesList();
        for (DoctorInfoService service : services){
            // Services that are not provided leave their tab as the layout defines it; unknown
            // provided types are only logged.
            if (service.isProvide()){
                if (3 == service.getServiceType()){
                    type3Tab.setVisibility(View.VISIBLE);
                }else if (1 == service.getServiceType()){
                    type1Tab.setVisibility(View.VISIBLE);
                }else if (2 == service.getServiceType()){
                    type2Tab.setVisibility(View.VISIBLE);
                }else{
                    LogUtils.d("未知医生服务的类型:" +service.getServiceType());
                }
            }
        }


        comments = new ArrayList<>();
        adapter = new CommentAdapter(comments);
        listView.setAdapter(adapter);
        //加载评论 0:查询全部
        loadComments(serviceType,0);
    }



    /**
     * Selects the button whose id matches and deselects every other, so at most one tab shows as
     * selected.
     */
    private void selectTab(@IdRes int id){
        for (int i = 0;i<tabButtons.size();i++) {
            Button btn = tabButtons.valueAt(i);
            if (id== btn.getId()){
                btn.setSelected(true);
            }else {
                btn.setSelected(false);
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                loadingMore = false;
                hasNoMore = false;
                loadComments(serviceType,0);
                break;
            case BOTTOM:
                // Paging continues from the count already shown: after two full pages of 20, the
                // request uses startIndex 40.
                if (!hasNoMore) {
                    loadingMore = true;
                    int size = comments.size();
                    loadComments(serviceType,size);
                } else {
                    // No request is made, so no callback will stop the spinner; it is stopped here
                    // instead.
                    refreshLayout.setRefreshing(false);
                    ToastUtils.show("没有更多数据了");
                    return;
                }
                break;
            default:
        }
    }

    /**
     * Sends one page request for the given service type. index is the offset into the doctor's
     * comments, and the page size is fixed at 20. Results arrive in requestCallback.
     */
    private void loadComments(int type, int index) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("doctorId", doctorId);
        requestMap.put("doctorType", doctorType);
        requestMap.put("serviceType", type);
        requestMap.put("startIndex", index);
        requestMap.put("pageSize", 20);
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setContext(this);
        requestBuilder.setParams(requestMap);
        requestBuilder.setParentView(getWindow().getDecorView());
        requestBuilder.setCallback(requestCallback);
        RequestManager.getInstance(this).queryDoctorComments(requestBuilder);
    }

    private ResponseCallback requestCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject jsonBody, JSONObject data, String message) {

            List<DoctorComment> result = new ArrayList<>();
            // Parses data into result, while the header totals come from jsonBody instead.
            GetEntity.getDoctorServiceCommentList(data, result);
            if (jsonBody != null) {
                totalCountView.setText(jsonBody.optString("totalCount"));
                highPraiseCountView.setText(jsonBody.optString("highPraiseCount"));
            }
            // A non-empty page replaces the list on a first load or refresh and is appended during
            // a load-more. hasNoMore is left unchanged in this branch.
            if (result.size() > 0) {
                if (!loadingMore)
                    comments.clear();
                comments.addAll(result);
            } else if (result.size() < 21) {
                if (loadingMore) {
                    ToastUtils.show("没有更多数据了");
                } else {
                    // On a fresh load an empty result empties the list, so a tab with no comments
                    // shows none.
                    if (result.size()==0)
                        comments.clear();
                }
                comments.addAll(result);
                hasNoMore = true;
            }
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(JSONObject jsonBody, String erroCode) {
            // Errors and failures only stop the spinner; the list and the paging flags keep their
            // values.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(String failMsg) {
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Supplies a new CommentViewHolder for each row through getHolder.
     */
    private class CommentAdapter extends ListBaseAdapter<DoctorComment>{

        public CommentAdapter(List<DoctorComment> data) {
            super(data);
        }

        @Override
        public BaseViewHolder getHolder() {
            return new CommentViewHolder();
        }
    }

    /**
     * createView makes the DoctorCommentView that refreshView later fills with the row's
     * DoctorComment, so refreshView depends on createView having run for this holder.
     */
    private class CommentViewHolder extends BaseViewHolder<DoctorComment>{
        private DoctorCommentView commentView;

        @Override
        public void refreshView() {
            DoctorComment c = getData();
            commentView.setData(c);
        }

        @Override
        public View createView() {
            commentView = new DoctorCommentView(DoctorCommentListActivity.this);
            return commentView;
        }
    }
}
