/*
 * Shows a doctor's bookable times in a grid grouped under sticky month headers, for the doctor
 * whose ID, name and icon URL arrive in the launching intent. initUI copies those extras, plus the
 * logged-in patient's ID, into one RequestInfo. reload then shows a progress bar and asks
 * DoctorApi for the schedule, handing it gridList, list and the handler. ScheduleGridAdapter draws
 * headers from gridList and cells from list, so both lists must describe the same schedule. A pull
 * on PullToRefreshView repeats the same request, guarded by the refreshing flag, and onStop
 * releases any request still pending.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.entity.DoctorScheduleInfo;
import com.hk515.entity.DoctorScheduleListInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.api.DoctorApi;
import com.hk515.util.ActivityUtils;
import com.hk515.util.UserManager;
import com.hk515.view.PullToRefreshView;
import com.hk515.view.StickyGridHeadersBaseAdapter;
import com.hk515.view.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择时间页面
 */
public class ChoiceTimeActivity extends BaseActivity
            implements PullToRefreshView.RefreshListener {
    
    /**
     * Header groups, one per month; each carries its own schedule list, whose size sets how many
     * cells sit under that header.
     */
    List<DoctorScheduleListInfo> gridList;
    /**
     * Flat list of every cell across all headers; getView indexes it directly by grid position, so
     * cells line up with their headers only if its order follows gridList's groups.
     */
    private List<DoctorScheduleInfo> list;

    PullToRefreshView pullRefresh;    // 下拉刷新
    StickyGridHeadersGridView grid;    // 表头

    /**
     * True only between onResume and onPause.
     */
    boolean resume = false;
    boolean refreshing = false;

    /**
     * Read from the intent extra, defaulting to 0 when the extra is absent.
     */
    int deletePosition;

    RequestInfo requestInfo;
    String strUserID = "";

    /**
     * Passed to both DoctorApi.getDoctorSchedule calls in this class; it is built around this
     * activity.
     */
    Handler handler = new ChoiceTimeHandler(this);

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_time);
        requestInfo = new RequestInfo();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    private void initUI() {
        Intent intent = getIntent();
        // Missing extras fall back to 0 or null, so a launch without doctorID requests doctor 0.
        deletePosition = intent.getIntExtra("deletePosition", 0);
        requestInfo.setDoctorUserID(intent.getLongExtra("doctorID", 0));
        requestInfo.setDoctorName(intent.getStringExtra("doctorName"));
        requestInfo.setDoctorIconUrl(intent.getStringExtra("doctorIconUrl"));

        setContentView(R.layout.choice_time);

        setTextById(R.id.topMenuTitle, "选择时间");
        setClickListener(R.id.btn_back);
        gridList = new ArrayList<>();
        list = new ArrayList<>();
        pullRefresh = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        pullRefresh.setOnHeaderRefreshListener(this);
        grid = (StickyGridHeadersGridView) findViewById(R.id.sgv);
        // The patient ID is set only for a logged-in user; otherwise RequestInfo keeps the patient
        // ID it was created with.
        userSession = UserManager.getInstance(this);
        if (userSession.isLogin()) {
            userInfo = userSession.getUserInfo();
            requestInfo.setPatientUserID(userInfo.getUserID());
        }
        // The handler flag is set before reload, so the first request already carries it.
        requestInfo.setHandler_flag(7005);
        reload();
    }

    /**
     * Shows the progress bar first, then starts the schedule request; initUI calls it for the
     * first load.
     */
    final void reload() {
        ActivityUtils.showProgressBar(this);
        loadData();
    }

    /**
     * Hands a connectivity check to ActivityUtils, which reports to a ChoiceTimeNetworkListener
     * bound to this activity.
     */
    final void checkNetwork() {
        ActivityUtils.checkNetwork(this, new ChoiceTimeNetworkListener(this));
    }

    private void loadData() {
        DoctorApi.getDoctorSchedule(this, gridList, list, requestInfo, handler);
    }

    /**
     * Adapter for the sticky-header grid: headers come from gridList and cells from list.
     * Registered observers are ignored, so no change notification reaches the grid through this
     * adapter.
     */
    class ScheduleGridAdapter implements StickyGridHeadersBaseAdapter {

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ScheduleViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ChoiceTimeActivity.this)
                        .inflate(R.layout.gridview_item, null);
                holder = new ScheduleViewHolder();
                holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                holder.btn_choice = (Button) convertView.findViewById(R.id.btn_choice);
                convertView.setTag(holder);
            } else {
                holder = (ScheduleViewHolder) convertView.getTag();
            }
            // Guard for an empty list; with no data the inflated or recycled view is returned
            // without being filled.
            if (list.size() > 0) {
                // 给一些控件附上值
                final DoctorScheduleInfo info = list.get(position);
                holder.txt_time.setText(info.getExtraSchedulingDateTime());
                // The button is hidden when the time text is null, empty or the literal string
                // "null"; for example, a cell holding "null" still shows that text but offers no
                // choice button.
                if (info.getExtraSchedulingDateTime() == null ||
                        "".equals(info.getExtraSchedulingDateTime()) ||
                        "null".equals(info.getExtraSchedulingDateTime())) {
                    holder.btn_choice.setVisibility(View.GONE);
                } else {
                    holder.btn_choice.setVisibility(View.VISIBLE);
                }

                // A new listener is attached on every bind, because a recycled view may now show a
                // different schedule entry.
                holder.btn_choice.setOnClickListener(new ChoiceClickListener(this, info));
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * No cell is enabled, so the grid treats none as a clickable row; the only way to act on a
         * cell is its button.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * One header for each gridList entry.
         */
        @Override
        public int getNumHeaders() {
            return gridList.size();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            DoctorScheduleListInfo gitem = gridList.get(position);
            ScheduleViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ChoiceTimeActivity.this)
                        .inflate(R.layout.gridview_header, null);
                holder = new ScheduleViewHolder();
                holder.txt_month = (TextView) convertView.findViewById(R.id.txt_month);
                convertView.setTag(holder);
            } else {
                holder = (ScheduleViewHolder) convertView.getTag();
            }
            holder.txt_month.setText(gitem.getDoctorExtraSchedulingMonth());
            return convertView;
        }

        /**
         * Cells under a header are the size of that group's schedule list, or 0 when it is null or
         * empty. For example, groups of 3 and 5 give headers with 3 and 5 cells, which must match
         * 8 entries in list.
         */
        @Override
        public int getCountForHeader(int position) {
            List<DoctorScheduleInfo> list = gridList.get(position).getDoctorScheduleList();
            if (list == null || "".equals(list) || list.size() <= 0) {
                return 0;
            }
            return list.size();
        }
    }

    /**
     * Shared by cells and headers: cells fill txt_time and btn_choice, while headers fill only
     * txt_month.
     */
    private class ScheduleViewHolder {
        TextView txt_time;
        TextView txt_month;
        Button btn_choice;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulls made while refreshing is set return at once; the flag is set before the request so
        // a second pull cannot start another one. Unlike reload, no progress bar is shown.
        if (refreshing) return;
        refreshing = true;
        DoctorApi.getDoctorSchedule(this, gridList, list, requestInfo, handler);
    }
}
