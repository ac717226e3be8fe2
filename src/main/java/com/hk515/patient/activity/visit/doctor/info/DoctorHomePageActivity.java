/*
 * Shows a doctor's profile screen: it reads the doctor id and options from the launching intent,
 * requests the doctor detail, and fills the header, services, comments and appointment sections
 * from the returned DoctorInfo, which the click handlers then read and change. Appointment days
 * are sorted, keyed by their day offset in schedulingMap and shown ten per ViewPager page. Tapping
 * a day opens the right drawer and requests its time periods, which come back through
 * handleUiMessage and fill a pinned-section list whose rows open the booking web page. Consult,
 * praise and bind actions pass through a shared chain of login, main-account and binding checks,
 * while collecting only needs a login. A department popup swaps the appointment doctor and reloads
 * scheduling, falling back to departmentIndex when the reload fails.
 */
package com.hk515.patient.activity.visit.doctor.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.activity.im.base.Conversation;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.activity.visit.doctor.service.ApplyBindDoctorActivity;
import com.hk515.patient.activity.visit.doctor.service.BuyServiceDetail;
import com.hk515.patient.activity.visit.doctor.service.DoctorCommentListActivity;
import com.hk515.patient.activity.visit.register.register.AppointmentWebViewActivity;
import com.hk515.patient.common.baseModule.h5.H5Consts;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.common.view.uiView.DoctorCommentView;
import com.hk515.patient.common.view.uiView.MyScrollView;
import com.hk515.patient.common.view.uiView.PinnedSectionListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.DoctorComment;
import com.hk515.patient.entity.DoctorDepartment;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.DoctorInfoService;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.SchedulingInfo;
import com.hk515.patient.entity.SchedulingPeriodInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * initData attaches listeners to views that initView finds, so initView must have run before
 * initData. Nearly every handler reads doctorInfo, which stays null until the first detail
 * response arrives.
 */
public class DoctorHomePageActivity extends BaseActivity implements View.OnClickListener {
    private MyScrollView scrollView;
    private TitleBar titleBar;
    private RelativeLayout headerLayout;

    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView jobText;
    private TextView departmentText;
    private TextView hospitalText;
    private TextView hospitalLevelText;
    private TextView doctorTypeTag;
    private TextView serviceScoreText;
    private TextView professionScoreText;
    private TextView recommendScoreText;
    private TextView goodAtText;

    private RelativeLayout departmentSwitch;
    private TextView appointTypeText;
    private TextView departmentNameText;

    private RelativeLayout appointmentLayout;
    private View appointmentDivider;
    private RelativeLayout recommendLayout;
    private View recommendDivider;

    private RelativeLayout schedulePanel;
    private ViewPager dateViewPager;
    private LinearLayout dateIndicatorLayout;
    /**
     * Holds one indicator dot per date page, in the same order as the children of
     * dateIndicatorLayout. Both are cleared together before a department reload rebuilds them, so
     * a dot's list index always matches its child index.
     */
    private List<View> dateDotViews = new ArrayList<>();

    private RelativeLayout noSchedulePanel;
    private TextView nextRoundTimeText;
    private LinearLayout servicesContainer;

    private RelativeLayout commentsEntry;
    private TextView commentsTitleText;
    private TextView commentCountText;
    private ImageView commentArrow;

    private RelativeLayout firstCommentLayout;
    private RelativeLayout secondCommentLayout;
    private RelativeLayout thirdCommentLayout;

    private DoctorCommentView firstComment;
    private DoctorCommentView secondComment;
    private DoctorCommentView thirdComment;

    private DrawerLayout drawerLayout;
    private RelativeLayout drawerContent;
    private TextView drawerDateText;
    private TextView drawerCloseText;
    private PinnedSectionListView periodList;

    private Button praiseButton;
    private Button collectButton;

    private RelativeLayout bindLayout;
    private TextView bindText;
    private TextView bindStatusText;

    private TextView bottomHintText;

    /**
     * Replaced with a new adapter each time a day's periods finish loading.
     */
    private PinnedSectionListView.PinnedSectionListAdapter periodAdapter;
    /**
     * Created on the first tap of the department switch, and reused after that so the ticked index
     * is kept between openings.
     */
    private ListPopupWindowUtils popupUtils;
    // 号源所属科室的序号，以及正在切换到的科室序号
    private int departmentIndex;
    /**
     * Holds the department picked in the popup. It is copied into departmentIndex only when that
     * department's reload succeeds.
     */
    private int selectedDepartmentIndex;

    private DoctorInfo doctorInfo;
    /**
     * Holds the launching intent's extras only while initData reads them. It is then replaced by a
     * new Bundle that collects the ticket pool name, the appointment doctor id, and the id and
     * date of the chosen scheduling day.
     */
    private Bundle arguments;

    private String doctorId;
    /**
     * Set to the first department's appointment doctor id each time updateAppointmentViews runs.
     * After a department switch it decides whether the recommendation row stays visible.
     */
    private String firstDepartmentDoctorId;
    /**
     * Taken from the intent. The detail callback changes it from 2 to 1 when the server reports an
     * HK doctor, and every later request sends the changed value.
     */
    private int doctorType;

    /**
     * Set to true once a first comment is bound. It gates both the comment-list click and the
     * click handler branch that opens the list.
     */
    private boolean hasComments = false;
    private boolean fromDoctorInfoPage = false;
    private boolean noServiceProvided = true;

    /**
     * Set by updateDoctorState to "Chat" when the doctor is already bound to the patient and to
     * "API" otherwise. The bind click routes on this value.
     */
    private String bindMode = "";
    /**
     * Refreshed on every detail load, and left empty when no one is logged in. The bind click
     * compares it with the doctor id to stop users from binding themselves.
     */
    private String currentUserId;
    /**
     * Date of the last tapped scheduling day. It becomes the schedulingDate parameter of the
     * booking URL.
     */
    private String selectedDate;

    /**
     * Defaults to 1 when the intent does not carry it, and becomes 3 for an HK doctor that was
     * opened as type 2. It is forwarded to the bind application screen.
     */
    private int sourceFrom = 1;
    /**
     * A value of 0 means the schedulingType parameter is left out of the detail and department
     * requests.
     */
    private int schedulingType = 0;

    /**
     * Keys are whole-day offsets from startDate. For example, a day three days after the earliest
     * one is stored under key 3, and pages look up key page*10+cell.
     */
    private SparseArray<SchedulingInfo> schedulingMap;
    /**
     * Maps each section title to its periods. LinkedHashMap keeps the order the parser inserted
     * them in, and that order becomes the drawer's row order.
     */
    private Map<String, List<SchedulingPeriodInfo>> periodMap;
    /**
     * Earliest scheduling day after sorting. Cell i on page p shows startDate plus p*10+i days.
     */
    private Calendar startDate;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("");

    private int pageCount;
    /**
     * Cleared by the login receiver, so a detail reload after login skips updateAppointmentViews.
     * Nothing in this class sets it back to true.
     */
    private boolean shouldAutoLoad = true;
    /**
     * When the intent flag is set and the doctor turns out to have no numbers, a toast explains
     * this.
     */
    private boolean hasRegSource;
    /**
     * Copied from the most recent period response and checked on the next day tap. The blacklist
     * dialog therefore reflects the previously loaded day.
     */
    private boolean notCanAppointment = false;
    /**
     * Runs the delayed department guide. onDestroy removes its pending callbacks.
     */
    private Handler handler = new Handler();

    @Override
    protected void initView() {
        setContentView(R.layout.aj);
        // findViews must run right after setContentView, because every view field used below is
        // assigned there.
        findViews();
        // The schedule panel starts visible and the no-schedule panel hidden.
        // updateAppointmentViews swaps them once the detail shows whether numbers exist.
        noSchedulePanel.setVisibility(View.GONE);
        schedulePanel.setVisibility(View.VISIBLE);

        scrollView.setOnScrollChangedListener(scrollListener);
        titleBar.setTextTitle("");
        // The drawer is locked closed so it cannot be swiped open. Only a day tap opens it through
        // openDrawer, and drawerListener unlocks it while it is open and locks it again when it
        // closes.
        drawerLayout.closeDrawers();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(drawerListener);
    }

    @Override
    public void initData() {
        arguments = getIntent().getExtras();
        // The defaults apply to extras that are missing: Source_From falls back to 1, the two
        // booleans to false, and the ints to 0.
        if (arguments != null) {
            doctorId = arguments.getString("DoctorId");
            doctorType = arguments.getInt("Doctor_Type");
            fromDoctorInfoPage = arguments.getBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", false);
            sourceFrom = arguments.getInt("Source_From", 1);
            hasRegSource = arguments.getBoolean("IS_HAS_REG_SOURCE", false);
            schedulingType = arguments.getInt("schedulingType");
        } else {
            // Without extras, doctorId stays null, and the detail request below is still sent with
            // it.
            LogUtils.AppLogger.error("显示医生详情需要传递医生ID");
        }
        // From here on the field collects outgoing appointment values rather than incoming extras.
        arguments = new Bundle();
        drawerCloseText.setOnClickListener(this);
        goodAtText.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        // Paired with unregisterReceiver in onDestroy. onReceive only acts on the "user_login"
        // action.
        AppUtil.registerReceiver(this, loginReceiver, new String[]{});
        loadDoctorDetail();
    }

    /**
     * One handler serves fixed views and service rows. Service rows get the ids R.id.i and R.id.j
     * from addServiceView, and the DoctorInfoService they stand for is stored in their tag.
     */
    @Override
    public void onClick(View view) {
        // Clicks that arrive before the first detail response are ignored.
        if (doctorInfo == null) {
            return;
        }
        switch (view.getId()) {
            // Single consultation (service type 2). The checks run in this order: service open,
            // logged in, main account, bound. Each ensure or handle helper returns true after it
            // has shown a toast or opened another screen, and break then stops further steps.
            case R.id.i: // 单次咨询服务
                if ((doctorInfo.getServicesList() == null || !doctorInfo.isServiceOpen(2))) {
                    ToastUtils.show("医生暂时未开通单次咨询服务");
                    break;
                }
                if (ensureLoggedIn()) {
                    break;
                }
                DataReportManager.getInstance().reportAction("");
                if (ensureMainAccount()) {
                    break;
                }
                if (handleBindRequired()) {
                    break;
                }
                // A patient who is already in this service goes straight to the chat, and the
                // purchase page is skipped.
                if (doctorInfo.isOnService(2)) {
                    Bundle bundle = new Bundle();
                    Conversation conversation = new Conversation(LoginManager.getInstance().getUserInfo().getUserID(),
                            doctorInfo.getDoctorId(),
                            doctorInfo.getChatId(), doctorInfo.getDoctorName(),
                            "", 0, "", "", 0, 1, 1, "");
                    bundle.putSerializable("EXTRA_DATA", conversation);
                    bundle.putBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true);
                    ActivityNavigator.openActivity(this, DoctorChatActivity.class, bundle);
                    break;
                }
                // Otherwise the purchase detail screen opens with the service taken from the row's
                // tag, the whole DoctorInfo, and its id.
                Intent it = new Intent();
                it.putExtra("Service_Obj", (DoctorInfoService) view.getTag());
                it.putExtra("DoctorObj", doctorInfo);
                it.putExtra("Doctor_Id", doctorInfo.getDoctorId());
                it.putExtra("Page_Code", "");
                ActivityNavigator.openActivity(it, this, BuyServiceDetail.class);
                break;
            // Monthly service (service type 1). It follows the same chain as the single
            // consultation and differs only in the service type checked and the Page_Code extra.
            case R.id.j: // 包月服务
                if (doctorInfo.getServicesList() == null || !doctorInfo.isServiceOpen(1)) {
                    ToastUtils.show("医生暂时未开通包月服务");
                    break;
                }
                if (ensureLoggedIn()) {
                    break;
                }
                DataReportManager.getInstance().reportAction("");
                if (ensureMainAccount()) {
                    break;
                }
                if (handleBindRequired()) {
                    break;
                }
                if (doctorInfo.isOnService(1)) {
                    Bundle bundle = new Bundle();
                    Conversation conversation = new Conversation(LoginManager.getInstance().getUserInfo().getUserID(),
                            doctorInfo.getDoctorId(),
                            doctorInfo.getChatId(), doctorInfo.getDoctorName(),
                            "", 0, "", "", 0, 1, 1, "");
                    bundle.putSerializable("EXTRA_DATA", conversation);
                    bundle.putBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true);
                    ActivityNavigator.openActivity(this, DoctorChatActivity.class, bundle);
                    break;
                }

                Intent it1 = new Intent();
                it1.putExtra("Service_Obj", (DoctorInfoService) view.getTag());
                it1.putExtra("DoctorObj", doctorInfo);
                it1.putExtra("Doctor_Id", doctorInfo.getDoctorId());
                it1.putExtra("Page_Code", "SRYS1000");
                ActivityNavigator.openActivity(it1, this, BuyServiceDetail.class);
                break;
            case R.id.jd: // 点赞
                // Praise needs an HK doctor with binding open. The same rule gates the bind branch
                // below.
                if (!doctorInfo.isHKDoctor() || !doctorInfo.isOpenBind()) {
                    ToastUtils.show("该医生暂未开启互动服务");
                    break;
                }
                // Because of short-circuit evaluation, the main-account check, which may open
                // another screen, runs only for a user who is logged in.
                if (ensureLoggedIn() || ensureMainAccount()) {
                    break;
                }
                if (handleBindRequired()) {
                    break;
                }
                if (!doctorInfo.isCanLiked()) {
                    ToastUtils.show("今日点赞次数已用完，请明日再来");
                    break;
                }
                // The liked state is set before the request is sent, and the button is disabled so
                // it cannot be tapped twice. praiseCallback restores both when the request fails.
                doctorInfo.setCanLiked(false);
                praiseButton.setClickable(false);
                praiseButton.setSelected(true);
                DataReportManager.getInstance().reportAction("");
                praiseDoctor();
                break;
            case R.id.je: // 收藏
                if (ensureLoggedIn()) {
                    break;
                }
                // Captured before the request, which decides whether this tap adds or removes.
                // doctorInfo keeps the old value until collectCallback succeeds, so that callback
                // can tell which operation finished.
                boolean isInCollection = doctorInfo.isInCollection();
                // The button stays disabled until one of the collectCallback methods turns it back
                // on.
                collectButton.setClickable(false);
                Map<String, Object> map = new HashMap<>();
                RequestConfig config = new RequestConfig();
                config.setActivity(this);
                config.setCallback(collectCallback);
                config.setParams(map);
                // Removing sends the stored collect record id. Adding sends the doctor id, with
                // collectedType "1" for doctor type 1 and "3" for any other type.
                if (isInCollection) {
                    // The selected state flips at once for feedback. collectCallback puts it back
                    // from doctorInfo when the request fails.
                    collectButton.setSelected(false);
                    map.put("patientUserCollectId", doctorInfo.getCollectedId());
                    HttpManager.getInstance(this).deleteCollect(config);
                } else {
                    DataReportManager.getInstance().reportAction("");
                    collectButton.setSelected(true);
                    map.put("beCollectedId", doctorInfo.getDoctorId());
                    map.put("collectedType", doctorInfo.getDoctorType() == 1 ? "1" : "3");
                    HttpManager.getInstance(this).addCollect(config);
                }

                // This result is set before the response arrives. A successful add then calls
                // setResult again in collectCallback, and the later call is the one that counts.
                if (!isInCollection) {
                    Intent intent = new Intent();
                    intent.putExtra("IsInCollection", false);
                    setResult(RESULT_OK, intent);
                }
                break;
            case R.id.jf: //绑定
                // Checked before the binding and login rules, so a user looking at their own page
                // gets this toast even when the other checks would fail.
                if (doctorInfo.getDoctorId().equals(currentUserId)) {
                    ToastUtils.show("不能绑定自己为医生哦");
                    break;
                }

                if (!doctorInfo.isHKDoctor() || !doctorInfo.isOpenBind()) {
                    ToastUtils.show("该医生暂未开启互动服务");
                    break;
                }

                if (ensureLoggedIn() || ensureMainAccount()) {
                    break;
                }

                DataReportManager.getInstance().reportAction("");
                // When bindMode is Chat and the screen was started with the doctor-information
                // flag, finishing returns to the previous screen instead of opening a second chat.
                if ("Chat".equals(bindMode)) {
                    if (fromDoctorInfoPage) {
                        finish();
                        break;
                    }
                    Bundle bundle = new Bundle();
                    Conversation conversation = new Conversation(LoginManager.getInstance().getUserInfo().getUserID(),
                            doctorInfo.getDoctorId(),
                            doctorInfo.getChatId(), doctorInfo.getDoctorName(),
                            "", 0, "", "", 0, 1, 1, "");
                    bundle.putSerializable("EXTRA_DATA", conversation);
                    bundle.putBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true);
                    ActivityNavigator.openActivity(this, DoctorChatActivity.class, bundle);
                } else if ("API".equals(bindMode)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("DoctorId", doctorId);
                    bundle.putSerializable("DoctorObj", doctorInfo);
                    bundle.putInt("Source_From", sourceFrom);
                    ActivityNavigator.openActivity(this, ApplyBindDoctorActivity.class, bundle);
                }
                break;
            case R.id.jx: // 擅长点击
                Bundle bundle = new Bundle();
                bundle.putString("Doctor_Disease", doctorInfo.getGoodAt());
                bundle.putString("Doctor_Detail", doctorInfo.getInfoDetail());
                ActivityNavigator.openActivity(this, DoctorGoodAtDetail.class, bundle);
                break;
            case R.id.kb: //点击跳转到所有评论
                // commentsEntry is also made clickable only when comments exist. This branch still
                // guards the case where the entry receives a click anyway.
                if (hasComments) {
                    bundle = new Bundle();
                    bundle.putSerializable("DOC_INFO", doctorInfo);
                    ActivityNavigator.openActivity(this, DoctorCommentListActivity.class, bundle);
                } else {
                    ToastUtils.show("");
                }
                break;
            // The drawer's close text, looked up inside drawerContent by findViews.
            case R.id.ty:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        if (handler != null) {
            // Removes the pending department-guide runnable, so it cannot run on a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the time drawer is open, Back closes it and is consumed. Back only leaves the
        // screen once the drawer is closed.
        if (KeyEvent.KEYCODE_BACK == keyCode && drawerLayout.isDrawerOpen(drawerContent)) {
            drawerLayout.closeDrawer(drawerContent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化页面数据
     */
    private void loadDoctorDetail() {
        titleBar.showProgress();
        Map<String, Object> params = new HashMap<>();
        // Recomputed on each load, so a reload after login picks up the new user id.
        currentUserId = (LoginManager.getInstance().isLoggedIn()) ? LoginManager.getInstance().getUserInfo().getUserID() : "";
        params.put("doctorId", doctorId);
        params.put("doctorType", doctorType);
        // 0 means no scheduling type was given, so the parameter is left out entirely.
        if (schedulingType != 0) {
            params.put("schedulingType", schedulingType);
        }
        RequestConfig request = new RequestConfig();
        request.setParams(params);
        request.setActivity(this);
        request.setTag(mTag);
        request.setCallback(doctorDetailCallback);
        // The request is given the view R.id.a2c along with the activity and tag, and HttpManager
        // uses them in ways not visible from this class.
        request.setView(findViewById(R.id.a2c));
        HttpManager.getInstance(this).getDoctorDetail(request);
    }

    /**
     * 加载医生详情请求回调
     */
    JsonCallback doctorDetailCallback = new JsonCallback() {

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject resultData, String statusMsg) {
            // The title bar background starts fully transparent. scrollListener then raises its
            // alpha as the header scrolls away.
            titleBar.hideProgress();
            titleBar.setBackgroundAlpha(0f);
            // A new DoctorInfo is built on every load, so state from an earlier load, such as the
            // collect id or liked flag, is replaced rather than merged.
            doctorInfo = new DoctorInfo();
            GetEntity.getDoctorDetail(resultData, doctorInfo);

            // An HK doctor that was opened as type 2 is treated as type 1 with sourceFrom 3 from
            // here on. Praise and department requests then send type 1.
            if (doctorInfo.isHKDoctor() && doctorType == 2) {
                sourceFrom = 3;
                doctorType = 1;
            }
            // The server's id replaces the one from the intent, so later requests and the bind
            // screen use the id the server returned.
            doctorId = doctorInfo.getDoctorId();

            updateDoctorState();
            // Skipped on the reload that follows a login. setupSchedulingDates appends indicator
            // dots without clearing the old ones, so running it again would add a second set.
            if (shouldAutoLoad) {
                updateAppointmentViews(false);
            }

            updateCommentViews();
            bindDoctorInfo(doctorInfo);

            List<DoctorInfoService> servicesList = doctorInfo.getServicesList();
            // Cleared first because a login reload calls this callback again, and the service rows
            // would otherwise appear twice.
            servicesContainer.removeAllViews();
            if (servicesList != null) {
                for (DoctorInfoService service : servicesList) {
                    addServiceView(service);
                }
            }

            // Keeps the ticket pool and appointment doctor id in the outgoing bundle alongside the
            // scheduling values added on a day tap.
            arguments.putString("TicketPoolName", doctorInfo.getTicketPoolName());
            arguments.putString("DoctorId", doctorInfo.getAppointmentId());

            // The switch-department guide appears once, 200 ms after the data is bound, and only
            // for a doctor with more than one department. showDepartmentGuide stores the
            // preference flag that stops it from appearing again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<DoctorDepartment> departmentList = doctorInfo.getDepartmentList();
                    boolean hasShown = PreferenceUtils.getBoolean(getApplicationContext(), "SHOWED_MULTI_DEP_GUIDE", false);
                    if (departmentList != null && departmentList.size() > 1 && !hasShown) {
                        showDepartmentGuide();
                    }
                }
            }, 200);
        }

        // Responses without data, and errors, leave the screen as it is.
        @Override
        public void onSuccess(JSONObject response, String statusMsg) {
        }

        @Override
        public void onError(String statusMsg) {
        }
    };

    /**
     * 点赞请求回调
     */
    private JsonCallback praiseCallback = new JsonCallback() {
        @Override
        public void onSuccessWithData(JSONObject response, JSONObject resultData, String statusMsg) {
            // The server's boolean "data" field decides the outcome. A false or missing value goes
            // through the same path as a network error.
            boolean result = resultData.optBoolean("data", false);
            if (result) {
                praiseButton.setClickable(true);
                praiseButton.setSelected(true);
                doctorInfo.setCanLiked(false);
                // The praise count is held as a string. It is parsed, increased and written back,
                // so "12" becomes 13 on both the model and the button.
                long count = Long.valueOf(doctorInfo.getPraiseCount());
                count += 1;
                doctorInfo.setPraiseCount(String.valueOf(count));
                praiseButton.setText(count + "");
            } else {
                onError("");
            }
        }

        @Override
        public void onSuccess(JSONObject response, String statusMsg) {
            // A response without data is treated as a failure, and the optimistic liked state set
            // in onClick is undone.
            praiseButton.setClickable(true);
            doctorInfo.setCanLiked(true);
            praiseButton.setSelected(false);
        }

        @Override
        public void onError(String tips) {
            // Undoes the optimistic state so the user can try again. Nothing else is reverted,
            // because the count was not changed.
            praiseButton.setClickable(true);
            doctorInfo.setCanLiked(true);
            praiseButton.setSelected(false);
        }
    };

    private void praiseDoctor() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", doctorId);
        map.put("doctorType", doctorType);
        RequestConfig config = new RequestConfig();
        config.setCallback(praiseCallback).setParams(map).setActivity(this);
        HttpManager.getInstance(this).addPraise(config);
    }

    /**
     * 收藏/取消收藏请求回调
     */
    JsonCallback collectCallback = new JsonCallback() {
        @Override
        public void onSuccessWithData(JSONObject response, JSONObject resultData, String statusMsg) {
            collectButton.setClickable(true);
            String collectText = "";
            // Still holds the state from before the request, so true means the remove request has
            // just succeeded.
            if (doctorInfo.isInCollection()) {
                collectText = "";
                doctorInfo.setIsInCollection(false);
                setResult(RESULT_OK);
                LoginManager.getInstance().getUserInfo()
                        .setCollectDoctorCount(LoginManager.getInstance().getUserInfo().getCollectDoctorCount() - 1);
                MineFragment.needRefresh = true;
                ToastUtils.show("取消收藏成功");
            } else {
                // An add counts as successful only when data.objData is non-empty. That id is
                // stored because a later remove must send it as patientUserCollectId.
                JSONObject data = resultData.optJSONObject("data");
                String collectedId = null;
                if (data != null) {
                    collectedId = data.optString("objData");
                }
                // When objData is missing, doctorInfo stays uncollected, but the button keeps the
                // selected state that onClick set.
                if (StringUtils.isNotEmpty(collectedId)) {
                    collectText = "";
                    doctorInfo.setIsInCollection(true);
                    doctorInfo.setCollectedId(collectedId);
                    setResult(RESULT_CANCELED);
                    LoginManager.getInstance().getUserInfo()
                            .setCollectDoctorCount(LoginManager.getInstance().getUserInfo().getCollectDoctorCount() + 1);
                    MineFragment.needRefresh = true;
                    ToastUtils.show("");
                }
            }
            collectButton.setText(collectText);
        }

        @Override
        public void onSuccess(JSONObject response, String statusMsg) {
            // doctorInfo did not change, so the selected state goes back to what it was before the
            // tap.
            collectButton.setClickable(true);
            collectButton.setActivated(true);
            collectButton.setSelected(doctorInfo.isInCollection());
        }

        @Override
        public void onError(String statusMsg) {
            collectButton.setClickable(true);
            collectButton.setActivated(true);
            collectButton.setSelected(doctorInfo.isInCollection());
        }
    };

    /**
     * 加载某个科室下对应的医生
     */
    private void loadDepartmentDoctor(String appointDoctorId) {
        // Unlike loadDoctorDetail, the response goes to updateDoctorCallback, which updates the
        // existing DoctorInfo in place rather than building a new one.
        titleBar.showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", appointDoctorId);
        params.put("doctorType", doctorType);
        if (schedulingType != 0) {
            params.put("schedulingType", schedulingType);
        }
        if (schedulingType != 0) {
            params.put("schedulingType", schedulingType);
        }
        RequestConfig request = new RequestConfig();
        // The request carries an error message setting and the screen tag, but no status view,
        // unlike the detail request.
        request.setParams(params).setActivity(this).setTag(mTag).setCallback(updateDoctorCallback).setErrorMessage("");
        HttpManager.getInstance(this).getDepartmentDoctorDetail(request);
    }

    /**
     * 加载某个科室下对应的医生请求回调
     */
    JsonCallback updateDoctorCallback = new JsonCallback() {
        @Override
        public void onSuccessWithData(JSONObject response, JSONObject resultData, String statusMsg) {
            // 更新医生信息
            GetEntity.updateDoctorDetail(resultData, doctorInfo);
            // The dots and indicator children are cleared together before
            // updateAppointmentViews(true) rebuilds the date pages, which keeps them in step.
            dateDotViews.clear();
            dateIndicatorLayout.removeAllViews();
            // reload=true keeps the department name that the popup already set, and compares the
            // appointment id with the first department's.
            updateAppointmentViews(true);
            bindDoctorInfo(doctorInfo);
            titleBar.hideProgress();
            // The switch is committed only after the data is bound, so departmentIndex always
            // names the last department that loaded.
            departmentIndex = selectedDepartmentIndex;
        }

        @Override
        public void onSuccess(JSONObject response, String statusMsg) {
            // A response without data is handled like an error and rolls the switch back.
            onError(statusMsg);
        }

        @Override
        public void onError(String statusMsg) {
            // 切换失败：科室名、预约医生和勾选回到号源所属的科室
            titleBar.hideProgress();
            // departmentIndex still points at the last department that loaded, because it is only
            // updated on success.
            DoctorDepartment department = doctorInfo.getDepartmentList().get(departmentIndex);
            departmentNameText.setText(StringUtils.formatDisplayName(department.getItemName()));
            doctorInfo.setAppointmentId(department.getAppointDoctorId());
            // Restores the popup's tick to the previous department, so its next opening matches
            // what the screen shows.
            popupUtils.setSelectedIndex(departmentIndex);
        }
    };

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("user_login".equals(intent.getAction())) {
                // Shows a loading view over the whole screen while the detail is fetched again for
                // the logged-in user.
                StatusViewUtils.showLoadingView(DoctorHomePageActivity.this);
                shouldAutoLoad = false;
                loadDoctorDetail();
            }
        }
    };

    /*************************************************** 日期控件 ***************************************************/
    /**
     * 号源日期比较器
     */
    private Comparator<SchedulingInfo> schedulingDateComparator = new Comparator<SchedulingInfo>() {
        @Override
        public int compare(SchedulingInfo s1, SchedulingInfo s2) {
            // Each comparison parses both date strings again.
            return DateUtils.parseDate(s1.getSchedulingDate()).compareTo(DateUtils.parseDate(s2.getSchedulingDate()));
        }
    };

    /**
     * A null or empty list changes nothing: no pages, no dots, and startDate keeps any earlier
     * value.
     */
    private void setupSchedulingDates(List<SchedulingInfo> schedulingInfos) {
        if (schedulingInfos != null && schedulingInfos.size() > 0) {
            // Sorts the list owned by doctorInfo in place, so index 0 is the earliest day and the
            // last index the latest.
            Collections.sort(schedulingInfos, schedulingDateComparator);
            startDate = DateUtils.parseDate(schedulingInfos.get(0).getSchedulingDate());
            Calendar endDate = DateUtils.parseDate(schedulingInfos.get(schedulingInfos.size() - 1).getSchedulingDate());
            int betweenCount = DateUtils.daysBetween(startDate, endDate);

            // Ten days fit on a page. For example, first and last days 14 days apart give 14/10+1
            // = 2 pages covering offsets 0 to 19, and days 9 apart give 1 page.
            pageCount = betweenCount / 10 + 1;
            // The capacity is only a size hint, and keys beyond it still work.
            schedulingMap = new SparseArray<>(pageCount * 10);
            for (SchedulingInfo schedulingInfo : schedulingInfos) {
                // Whole-day offset from startDate. For example, a day three days later gives
                // 3*86400000 ms / 86400000 = 3, which is the key the pager looks up for page 0,
                // cell 3.
                int index = (int) ((DateUtils.parseDate(schedulingInfo.getSchedulingDate()).getTimeInMillis() - startDate.getTimeInMillis())
                        / 86400000L);
                schedulingMap.put(index, schedulingInfo);
            }

            // 初始化日期指示器
            for (int i = 0; i < pageCount; i++) {
                // inflate attaches the dot to the layout, and getChildAt(i) then finds it. This
                // only works if the layout had no children before the loop.
                getLayoutInflater().inflate(R.layout.ds, dateIndicatorLayout);
                View dotView = dateIndicatorLayout.getChildAt(i);
                // The first dot is enabled because the pager starts on page 0. pageChangeListener
                // moves the enabled state after that.
                if (i == 0) {
                    dotView.setEnabled(true);
                } else {
                    dotView.setEnabled(false);
                }
                dateDotViews.add(dotView);
            }
            if (pageCount == 1) {   // 只有一页时单独设置指示点的背景色
                dateDotViews.get(0).setBackgroundColor(getResources().getColor(R.color.c6));
            }

            setupDatePager();

            // Keeping every page off screen alive means none is rebuilt while swiping.
            dateViewPager.setOffscreenPageLimit(pageCount);
            // Removed before being added, so calling setup again after a department switch does
            // not register the listener twice.
            dateViewPager.removeOnPageChangeListener(pageChangeListener);
            dateViewPager.addOnPageChangeListener(pageChangeListener);
            // A negative margin of 22 dp, converted to pixels for the current density, pulls
            // neighbouring pages toward each other.
            dateViewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -22, getResources().getDisplayMetrics()));
        }
    }

    /**
     * Builds one row per service and handles only types 1 and 2. A null service and any other type
     * add no row.
     */
    private void addServiceView(DoctorInfoService service) {
        RelativeLayout serviceView = null;
        if (service != null) {
            int viewId;
            // Type 1 gets the id R.id.j and type 2 gets R.id.i. onClick routes on those ids, and
            // the tag carries the service itself.
            if (1 == service.getServiceType()) {
                serviceView = (RelativeLayout) View.inflate(this, R.layout.dg, null);
                viewId = R.id.j;
            } else if (2 == service.getServiceType()) {
                serviceView = (RelativeLayout) View.inflate(this, R.layout.df, null);
                viewId = R.id.i;
            } else {
                return;
            }
            View serviceIcon = serviceView.findViewById(R.id.xq);
            View serviceIcon1 = serviceView.findViewById(R.id.xr);
            TextView servicePrice = (TextView) serviceView.findViewById(R.id.xv);
            if (service.isProvide()) {// 是否以开通此服务
                serviceIcon.setVisibility(View.VISIBLE);
                serviceIcon1.setVisibility(View.INVISIBLE);
                servicePrice.setVisibility(View.VISIBLE);
                if (service.isOnService()) {  // 是否正在此服务中
                    servicePrice.setText("");
                } else {
                    String priceStr = service.getServicePrice() + "";
                    if (2 == service.getServiceType()) {
                        priceStr += "";
                    } else if (1 == service.getServiceType()) {
                        priceStr += "";
                    } else if (3 == service.getServiceType()) {
                        priceStr = "";
                    }
                    servicePrice.setText(priceStr);
                }
                // Any provided service clears noServiceProvided.
                noServiceProvided = false;
            } else {
                // For a service that is not provided, the alternate icon shows and the price is
                // hidden, but the row stays clickable, and onClick then shows the not-opened
                // toast.
                serviceIcon.setVisibility(View.INVISIBLE);
                serviceIcon1.setVisibility(View.VISIBLE);
                servicePrice.setVisibility(View.INVISIBLE);
            }
            serviceView.setTag(service);
            serviceView.setOnClickListener(this);
            serviceView.setClickable(true);
            serviceView.setId(viewId);
            servicesContainer.addView(serviceView);
        }
    }

    /**
     * 初始化医生状态数据
     */
    private void updateDoctorState() {
        // Praise and bind are shown as active only for an HK doctor with binding open. Collect is
        // always active.
        boolean show = true;
        if (!doctorInfo.isHKDoctor()) {
            show = false;
        }
        if (!doctorInfo.isOpenBind()) {
            show = false;
        } else {
            // Open binding counts as a service being offered, so noServiceProvided is cleared here
            // as well as in addServiceView.
            noServiceProvided = false;
        }

        collectButton.setActivated(true);
        praiseButton.setActivated(show);
        bindLayout.setActivated(show);
        bindLayout.setOnClickListener(this);

        // Only sets selected and never clears it. On a fresh load this is enough because the
        // button starts unselected.
        if (doctorInfo.isInCollection()) {
            collectButton.setSelected(true);
        }

        if (!doctorInfo.isCanLiked()) {
            praiseButton.setSelected(true);
        }

        collectButton.setText(doctorInfo.isInCollection() ? "" : "");
        praiseButton.setText(doctorInfo.getPraiseCount() + "");

        // Hidden first, so a status hint from an earlier load does not remain when neither
        // condition below holds.
        bindStatusText.setVisibility(View.GONE);

        // A doctor already bound sends the bind click to chat. Otherwise the click goes to the
        // bind application, and a hint shows if that application is waiting or free consultation
        // is available.
        if (doctorInfo.isDoctorBoundWithPatient()) {
            bindMode = "Chat";
            bindText.setText("");
        } else {
            bindMode = "API";
            if (doctorInfo.isWaitDoctorConfirm()) {
                bindStatusText.setText("（待医生验证）");
                bindStatusText.setVisibility(View.VISIBLE);
            } else if (doctorInfo.isUnlimitedFreeConsultant()) {
                bindStatusText.setText("（可免费咨询）");
                bindStatusText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateCommentViews() {
        // Shows the total in parentheses, so 25 evaluations display as "(25)".
        commentCountText.setText("(" + doctorInfo.getEvaluationSum() + ")");

        List<DoctorComment> commentList = doctorInfo.getCommentList();
        DoctorComment firstCommentItem = null,
                secondCommentItem = null,
                thirdCommentItem = null;

        // Only the first three comments are taken, and any further ones are skipped. An empty list
        // leaves all three slots null.
        for (int i = 0; i < commentList.size(); i++) {
            DoctorComment comment = commentList.get(i);
            if (i == 0) {
                firstCommentItem = comment;
            } else if (i == 1) {
                secondCommentItem = comment;
            } else if (i == 2) {
                thirdCommentItem = comment;
            }
        }

        // A slot is only ever made visible here, never hidden. Its layout's default visibility is
        // what applies when there are fewer comments.
        if (firstCommentItem != null) {
            firstComment.setData(firstCommentItem);
            firstCommentLayout.setVisibility(View.VISIBLE);
            hasComments = true;
        }
        if (secondCommentItem != null) {
            secondComment.setData(secondCommentItem);
            secondCommentLayout.setVisibility(View.VISIBLE);
        }
        if (thirdCommentItem != null) {
            thirdComment.setData(thirdCommentItem);
            thirdCommentLayout.setVisibility(View.VISIBLE);
        }

        if (hasComments) {
            commentCountText.setVisibility(View.VISIBLE);
            commentArrow.setVisibility(View.VISIBLE);
            commentsTitleText.setText(getText(R.string.de));
        } else {
            commentCountText.setVisibility(View.INVISIBLE);
            commentArrow.setVisibility(View.INVISIBLE);
        }

        commentsEntry.setOnClickListener(this);
        // The listener is always attached, but the entry only takes clicks when there is at least
        // one comment.
        commentsEntry.setClickable(hasComments);
    }

    /**
     * 是否显示问诊推荐
     *
     * @param reload 为true为调用多科医生接口更新的数据
     */
    private void updateAppointmentViews(boolean reload) {
        // The recommendation becomes a candidate when the doctor has no appointment service or no
        // numbers. Both conditions feed the check at the end.
        boolean showRecommend = false;
        if (!doctorInfo.isHasAppointmentService()) {
            appointmentLayout.setVisibility(View.GONE);
            appointmentDivider.setVisibility(View.GONE);
            showRecommend = true;
        }

        List<DoctorDepartment> departmentList = doctorInfo.getDepartmentList();
        // The department switch only works when there is more than one department. With one or
        // none, the name is hidden and a different label and icon are used.
        if (departmentList != null && departmentList.size() > 1) {
            departmentSwitch.setClickable(true);
            departmentSwitch.setOnClickListener(departmentClickListener);

            DoctorDepartment dep = departmentList.get(0);
            firstDepartmentDoctorId = dep.getAppointDoctorId();
            // On a reload after a switch, the name already shows the chosen department, so
            // overwriting it with the first department here would be wrong.
            if (!reload) {
                departmentNameText.setText(StringUtils.formatDisplayName(dep.getItemName()));
            }
            departmentNameText.setVisibility(View.VISIBLE);

            appointTypeText.setText(R.string.mm);
            appointTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.s3, 0, 0, 0);
        } else {
            departmentSwitch.setClickable(false);
            departmentNameText.setVisibility(View.GONE);

            appointTypeText.setText(R.string.mn);
            appointTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.s2, 0, 0, 0);
        }

        // With no numbers, the no-schedule panel replaces the date pager. It shows the next
        // release time only when the server sends one and asks for it to be shown.
        if (!doctorInfo.isHasNumber()) {
            if (hasRegSource) {
                ToastUtils.show(getString(R.string.mj));
            }
            noSchedulePanel.setVisibility(View.VISIBLE);
            schedulePanel.setVisibility(View.GONE);
            String nextHaoYuanDateTime = doctorInfo.getNextHaoYuanDateTime();
            if (!StringUtils.isEmpty(nextHaoYuanDateTime) && doctorInfo.isShowNextHaoYuan()) {
                nextRoundTimeText.setVisibility(View.VISIBLE);
                nextRoundTimeText.setText("下轮放号时间为：" + nextHaoYuanDateTime);
            } else {
                nextRoundTimeText.setVisibility(View.GONE);
            }
            showRecommend = true;
        } else {
            noSchedulePanel.setVisibility(View.GONE);
            schedulePanel.setVisibility(View.VISIBLE);
            // The dots must have been cleared before this call, because setupSchedulingDates
            // appends dots starting at child 0.
            setupSchedulingDates(doctorInfo.getSchedulingInfoList());
        }

        // The recommendation needs both a local reason and the server's flag. After a switch, it
        // is hidden again when the chosen department's appointment doctor differs from the first
        // department's. Switching back to the first department shows it once more.
        if (showRecommend && doctorInfo.isShowRecommend()) {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendDivider.setVisibility(View.VISIBLE);
            recommendLayout.setOnClickListener(recommendClickListener);

            // 点击切换科室医生后，需要判断当前的医生与初始的医生ID是否相同，决定是否显示推荐
            if (reload && !StringUtils.isEmpty(firstDepartmentDoctorId)
                    && !StringUtils.isEmpty(doctorInfo.getAppointmentId())
                    && !firstDepartmentDoctorId.equals(doctorInfo.getAppointmentId())) {
                recommendLayout.setVisibility(View.GONE);
                recommendDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 医生详情页医生头像和文字信息绑定
     */
    private void bindDoctorInfo(DoctorInfo info) {
        // Fresco loads the avatar from the parsed URL.
        avatarView.setImageURI(Uri.parse(info.getIconUrl()));
        nameText.setText(info.getDoctorName());

        jobText.setText(info.getJob());
        departmentText.setText(info.getDepartment());
        hospitalText.setText(info.getHospitalName());

        String level = info.getHospitalLevel();
        // Once hidden, the hospital level is not shown again in this method, even if a later bind
        // has a level.
        if (StringUtils.isNotEmpty(level)) {
            hospitalLevelText.setText(level);
        } else {
            hospitalLevelText.setVisibility(View.GONE);
        }

        serviceScoreText.setText(info.getDoctorServiceScore());
        professionScoreText.setText(info.getProfessionScore());
        recommendScoreText.setText(info.getRecommendScore());

        // The text is only replaced when the new value is non-empty, so an empty value leaves what
        // was shown before.
        if (!StringUtils.isEmpty(info.getGoodAt())) {
            goodAtText.setText("" + info.getGoodAt());
        }
        // doctorType为1时显示类型标签
        if (1 == info.getDoctorType()) {
            doctorTypeTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击切换科室，弹出科室列表
     */
    private View.OnClickListener departmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DataReportManager.getInstance().reportAction("");

            if (popupUtils == null) {
                popupUtils = new ListPopupWindowUtils(DoctorHomePageActivity.this);
                // Starts with the first department ticked, which matches the name that
                // updateAppointmentViews shows on first load.
                popupUtils.setSelectedIndex(0);
            }
            popupUtils.showListPopupWithTick(departmentNameText, doctorInfo.getDepartmentList(), new IndexCallback() {
                @Override
                public void onIndexChanged(int neededIndex) {
                    DataReportManager.getInstance().reportAction("");
                    DoctorDepartment departments = doctorInfo.getDepartmentList().get(neededIndex);
                    // The name and appointment id change before the request is sent. If the
                    // request fails, updateDoctorCallback.onError puts both back from
                    // departmentIndex.
                    departmentNameText.setText(StringUtils.formatDisplayName(departments.getItemName()));
                    String doctorId = departments.getAppointDoctorId();
                    doctorInfo.setAppointmentId(doctorId);
                    // Kept as pending until the reload succeeds, so a failed switch can still
                    // return to departmentIndex.
                    selectedDepartmentIndex = neededIndex;
                    loadDepartmentDoctor(doctorId);

                    // The popup closes 200 ms after the pick, so the new tick is visible briefly.
                    popupUtils.dismissDelayed(200);
                }
            }, true);
        }
    };

    /**
     * 推荐挂号点击回调
     */
    private View.OnClickListener recommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DataReportManager.getInstance().reportAction("");
            // Nothing happens when the doctor has no department text, even though the values
            // passed on are the professional department fields.
            if (doctorInfo == null || StringUtils.isEmpty(doctorInfo.getDepartment())) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("recommend_dep_name", doctorInfo.getProfessionalDepartmentName());
            bundle.putString("recommend_hospital_id", doctorInfo.getProfessionalDepartmentId());
            bundle.putString("recommend_hospital_cityid", doctorInfo.getCityId());
            ActivityNavigator.openActivity(DoctorHomePageActivity.this, RecommendRegHosActivity.class, bundle);
        }
    };


    /**
     * 预约日期点击回调
     */
    private View.OnClickListener schedulingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only cells bound to a SchedulingInfo carry a tag. Taps on empty days are ignored
            // here even though every cell has this listener.
            if (view.getTag() != null) {
                final SchedulingInfo scheduleInfo = (SchedulingInfo) view.getTag();
                // Checks run in this order: day full, logged in, main account, blacklist flag,
                // then count. The first two checks catch different cases only when the count is
                // negative.
                if (scheduleInfo.getAvailableCount() == 0) {
                    ToastUtils.show("医生当天号源已约满，请选择其他就诊日期");
                    return;
                }

                // ensureLoggedIn has already opened the login screen, and the toast explains why.
                if (ensureLoggedIn()) {
                    ToastUtils.show("登录后才可继续操作");
                    return;
                }

                if (ensureMainAccount()) {
                    ToastUtils.show("");
                    return;
                }

                // The flag comes from the previous day's period response, so the first tap on the
                // screen never shows the dialog.
                if (notCanAppointment) {
                    DialogUtils.showBlacklistDialog(DoctorHomePageActivity.this, null);
                    return;
                }

                if (scheduleInfo.getAvailableCount() <= 0) {
                    ToastUtils.show("该时段没有号源，请选择其他时段");
                    return;
                }

                // Clears the previous day's periods so they are not visible while the new day
                // loads.
                if (periodList != null) {
                    periodList.setAdapter(null);
                }

                DataReportManager.getInstance().reportAction("");
                // The drawer title is the formatted date that setupDatePager stored under the
                // R.id.tx tag.
                drawerDateText.setText((String) view.getTag(R.id.tx));
                drawerLayout.openDrawer(Gravity.RIGHT);

                arguments.putString("SchedulingId", scheduleInfo.getSchedulingId());
                selectedDate = scheduleInfo.getSchedulingDate();
                arguments.putString("SchedulingDate", scheduleInfo.getSchedulingDate());
                // handleUiMessage reads this later, when parsing the response, to get the day's
                // appointment price.
                selectedScheduling = scheduleInfo;

                // 加载时段信息
                StatusViewUtils.showLoadingView(drawerContent);
                Map<String, Object> params = new HashMap<>();
                params.put("ticketPoolName", doctorInfo.getTicketPoolName());
                // Uses the appointment id, which a department switch changes, rather than
                // doctorId.
                params.put("doctorId", doctorInfo.getAppointmentId());
                params.put("schedulingId", scheduleInfo.getSchedulingId());
                params.put("schedulingDate", scheduleInfo.getSchedulingDate());
                RequestConfig request = new RequestConfig();
                request.setParams(params).setCallback(schedulingCallback).setView(drawerContent).setActivity(DoctorHomePageActivity.this);
                HttpManager.getInstance(DoctorHomePageActivity.this).getDoctorSchedulingPeriods(request);
            }
        }
    };

    /**
     * 当前选中的号源日期
     */
    private SchedulingInfo selectedScheduling = null;

    /**
     * 号源时段请求回调
     */
    JsonCallback schedulingCallback = new JsonCallback() {
        @Override
        public void onSuccessWithData(JSONObject response, JSONObject resultData, String statusMsg) {
            if (response != null) {
                Message message = Message.obtain();
                message.what = 11;
                message.obj = response;
                sendUiMessageDelayed(message, 300);
            }
        }

        @Override
        public void onSuccess(JSONObject response, String statusMsg) {
        }

        @Override
        public void onError(String statusMsg) {
        }
    };

    /**
     * 日期ViewPager的每日期TextView的初始化
     */
    private void setupDatePager() {
        // Builds each page when it is requested. Page position covers day offsets position*10 to
        // position*10+9 from startDate.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GridLayout gridLayout = (GridLayout) View.inflate(DoctorHomePageActivity.this, R.layout.ed, null);
                // Each cell is a fifth of the container width after 15 dp of padding on each side.
                // For example, a 1080 px container at density 3 gives (1080 - 2*45)/5 = 198 px.
                int paddingPx = UiUtil.dpToPxWithContext(getBaseContext(), 15);
                int cellWidth = (container.getMeasuredWidth() - paddingPx * 2) / 5;

                for (int i = 0; i < pageCount; i++) {
                    dateDotViews.get(position).setVisibility(View.VISIBLE);
                }

                // Each page always has ten cells. Offsets with no scheduling still show their
                // date, but as disabled cells.
                for (int i = 0; i < 10; i++) {
                    RelativeLayout timerItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.da, gridLayout, false);
                    // 每格宽度为可用宽度的五分之一
                    ViewGroup.LayoutParams layoutParams = timerItem.getLayoutParams();
                    layoutParams.width = cellWidth;
                    timerItem.setLayoutParams(layoutParams);
                    timerItem.invalidate();

                    timerItem.setClickable(true);
                    TextView dateText = (TextView) timerItem.findViewById(R.id.wy);
                    TextView dayText = (TextView) timerItem.findViewById(R.id.wz);
                    TextView countText = (TextView) timerItem.findViewById(R.id.x0);

                    // The date shown is startDate plus position*10+i days. For example, page 1,
                    // cell 3 is offset 13.
                    Calendar calendar = DateUtils.addDays(startDate, Calendar.DATE, i + position * 10);
                    String dateString = dateFormat.format(calendar.getTime());
                    // The weekday uses the Chinese short name with parts removed, independent of
                    // the device locale.
                    dayText.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.CHINESE).replace("", "").replace("", ""));
                    dateText.setText(dateString);

                    // Days with no scheduling are disabled, hide their count and get no tag, so
                    // the click listener ignores them.
                    if (schedulingMap.get(position * 10 + i) == null) {
                        timerItem.setEnabled(false);
                        countText.setVisibility(View.INVISIBLE);
                    } else {
                        SchedulingInfo schedulingInfo = schedulingMap.get(position * 10 + i);
                        // Today's cell gets a different day label and colour in place of its
                        // weekday name.
                        if (schedulingInfo.isToday()) {
                            dayText.setText("");
                            dayText.setTextColor(getResources().getColor(R.color.h1));
                        }

                        // A full day is disabled and its count greyed. It still gets its tag, so
                        // the listener's own count check stays consistent.
                        if (schedulingInfo.getAvailableCount() == 0) {
                            timerItem.setEnabled(false);
                            countText.setTextColor(getResources().getColor(R.color.gl));
                            countText.setText("");
                        }
                        timerItem.setTag(schedulingInfo);
                        // The formatted date is stored under a second tag key, so the click can
                        // set the drawer title without formatting it again.
                        timerItem.setTag(R.id.tx, dateString);
                    }
                    timerItem.setOnClickListener(schedulingClickListener);
                    gridLayout.addView(timerItem);
                }
                container.addView(gridLayout);
                // The grid is returned as the page key. isViewFromObject compares identity, so the
                // page view and its key are the same object.
                return gridLayout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        dateViewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Message 10 closes the drawer after a booking opens. Message 11 carries the period
        // response posted by schedulingCallback.
        switch (msg.what) {
            case 10:
                drawerLayout.closeDrawers();
                break;
            case 11:
                if (msg.obj != null) {
                    JSONObject json = (JSONObject) msg.obj;
                    // Saved for the next day tap, where a true value shows the blacklist dialog
                    // instead of opening the drawer.
                    notCanAppointment = json.optBoolean("isNotCanAppointment");
                    periodMap = new LinkedHashMap<>();
                    // The parser fills the map with sections of periods, using the doctor's
                    // price-down flag and the selected day's appointment price.
                    GetEntity.getSchedulingPeriod(json, periodMap,
                            doctorInfo.isPriceGoDown(), selectedScheduling.getAppointmentPrice());
                    // With no periods, the drawer shows an empty view, and the list adapter from
                    // the previous day stays cleared.
                    if (periodMap.isEmpty()) {
                        StatusViewUtils.showEmptyView(drawerContent);
                    } else {
                        periodAdapter = new PeriodListAdapter(periodMap);
                        periodList.setAdapter(periodAdapter);
                        periodList.setOnItemClickListener(periodClickListener);
                    }
                }
                break;
        }
    }

    /**
     * 时段列表点击跳转
     */
    private AdapterView.OnItemClickListener periodClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            // Section headers are plain strings and are ignored. Only period rows open the booking
            // page.
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof SchedulingPeriodInfo) {
                SchedulingPeriodInfo periodInfo = (SchedulingPeriodInfo) item;
                if (periodInfo.getAvailableCount() <= 0) {
                    ToastUtils.show("该时段没有号源，请选择其他时段");
                    return;
                }
                intent = new Intent(DoctorHomePageActivity.this, AppointmentWebViewActivity.class);
                // The booking URL carries the ticket pool, scheduling, period, date and
                // appointment doctor ids as query parameters.
                StringBuilder builder = new StringBuilder(H5Consts.getH5URL("page/book.html"));
                builder.append("?channelNumber=").append(doctorInfo.getTicketPoolName())
                        .append("&schedulingId=").append(periodInfo.getSchedulingId())
                        .append("&schedulingPeriodId=").append(periodInfo.getSchedulingPeriodId())
                        .append("&schedulingDate=").append(selectedDate)
                        .append("&doctorId=").append(doctorInfo.getAppointmentId());
                intent.putExtra("url", builder.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.m, R.anim.r);
                // Closes the drawer one second after the booking page opens. drawerListener then
                // locks it and cancels requests.
                sendEmptyUiMessageDelayed(10, 1000);
            }
        }
    };

    /**
     * Caches the period row's text views. Section header rows do not use it.
     */
    class PeriodViewHolder {
        public TextView categoryText;
        public TextView countText;
        public TextView startTimeText;
        public TextView priceText;
        public TextView countLabel;
        public TextView categoryLabel;

        public PeriodViewHolder(View convertView) {
            startTimeText = (TextView) convertView.findViewById(R.id.yh);
            priceText = (TextView) convertView.findViewById(R.id.yi);
            categoryText = (TextView) convertView.findViewById(R.id.yk);
            countText = (TextView) convertView.findViewById(R.id.yl);
            countLabel = (TextView) convertView.findViewById(R.id.ym);
            categoryLabel = (TextView) convertView.findViewById(R.id.yj);
        }
    }

    /**
     * ListView 自定义适配器
     */
    private class PeriodListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private List<Object> items = new ArrayList<>();

        public PeriodListAdapter(Map<String, List<SchedulingPeriodInfo>> periodMap) {
            for (Map.Entry<String, List<SchedulingPeriodInfo>> entry : periodMap.entrySet()) {
                items.add(entry.getKey());
                items.addAll(entry.getValue());
            }
        }

        @Override
        public boolean isItemViewTypePinned(int position) {
            // Only the row at position 0 is pinned, which is the first section's title.
            return position == 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Period rows are view type 1 and title rows are type 0, which matches
            // getViewTypeCount returning 2.
            if (getItem(position) instanceof SchedulingPeriodInfo) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            PeriodViewHolder holder = null;
            // Title rows get no tag, so holder stays null for them. A recycled view of the same
            // type is reused with its stored holder.
            if (convertView == null) {
                if (1 == viewType) {
                    convertView = getLayoutInflater().inflate(R.layout.dl, parent, false);
                    holder = new PeriodViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.cl, parent, false);
                }
            } else if (convertView.getTag() != null) {
                holder = (PeriodViewHolder) convertView.getTag();
            }

            if (1 == viewType) {
                bindPeriodItem(holder, (SchedulingPeriodInfo) getItem(position));
            } else if (viewType == 0) {
                // A title row's layout root is itself the TextView.
                TextView sub = (TextView) convertView;
                String timeTitle = (String) getItem(position);
                sub.setText(timeTitle);
            }
            return convertView;
        }

        private void bindPeriodItem(PeriodViewHolder holder, SchedulingPeriodInfo periodInfo) {
            if (holder != null) {
                // Visibility is reset on every bind, because a recycled row may have hidden the
                // category or price for an earlier period.
                holder.categoryLabel.setVisibility(View.VISIBLE);
                holder.categoryText.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.startTimeText.setText(periodInfo.getStartTime() + " - " + periodInfo.getEndTime());
                holder.categoryText.setText(periodInfo.getNumberCategory());
                holder.countText.setText(periodInfo.getAvailableCount() + "");

                int countColor = R.color.av;
                // Periods with zero numbers show their count in the grey colour that full days use
                // in the pager.
                if (periodInfo.getAvailableCount() == 0) {
                    countColor = R.color.gl;
                }
                holder.countLabel.setTextColor(getResources().getColor(countColor));
                holder.countText.setTextColor(getResources().getColor(countColor));

                if (!StringUtils.isEmpty(periodInfo.getNumberCategory())) {
                    holder.categoryText.setText(periodInfo.getNumberCategory());
                } else {
                    holder.categoryLabel.setVisibility(View.GONE);
                    holder.categoryText.setVisibility(View.GONE);
                }

                // The price is only shown when it is positive. Zero or a negative value leaves the
                // slot invisible while keeping its space.
                if (periodInfo.getPrice() > 0) {
                    holder.priceText.setText(AppUtil.formatDecimal(periodInfo.getPrice()) + "");
                } else {
                    holder.priceText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Enables only the dot at the selected page index and disables the rest.
            for (int i = 0; i < dateDotViews.size(); i++) {
                if (position == i) {
                    dateDotViews.get(i).setEnabled(true);
                } else {
                    dateDotViews.get(i).setEnabled(false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 抽屉打开时解锁，关闭时锁定并取消请求
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Locking again on close means the drawer can only be reopened by tapping a day.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            cancelRequest();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * 滚动监听（顶部Titlebar渐变）
     */
    MyScrollView.OnScrollChangedListener scrollListener = new MyScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int x, int y, int oldx, int oldy) {
            // The alpha is the scroll offset divided by the header height. For example, a 400 px
            // header scrolled 200 px gives 0.5, and scrolling past the header passes values above
            // 1.
            float alpha = y / (float) headerLayout.getHeight();
            titleBar.setBackgroundAlpha(alpha);
        }
    };

    /**
     * 多科室医生首次展示时，显示切换科室引导
     */
    private void showDepartmentGuide() {
        View popupView = View.inflate(this, R.layout.gs, null);
        DialogUtils.showPopupWindow(this, departmentSwitch, popupView, false, null);
        // The preference flag is written as soon as the guide is shown, so the detail callback
        // never shows it again.
        PreferenceUtils.putBoolean(getApplicationContext(), "SHOWED_MULTI_DEP_GUIDE", true);
    }

    /**
     * Returns false only when the doctor is bound and no confirmation is pending. Otherwise it
     * opens the bind application, or shows a toast when binding is closed, and returns true to
     * stop the caller.
     */
    private boolean handleBindRequired() {
        if (!doctorInfo.isDoctorNotBindWithPatient() && !doctorInfo.isWaitDoctorConfirm()) {
            return false;
        }
        if (doctorInfo.isOpenBind()) {
            Bundle bundle = new Bundle();
            bundle.putString("DoctorId", doctorId);
            bundle.putSerializable("DoctorObj", doctorInfo);
            ActivityNavigator.openActivity(this, ApplyBindDoctorActivity.class, bundle);
        } else {
            ToastUtils.show("医生暂时未开通患者服务");
        }
        return true;
    }

    /**
     * Returns true after opening the add-patient screen in main-account mode when no patient user
     * exists. Callers stop on true.
     */
    private boolean ensureMainAccount() {
        if (!LoginManager.getInstance().hasPatientUser()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_MAIN_ACCOUNT", true);
            ActivityNavigator.openActivity(DoctorHomePageActivity.this, AddPatientInfoActivity.class, bundle);
            return true;
        }
        return false;
    }

    /**
     * Returns true after launching the login screen. A true result means the caller must stop, not
     * that a user is logged in.
     */
    private boolean ensureLoggedIn() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            ActivityNavigator.launchActivity(this, LoginActivity.class);
            return true;
        }
        return false;
    }

    private void findViews() {
        scrollView = (MyScrollView) findViewById(R.id.ji);
        titleBar = (TitleBar) findViewById(R.id.ck);
        headerLayout = (RelativeLayout) findViewById(R.id.jj);
        avatarView = (SimpleDraweeView) findViewById(R.id.jl);
        nameText = (TextView) findViewById(R.id.jn);
        jobText = (TextView) findViewById(R.id.jo);
        departmentText = (TextView) findViewById(R.id.jp);
        hospitalText = (TextView) findViewById(R.id.jq);
        hospitalLevelText = (TextView) findViewById(R.id.jr);
        doctorTypeTag = (TextView) findViewById(R.id.js);
        serviceScoreText = (TextView) findViewById(R.id.jv);
        professionScoreText = (TextView) findViewById(R.id.jw);
        recommendScoreText = (TextView) findViewById(R.id.ju);
        goodAtText = (TextView) findViewById(R.id.jx);
        schedulePanel = (RelativeLayout) findViewById(R.id.k0);
        dateViewPager = (ViewPager) findViewById(R.id.k1);
        dateIndicatorLayout = (LinearLayout) findViewById(R.id.k2);
        noSchedulePanel = (RelativeLayout) findViewById(R.id.k3);
        nextRoundTimeText = (TextView) findViewById(R.id.k6);
        servicesContainer = (LinearLayout) findViewById(R.id.k_);
        commentsEntry = (RelativeLayout) findViewById(R.id.kb);
        commentsTitleText = (TextView) findViewById(R.id.kc);
        commentCountText = (TextView) findViewById(R.id.kd);
        commentArrow = (ImageView) findViewById(R.id.ke);
        firstCommentLayout = (RelativeLayout) findViewById(R.id.kg);
        firstComment = (DoctorCommentView) findViewById(R.id.kh);
        secondCommentLayout = (RelativeLayout) findViewById(R.id.ki);
        secondComment = (DoctorCommentView) findViewById(R.id.kj);
        thirdCommentLayout = (RelativeLayout) findViewById(R.id.kk);
        thirdComment = (DoctorCommentView) findViewById(R.id.km);
        drawerLayout = (DrawerLayout) findViewById(R.id.ja);
        drawerContent = (RelativeLayout) findViewById(R.id.kn);
        // The drawer's date title, close text and period list are looked up inside drawerContent
        // rather than across the whole layout.
        drawerDateText = (TextView) drawerContent.findViewById(R.id.tx);
        drawerCloseText = (TextView) drawerContent.findViewById(R.id.ty);
        periodList = (PinnedSectionListView) drawerContent.findViewById(R.id.tz);
        praiseButton = (Button) findViewById(R.id.jd);
        collectButton = (Button) findViewById(R.id.je);
        bindLayout = (RelativeLayout) findViewById(R.id.jf);
        bindText = (TextView) findViewById(R.id.jg);
        bindStatusText = (TextView) findViewById(R.id.jh);
        bottomHintText = (TextView) findViewById(R.id.a64);
        appointmentDivider = findViewById(R.id.cl);
        appointmentLayout = (RelativeLayout) findViewById(R.id.jy);
        departmentSwitch = (RelativeLayout) findViewById(R.id.a5y);
        appointTypeText = (TextView) findViewById(R.id.a5z);
        departmentNameText = (TextView) findViewById(R.id.a60);
        recommendLayout = (RelativeLayout) findViewById(R.id.a62);
        recommendDivider = findViewById(R.id.a61);
    }
}
