/*
 * Shows a doctor's appointment schedule as a pull-to-refresh list. Hospital, doctor and department
 * ids are read from the intent on create and again on restart. loadSchedules passes those ids to
 * BespeakRequests.requestSchedules. Two lists, schedules and cachedSchedules, are passed to that
 * request to fill, and results go to BespeakSchedulingHandler. ScheduleAdapter renders each entry
 * with a date, a time-of-day label and a count. Each row's button gets its own
 * ScheduleDetailClickListener for that schedule entry.
 */
package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.entity.BespeakSchedulingInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.BespeakRequests;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约医生排班
 */
public class BespeakSchedulingActivity extends BaseActivity implements MListView.OnXListViewListener {

    @Override
    protected void initView() {
    }

    /**
     * Not read anywhere in the code shown here.
     */
    String unusedText;
    MListView listView;
    List<BespeakSchedulingInfo> schedules;
    private List<BespeakSchedulingInfo> cachedSchedules;
    ScheduleAdapter scheduleAdapter;
    private long hospitalId;
    long doctorId;
    private long departmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("ZHYY1410");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_has_top);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The ids are read again on restart, so a new request after returning uses the current
        // intent values.
        readIntentExtras();
    }

    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (!intent.equals("") && intent != null) {
                // Each missing extra defaults to 0.
                hospitalId = intent.getLongExtra("hospitalId", 0);
                doctorId = intent.getLongExtra("registerDoctorID", 0);
                departmentId = intent.getLongExtra("departmentId", 0);
            } else {
                showToast("没有获取到数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        setClickListener(R.id.btn_back);
        setTextById(R.id.topMenuTitle, "挂号");
        listView = (MListView) findViewById(R.id.lv);
        schedules = new ArrayList<BespeakSchedulingInfo>();
        // cachedSchedules is handed to every request alongside schedules, so both lists live for
        // the whole activity and are filled by BespeakRequests.
        cachedSchedules = new ArrayList<BespeakSchedulingInfo>();
        loadSchedules();
    }

    private Handler handler = new BespeakSchedulingHandler(this);

    private void loadSchedules() {
        if (ActivityUtils.checkReady(this, new LoadSchedulesCallback(this))) {
            // The first load passes 4006 as prePage. A pull-to-refresh passes 1.
            requestSchedules(schedules, 4006);
        }
    }

    private void requestSchedules(List<BespeakSchedulingInfo> schedules, int prePage) {
        // The request is kept in pendingRequest so onStop can release it.
        pendingRequest = BespeakRequests.requestSchedules(this, doctorId, hospitalId, departmentId, prePage, handler, schedules, cachedSchedules, "ZHYY1410");
    }

    final void reloadSchedules() {
        // Not-ready handling is delegated to ActivityUtils with ReloadSchedulesCallback.
        ActivityUtils.handleNotReady(this, new ReloadSchedulesCallback(this));
    }

    /**
     * 适配器，用于显示预约排班
     */
    class ScheduleAdapter extends BaseAdapter {

        List<BespeakSchedulingInfo> schedules;
        /**
         * This is a field, not a local variable. A timeType other than 1, 2 or 3 keeps the label
         * from the previously bound row, or null before any row has been labelled.
         */
        private String timeLabel;
        private Context context;

        public ScheduleAdapter(Context context, List<BespeakSchedulingInfo> schedules) {
            this.context = context;
            this.schedules = schedules;
        }

        @Override
        public int getCount() {
            return schedules.size();
        }

        @Override
        public Object getItem(int position) {
            return schedules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BespeakSchedulingInfo businessInfo = schedules.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.bespeak_scheduling_item, parent, false);
                holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                holder.txtResetCount = (TextView) convertView.findViewById(R.id.txtsd);
                holder.btnDetail = (Button) convertView.findViewById(R.id.img01);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            switch (businessInfo.getTimeType()) {
                case 1:
                    timeLabel = "上午";
                    break;
                case 2:
                    timeLabel = "下午";
                    break;
                case 3:
                    timeLabel = "晚上";
                    break;
            }
            // Row text is workDate, dayOrWeek and the label joined by single spaces. For example,
            // timeType 2 ends the line with the afternoon label.
            holder.txtDate.setText(businessInfo.getWorkDate() + " " + businessInfo.getDayOrWeek() + " " + timeLabel);
            holder.txtResetCount.setText(businessInfo.getResetCount() + "");
            // A new listener is attached on every bind, so a recycled row's button always refers
            // to the entry now shown.
            holder.btnDetail.setOnClickListener(new ScheduleDetailClickListener(this, businessInfo));
            return convertView;
        }
    }

    static class ViewHolder {
        private TextView txtDate;
        private TextView txtResetCount;
        private Button btnDetail;
    }

    /**
     * Ends the list's refresh state and shows its load-more button. This is called when a refresh
     * cannot go ahead.
     */
    final void finishRefreshing() {
        listView.finishRefresh();
        listView.showLoadMoreButton();
    }

    @Override
    public void onRefresh() {
        // With no network, a toast is shown and the refresh indicator is stopped at once, so the
        // list does not stay in its refreshing state.
        if (!StringUtils.isNetworkUnavailable(this)) {
            requestSchedules(schedules, 1);
        } else {
            showToast(getString(R.string.not_network));
            finishRefreshing();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

}
