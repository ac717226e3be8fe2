/*
 * Shows a doctor's bookable schedule days and patient comments for appointment registration, and
 * forwards a tapped day to the time-choice screen. initData reads the doctor id, ticket pool and
 * doctor type from the launching intent and starts two independent requests, one for schedules and
 * one for the first page of comments, each answered through its own callback object. The refresh
 * layout pulls both ways: a top pull reloads both lists from the start, and a bottom pull fetches
 * the next page of comments. The isLoadingMore flag records which kind of comment load is running.
 * One SchedulingAdapter class serves both lists, and its type field picks the row holder.
 */
package com.hk515.patient.advice.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.entity.DoctorComment;
import com.hk515.patient.entity.SchedulingInfo;
import com.hk515.patient.net.HttpClient;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.view.uiView.DoctorItem;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号界面
 */
public class DocRegisterActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Adapter type tags: TYPE_SCHEDULE picks the schedule row holder, and any other value picks
     * the comment row holder.
     */
    static int TYPE_SCHEDULE = 1;
    static int TYPE_COMMENT = 2;

    MineOptionBar priceBar, commentBar;
    MyListView scheduleList, commentList;
    private Bundle extras;
    private String doctorId;
    private ScrollView scrollView;
    private int doctorType;
    DoctorItem doctorItem;

    List<SchedulingInfo> schedulingInfos;
    List<DoctorComment> comments = new ArrayList<>();

    SchedulingAdapter scheduleAdapter;
    SchedulingAdapter commentAdapter;

    /**
     * Copied into the next screen's bundle on each schedule tap.
     */
    boolean isPriceGoDown;
    String ticketPoolName;
    /**
     * True while a bottom-pull page of comments is in flight, and false for the first load and for
     * top reloads.
     */
    boolean isLoadingMore;
    SwipyRefreshLayout refreshLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_doc_register);
        setPageCode("YYGH1000");
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        priceBar = (MineOptionBar) findViewById(R.id.bar_appointmentPrice);
        commentBar = (MineOptionBar) findViewById(R.id.bar_comment);
        commentList = (MyListView) findViewById(R.id.mListView);
        scheduleList = (MyListView) findViewById(R.id.order_list);
        doctorItem = (DoctorItem) findViewById(R.id.doc_item);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setEnabled(true);
        // Both pulls are allowed: the top one reloads everything, the bottom one pages more
        // comments.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setupDefaults();
        isLoadingMore = false;
    }

    @Override
    public void initData() {
        extras = this.getIntent().getExtras();
        // Without extras there is no doctor id, so nothing is requested, but the list setup below
        // still runs.
        if (null != extras) {
            doctorId = extras.getString("DoctorId");
            ticketPoolName = extras.getString("TicketPoolName");
            doctorType = extras.getInt("Doctor_Type");
            // One loading indicator covers both requests started next.
            LoadingUtils.showLoading(this);
            loadSchedulings();
            // The first comment page is requested with StartIndex 0 and EndIndex 4.
            loadComments(0, 4);
        }
        commentList.setIsInScrollView(true);
        scheduleList.setIsInScrollView(true);
        // Keeps the page at its top once the nested lists are set up.
        scrollView.smoothScrollTo(0, 0);

        // The refresh listener is attached last, after the first loads are already started.
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Builds a paged comment query; the window goes as a nested JSON object under "Page", while
     * the doctor id and type are plain top-level parameters.
     */
    private void loadComments(int from, int to) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DoctorUserId", doctorId);
        JSONObject pageJson = new JSONObject();
        try {
            pageJson.put("StartIndex", from);
            pageJson.put("EndIndex", to);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Page", pageJson);
        params.put("DoctorType", doctorType);
        HttpClient.getInstance(this).requestPage("Appraise/QueryAppointmentServiceAppraise",
                true, params, false, false, this,
                new CommentsCallback(this));
    }

    /**
     * Schedules come from a separate endpoint that also takes the ticket pool name, with no
     * paging.
     */
    private void loadSchedulings() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("TicketPoolName", ticketPoolName);
        params.put("DoctorId", doctorId);
        params.put("DoctorType", doctorType);

        HttpClient.getInstance(DocRegisterActivity.this).requestWithMessage(
                "PreTreatment/QueryDoctorSchedulings", "", params,
                true, this, new SchedulingsCallback(this));
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // A top pull drops back to first-page mode and reloads schedules and the first
                // comment page together.
                isLoadingMore = false;
                loadSchedulings();
                loadComments(0, 4);
                // Sets the pull direction back to both, so bottom paging works again after a
                // reload.
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                break;
            case BOTTOM:
                isLoadingMore = true;
                // The next page starts right after the last loaded comment: with 5 comments loaded
                // it asks for StartIndex 5 and EndIndex 24.
                loadComments(comments.size(), comments.size() + 19);
                break;
        }
    }

    /**
     * Serves both lists; the type given to the constructor decides which holder every row of that
     * adapter gets.
     */
    class SchedulingAdapter extends ListBaseAdapter {
        private int type;

        public SchedulingAdapter(List datas, int type) {
            super(datas);
            this.type = type;
        }

        @Override
        public ViewHolder getHolder() {
            return type == TYPE_SCHEDULE ? new SchedulingHolder() : new DoctorCommentHolder();
        }
    }

    class SchedulingHolder extends ViewHolder<SchedulingInfo> implements View.OnClickListener {
        private View itemView;
        private TextView countTextView;
        private TextView dateTextView;
        private String dateLabel;
        private SchedulingInfo scheduling;

        @Override
        public void bindView() {
            // Kept in a field because onClick needs the scheduling this row currently shows.
            scheduling = getData();
            // Appending "" makes a String, so the string overload of setText is used and not the
            // one that takes an int resource id.
            countTextView.setText(scheduling.getAvailableCount() + "");
            // The weekday follows the shown date after a single space, and the same label is later
            // passed on as the next screen's shown date.
            dateLabel = scheduling.getShowDate() + " " + scheduling.getDayOfWeek();
            dateTextView.setText(dateLabel);
            itemView.setOnClickListener(this);
        }

        @Override
        public View createView() {
            itemView = View.inflate(DocRegisterActivity.this, R.layout.item_order, null);
            dateTextView = (TextView) itemView.findViewById(R.id.option_text_left);
            countTextView = (TextView) itemView.findViewById(R.id.text_source_num);
            return itemView;
        }

        @Override
        public void onClick(View v) {
            // Writes the chosen day into the activity's extras bundle, which already holds the
            // doctor fields from the launching intent. Each tap overwrites the same keys before
            // the bundle goes to ChoiceOrderTimeActivity.
            if (null != extras) {
                extras.putString("SchedulingDate", scheduling.getSchedulingDate());
                extras.putString("SchedulingId", scheduling.getSchedulingId());
                extras.putString(ChoiceOrderTimeActivity.showDateKey, dateLabel);
                extras.putBoolean("isPriceGoDown", isPriceGoDown);
                extras.putString("TicketPoolName", ticketPoolName);
                extras.putDouble("APPOINTMENT_PRICE", scheduling.getAppointmentPrice());
            }
            IntentUtils.startActivityWithBundle((Activity) DocRegisterActivity.this, ChoiceOrderTimeActivity.class, extras);
        }
    }

    /**
     * Comment row that fills four text views from one DoctorComment.
     */
    class DoctorCommentHolder extends ViewHolder<DoctorComment> {
        private TextView nameText, dateText, scoreText, contentText;

        @Override
        public void bindView() {
            DoctorComment comment = getData();
            // The commenter is shown by the phone value, not by a name field.
            nameText.setText(comment.getCommentPhone());
            dateText.setText(comment.getCommentDate());
            scoreText.setText(comment.getScore());
            contentText.setText(comment.getCommentContent());
        }

        @Override
        public View createView() {
            View view = View.inflate(DocRegisterActivity.this, R.layout.item_doctor_home_comment, null);
            nameText = (TextView) view.findViewById(R.id.text_doctor_comment_name);
            dateText = (TextView) view.findViewById(R.id.text_doctor_comment_date);
            scoreText = (TextView) view.findViewById(R.id.text_doctor_comment_score_num);
            contentText = (TextView) view.findViewById(R.id.text_doctor_comment_content);
            return view;
        }
    }

}
