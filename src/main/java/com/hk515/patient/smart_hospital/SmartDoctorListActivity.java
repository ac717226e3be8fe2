/*
 * Shows a paged list of doctors in one of two modes, chosen by the isRecommend extra. The
 * recommend mode follows a successful booking: it adds a header view and extra top buttons, and
 * the back key returns to the main screen. The search mode filters by the department, city and
 * doctor name passed in. initScreenData fills one RequestInfo and starts the first load. After
 * that, onRefresh and onLoadMore only change its start and end indexes before loadDoctors hands it
 * to DoctorListLoader, with the handler passed in for the reply. The pending request is kept so
 * that onStop can release it.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.DoctorListLoader;
import com.hk515.view.MListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 智慧医院-医生列表页
 */
public class SmartDoctorListActivity extends BaseActivity implements MListView.OnXListViewListener {

    private Button cancelButton;
    private LayoutInflater inflater;
    /**
     * Built once in initScreenData and reused by every load; later loads rewrite only its start
     * and end indexes.
     */
    private RequestInfo requestInfo;
    private Button topMoreButton;
    /**
     * Rows already shown; its size decides where the next load-more page starts.
     */
    List<DoctorInfo> doctors;
    /**
     * Handed to DoctorListLoader as the list that fetched rows go into.
     */
    List<DoctorInfo> newDoctors;
    DoctorListAdapter adapter; // 列表Adapter
    private String viewUiCode = "";
    MListView listView; // 下拉刷新控件
    View headerView; // listView的HeaderView
    /**
     * Set by onRefresh so that loadDoctors restarts from the first page; while it is true,
     * onRefresh ignores further pulls.
     */
    boolean refreshing = false;
    /**
     * Taken from the isRecommend extra; it switches the header, the back-key handling, the row
     * icons and the request window.
     */
    boolean recommend = false;
    private Handler handler = new DoctorListHandler(this);

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_bottom);
        // Must run before bindItemClickListener, because listView is only assigned inside
        // initScreenData.
        initScreenData();
        bindItemClickListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the request that loadDoctors stored in pendingRequest, so the stopped screen
        // does not keep it open.
        releasePendingRequests();
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Prevents a second pull from starting another first-page load while one is already
        // flagged.
        if (!refreshing) {
            refreshing = true;
            loadDoctors();
        }
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // The recommend list has no paging, so load-more does nothing in that mode.
        if (!recommend) {
            listView.showLoadingFooter();
            loadDoctors();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 用户点击返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back press is consumed only in recommend mode; returning true keeps super from
            // running its default back handling.
            if (recommend) {
                // 来自预约成功的跳转
                backToMain();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 加载医生列表数据
     */
    private void loadDoctors() {
        // Recommend mode always asks for the window 0 to 0, whatever is already shown.
        if (recommend) {
            // 来自预约成功的跳转
            this.requestInfo.setStartIndex(0);
            this.requestInfo.setEndIndex(0);
        } else {
            // 正常的跳转
            if (this.refreshing) {
                // A pull refresh always asks for items 1 to 10.
                this.requestInfo.setStartIndex(1);
                this.requestInfo.setEndIndex(10);
            } else {
                // Load-more continues after the rows already shown; for example, with 20 doctors
                // shown the window is 21 to 30.
                this.requestInfo.setStartIndex(doctors.size() + 1);
                this.requestInfo.setEndIndex(requestInfo.getStartIndex() + 10 - 1);
            }

        }

        // Stored so that onStop can release it through releasePendingRequests.
        pendingRequest = DoctorListLoader.requestDoctors(this, newDoctors, requestInfo, handler);
    }

    /**
     * Returns the list to its idle state after a load: it stops the refresh animation and shows
     * the load-more button again in place of the loading footer.
     */
    final void onLoadComplete() {
        // 刷新ListView
        listView.finishRefresh();
        listView.showLoadMoreButton();
    }

    final void refreshDoctors() {
        // Shows the progress indicator, then loads with whatever window the current flags select.
        ActivityUtils.showProgress(this);
        // 重新加载数据
        loadDoctors();
    }

    final void retryConnection() {
        // The dialog is given a callback tied to this activity, so its retry action can act on the
        // list again.
        ActivityUtils.showRetryDialog(this, new DoctorNetworkCallback(this));
    }

    /**
     * 初始化数据
     */
    private void initScreenData() {

        requestInfo = new RequestInfo();
        inflater = LayoutInflater.from(this);
        // Inflated with no parent; it is only attached to the list in recommend mode.
        headerView = inflater.inflate(R.layout.bespeak_success_head, null);

        listView = (MListView) findViewById(R.id.lv);

        // 获取带过来的参数
        Intent intent = getIntent();
        // Missing extras fall back to false for the mode and 0 for every id.
        recommend = intent.getBooleanExtra("isRecommend", false);
        requestInfo.setRecommendDoctor(recommend);
        requestInfo.setDepartmentID(intent.getLongExtra("departmentID", 0));
        requestInfo.setCityID(intent.getLongExtra("cityID", 0));
        if (recommend) {
            // The page code differs per mode and is used both as the page name and as the
            // request's view code.
            viewUiCode = "ZHYY1411-1";
            requestInfo.setLocationAttributeID(9);
            requestInfo.setHospitalID(intent.getLongExtra("hospitalID", 0));
            setupRecommendHeader();
        } else {
            // Search mode keeps the plain back button and titles the screen as search results.
            requestInfo.setShowGuahaoDoctors(true);
            viewUiCode = "ZHYY1310";
            requestInfo.setDoctorName(intent.getStringExtra("doctorName"));
            setTextById(R.id.topMenuTitle, "搜索结果");
            setClickListener(R.id.btn_back);
        }

        setPageName(viewUiCode);

        doctors = new ArrayList<DoctorInfo>();
        newDoctors = new ArrayList<DoctorInfo>();

        // These values are the same in both modes and must be set before refreshDoctors sends the
        // first request.
        requestInfo.setDoctorServiceType(2);
        requestInfo.setViewUICode(viewUiCode);
        requestInfo.setHandler_flag(6001);
        // refreshing is still false here, so in search mode the window comes from the empty list:
        // start 0 + 1 = 1 and end 10.
        refreshDoctors();
    }

    /**
     * 处理推荐医生部分的数据
     */
    private void setupRecommendHeader() {
        // Recommend mode relabels the top bar, shows the extra top buttons, hides the normal back
        // button and attaches the header.
        setTextById(R.id.topMenuTitle, "预约成功");
        setTextById(R.id.btnTopMore, "挂号记录");
        showView(R.id.btnTopMore);
        showView(R.id.btn_top_cancel);
        hideView(R.id.btn_back);
        setTextById(R.id.btn_top_cancel, "智慧医院");
        listView.addHeaderView(headerView);
        topMoreButton = (Button) findViewById(R.id.btnTopMore);
        topMoreButton.setOnClickListener(new TopMoreClickListener(this));
        headerView.setOnClickListener(new HeaderClickListener(this));
        cancelButton = (Button) findViewById(R.id.btn_top_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * 列表项目点击事件
     */
    private void bindItemClickListener() {
        // The listener gets this activity so that it can read the shown doctors.
        listView.setOnItemClickListener(new DoctorItemClickListener(this));
    }

    /**
     * 返回主页
     */
    final void backToMain() {
        // Opens MainActivity and closes this screen, so back does not return to the booking
        // result.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        applyEnterAnimation();
    }

    /**
     * Binds doctor rows to the list it was given; an item's id is its position.
     */
    class DoctorListAdapter extends BaseAdapter {

        private List<DoctorInfo> doctors;

        public DoctorListAdapter(List<DoctorInfo> doctors) {
            this.doctors = doctors;
        }

        @Override
        public int getCount() {
            return doctors.size();
        }

        @Override
        public Object getItem(int position) {
            return doctors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DoctorInfo doctor = doctors.get(position);
            DoctorViewHolder viewHolder;
            // Views are looked up once per inflated row and kept in the tag; recycled rows reuse
            // them.
            if (convertView == null) {
                viewHolder = new DoctorViewHolder();
                convertView = LayoutInflater.from(SmartDoctorListActivity.this).inflate(R.layout.smart_doctor_item,
                        null);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_doc);
                viewHolder.score = (TextView) convertView.findViewById(R.id.txt_grade);
                viewHolder.name = (TextView) convertView.findViewById(R.id.txt_name);
                viewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
                viewHolder.hospital = (TextView) convertView.findViewById(R.id.txt_hospital);
                viewHolder.department = (TextView) convertView.findViewById(R.id.txt_department);
                viewHolder.regIcon = (ImageView) convertView.findViewById(R.id.img_reg);
                viewHolder.questionIcon = (ImageView) convertView.findViewById(R.id.img_question);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DoctorViewHolder) convertView.getTag();
            }

            // In recommend mode every row shows the question icon and the score and hides the
            // registration icon, whatever the doctor type.
            if (recommend) {
                viewHolder.regIcon.setVisibility(View.GONE);
                viewHolder.questionIcon.setVisibility(View.VISIBLE);
                viewHolder.score.setVisibility(View.VISIBLE);
            } else {
                // Type 1 shows only the registration icon; type 2 shows the question icon and
                // score; type 3 shows all three. Any other type leaves the visibility as the row
                // already had it.
                switch (doctor.getDoctorType()) {
                    case 1:
                        viewHolder.regIcon.setVisibility(View.VISIBLE);
                        viewHolder.questionIcon.setVisibility(View.GONE);
                        viewHolder.score.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.regIcon.setVisibility(View.GONE);
                        viewHolder.questionIcon.setVisibility(View.VISIBLE);
                        viewHolder.score.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.regIcon.setVisibility(View.VISIBLE);
                        viewHolder.questionIcon.setVisibility(View.VISIBLE);
                        viewHolder.score.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            // A non-empty score gets a suffix appended (for example, 9.2 becomes 9.2分); an empty
            // one shows the fixed 8.0分.
            if (StringUtils.isNotEmpty(doctor.getDoctorScore())) {
                viewHolder.score.setText(doctor.getDoctorScore() + "分");
            } else {
                viewHolder.score.setText("8.0分");
            }
            viewHolder.name.setText(doctor.getDoctorName());
            viewHolder.title.setText(doctor.getDoctorTitleName());
            viewHolder.hospital.setText(doctor.getDoctorHospital());
            viewHolder.department.setText(doctor.getDoctorDepartment());

            // Loads the avatar from its URL when there is one; otherwise the row shows the bundled
            // default avatar.
            if (StringUtils.isNotEmpty(doctor.getDoctorIconUrl())) {
                ImageLoader.getInstance().displayImage(doctor.getDoctorIconUrl(), viewHolder.avatar,
                        createDoctorAvatarOptions());
            } else {
                viewHolder.avatar.setImageResource(R.drawable.doctor_avatar_l);
            }

            return convertView;
        }
    }

    /**
     * Caches one row's child views so that getView avoids repeated findViewById calls.
     */
    private class DoctorViewHolder {
        ImageView avatar;
        TextView score;
        TextView name;
        TextView title;
        TextView hospital;
        TextView department;
        ImageView regIcon;
        ImageView questionIcon;
    }

}
