/*
 * Shows the doctors of the hospital and department passed in the intent extras, fetched page by
 * page from PreTreatment/QueryDoctors, along with the hospital's release-ticket date. initView
 * builds the list and a refresh layout that can be pulled from both ends, then initData reads the
 * extras that every request needs and sends the first requests. Pulling down resets paging and
 * reloads. Pulling up asks for the next 20-row window. Replies go to DoctorListCallback and
 * ReleaseDateCallback, and rows are drawn by DoctorListAdapter over doctorList.
 */
package com.hk515.patient.advice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.DimenUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.DoctorItem;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDoctorActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    MyListView listView;
    SwipyRefreshLayout refreshLayout;
    TextView sourceTipView;

    List<DoctorInfo> doctorList;
    DoctorListAdapter adapter;

    /**
     * Row window sent as StartIndex/EndIndex. Pages move by 20, from 0–19 to 20–39.
     */
    int startIndex = 0;
    private int endIndex = 19;

    /**
     * isLoadingMore marks a bottom-pull request. Once noMoreData is set, loadDoctors sends nothing
     * until a top pull clears it.
     */
    boolean isLoadingMore = false;
    boolean noMoreData = false;

    private Bundle extras;
    private HttpCallback requestCallback = new DoctorListCallback(this);
    private AdapterView.OnItemClickListener itemClickListener = new DoctorItemClickListener(this);

    @Override
    protected void initView() {
        setContentView(R.layout.activity_doctor_select);
        setPageCode("KSGH1200");
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        listView = (MyListView) findViewById(R.id.container_doctor_info);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_layout);
        sourceTipView = (TextView) findViewById(R.id.text_source_tip);

        titleBar.setTextTitle(getIntent().getStringExtra("TITLE_TEXT"));

        doctorList = new ArrayList<DoctorInfo>();
        adapter = new DoctorListAdapter(doctorList);
        // A zero-height header is added before setAdapter, so it takes no visible space.
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Rows are separated by a light gray 10 dp gap, converted to pixels for this screen.
        listView.setDivider(getResources().getDrawable(R.color.background_light_gray));
        listView.setDividerHeight(DimenUtils.dip2px(this, 10));

        refreshLayout.setEnabled(true);
        refreshLayout.setupDefaults();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        // BOTH allows a top pull (reload) and a bottom pull (load more). Each reaches onRefresh
        // with its direction.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
    }

    @Override
    public void initData() {
        extras = getIntent().getExtras();
        LoadingUtils.show(this);
        loadDoctors(0, 19);
        loadReleaseTicketDate();
    }


    /**
     * 获取放号日期
     */
    private void loadReleaseTicketDate() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("HospitalId", extras.getString("HospitalId"));
        HttpClient.getInstance(this).request("PreTreatment/GetReleaseTicketDate", false, params, false, false, this, new ReleaseDateCallback(this));
    }

    /**
     * 获取医生列表
     */
    private void loadDoctors(int startIndex, int endIndex) {
        // When noMoreData is set, no request goes out: the toast tells the user, and
        // setRefreshing(false) stops the spinner that the pull started.
        if (!noMoreData) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("HospitalId", extras.getString("HospitalId"));
            params.put("HospitalDepartmentId", extras.getString("HospitalDepartmentId"));
            params.put("DoctorType", 2);
            // The parameters shadow the paging fields, so the range sent is whatever the caller
            // passes, not the fields.
            params.put("StartIndex", startIndex);
            params.put("EndIndex", endIndex);
            HttpClient.getInstance(this).request("PreTreatment/QueryDoctors", "", params, true, this, requestCallback);
        } else {
            ToastUtils.showToast("没有更多数据了");
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // A top pull restarts paging: both flags are cleared so an earlier end-of-data
                // state no longer blocks loading, and the release date is fetched again.
                isLoadingMore = false;
                noMoreData = false;
                startIndex = 0;
                endIndex = 19;
                loadDoctors(0, 19);
                loadReleaseTicketDate();
                break;
            case BOTTOM:
                // Each bottom pull moves the window 20 rows past the last end. After 0–19,
                // startIndex becomes 20 and endIndex becomes 39, and the next pull gives 40–59.
                startIndex = endIndex + 1;
                endIndex = startIndex + 19;
                isLoadingMore = true;
                loadDoctors(startIndex, endIndex);
                break;
        }
    }

    /**
     * createView builds one DoctorItem with argument 1 and the list-item selector as background.
     * bindView fills that item from the row's DoctorInfo and leaves it unchanged when the data is
     * null.
     */
    private class DoctorHolder extends ViewHolder<DoctorInfo> {

        private DoctorItem doctorItem;

        @Override
        public void bindView() {
            DoctorInfo doctorInfo = getData();
            if (doctorInfo != null) {
                doctorItem.setData(doctorInfo);
            }
        }

        @Override
        public View createView() {
            doctorItem = new DoctorItem(SelectDoctorActivity.this.getBaseContext(), 1);
            doctorItem.setBackgroundResource(R.drawable.selector_list_item);
            return doctorItem;
        }
    }

    /**
     * Wraps the doctorList the activity owns, and getHolder returns a new DoctorHolder on each
     * call.
     */
    class DoctorListAdapter extends ListBaseAdapter<DoctorInfo> {
        public DoctorListAdapter(List<DoctorInfo> list) {
            super(list);
        }

        @Override
        public ViewHolder<DoctorInfo> getHolder() {
            return new DoctorHolder();
        }
    }
}
