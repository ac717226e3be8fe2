/*
 * Shows one doctor's profile page and lets the patient act on it. It requests the doctor's details
 * and, in doctorDetailCallback, stores the parsed DoctorInfo that nearly every handler reads. From
 * it the code fills the header, the praise, collect and bind buttons, the paid consultation
 * entries, up to three comment previews and a pager of 10-day appointment blocks. Tapping a
 * bookable day opens a right-side drawer and requests that day's time periods; the reply comes
 * back through a delayed UI message and fills a pinned-section list, and tapping a period opens
 * the H5 booking page. Clicks do nothing until the detail reply has set doctorInfo, and a login
 * broadcast reloads the whole page.
 */
package com.hk515.patient.advice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.hk515.patient.advice.register.AppointmentWebViewActivity;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.DoctorComment;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.DoctorInfoService;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.SchedulingInfo;
import com.hk515.patient.entity.SchedulingPeriodInfo;
import com.hk515.patient.fragment.MineFragment;
import com.hk515.patient.h5.H5Consts;
import com.hk515.patient.im.Conversation;
import com.hk515.patient.message.DoctorChatActivity;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.mine.patient_manager.AddPatientInfoActivity;
import com.hk515.patient.analytics.EventTracker;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.AppointmentDialogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.DateUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.view.DoctorCommentView;
import com.hk515.patient.view.MyScrollView;
import com.hk515.patient.view.PinnedSectionListView;
import com.hk515.patient.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * 医生主页
 *
 */
public class DoctorHomePageActivity extends BaseActivity implements View.OnClickListener {
    // 固定常值
    private final static int ANIM_HIDE_DRAWER = 10;
    /**
     * Codes for messages handled in handleUiMessage: ANIM_HIDE_DRAWER (10) closes the drawer after
     * the booking page opens, and this one (11) carries the time-period reply from
     * schedulingCallback.
     */
    private final static int ACT_SCHEDULING_PERIOD_COME = 11;

    // ui box
    private MyScrollView scrollView;
    private TitleBar titleBar;
    private RelativeLayout headerLayout;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView jobText;
    private TextView departmentText;
    private TextView hospitalText;
    private TextView hospitalLevelText;
    private TextView doctorTypeText;
    private TextView serviceScoreText;
    private TextView professionScoreText;
    private TextView recommendScoreText;
    private TextView goodAtText;
    private RelativeLayout appointmentLayout;
    private View appointmentDivider;
    private RelativeLayout scheduleLayout;
    private RelativeLayout noNumberLayout;
    private ViewPager datePager;
    private LinearLayout indicatorLayout;
    private TextView nextRoundText;
    private LinearLayout servicesLayout;

    private RelativeLayout drawerContent;
    private DrawerLayout drawerLayout;
    private PinnedSectionListView periodListView;

    private Button praiseButton;
    private Button collectButton;
    private TextView chatActionText;
    private RelativeLayout bindLayout;
    private TextView statusText;
    private TextView extraText;

    private TextView drawerDateText;
    private TextView drawerCloseText;

    // comments
    private RelativeLayout commentContainer;
    private TextView commentMoreText;
    private TextView evaluationCountText;
    private ImageView commentArrow;
    private RelativeLayout firstCommentLayout;
    private DoctorCommentView firstCommentView;
    private RelativeLayout secondCommentLayout;
    private DoctorCommentView secondCommentView;
    private RelativeLayout thirdCommentLayout;
    private DoctorCommentView thirdCommentView;

    // variables
    private List<View> indicatorViews = new ArrayList<View>();
    /**
     * Number of pages in the date pager, with each page holding 10 consecutive days counted from
     * startDate. setupScheduling computes it and pagerAdapter.getCount returns it.
     */
    private int pageCount;
    /**
     * Scheduling entries keyed by their day offset from startDate, where 0 is the first scheduled
     * day. Offsets with no entry are days with no schedule, and their blocks are drawn disabled.
     */
    private SparseArray<SchedulingInfo> schedulingByDay;

    private String doctorId;
    private int doctorType;
    /**
     * Replaced by an empty Bundle in initData once the incoming extras are read. It then collects
     * TicketPoolName and the appointment DoctorId from the detail reply, plus SchedulingId and
     * SchedulingDate from the last tapped day.
     */
    private Bundle argsBundle;
    private DoctorInfo doctorInfo;
    /**
     * Maps a date header to its time periods. A LinkedHashMap keeps the order in which GetEntity
     * filled it, and PeriodListAdapter lays out its rows in that order.
     */
    private Map<String, List<SchedulingPeriodInfo>> periodsByDate;
    private PeriodListAdapter periodAdapter;
    /**
     * Earliest scheduling date after sorting, which is day offset 0 for schedulingByDay and for
     * the pager blocks.
     */
    private Calendar startDate;
    /**
     * Date of the last tapped day block, copied into the booking URL when a period is picked.
     */
    private String selectedDate;
    /**
     * Empty string when nobody is logged in. It is recomputed on every detail load, so after a
     * login broadcast it holds the new user's id for the self-binding check.
     */
    private String currentUserId;
    /**
     * Set to "Chat" when the doctor is already bound to the patient and to "API" otherwise, by
     * updateActionButtons. The bind button handler branches on it.
     */
    private String entrySource = "";
    /**
     * Becomes true in updateComments when at least one comment exists. It gates the comment-list
     * entry and the clickability of commentContainer.
     */
    private boolean hasComments = false;
    // 是否是来自医生咨询页跳转过来
    private boolean fromDoctorInfo = false;
    // 从预约挂号页面过来无号源
    private boolean hasRegSource;
    /**
     * Cleared by addServiceView when a service is provided and by updateActionButtons when binding
     * is open.
     */
    private boolean showDefaultState = true;
    /**
     * Read from isNotCanAppointment in the latest time-period reply. The day-tap handler checks it
     * before the next request is sent, so it always reflects the previous reply and stays false
     * until the first one arrives.
     */
    private boolean notAppointable = false;

    /**
     * Defaults to 1 and becomes 3 when the detail reply shows a doctor requested with type 2 is an
     * HK doctor. It is passed on to ApplyBindDoctorActivity.
     */
    private int sourceFrom = 1;
    /**
     * Sent with the detail request only when it is not 0; a missing extra reads as 0 and so sends
     * nothing.
     */
    private int schedulingType = 0;
    /**
     * Day entry whose drawer is open. Its appointment price is passed to GetEntity when the time
     * periods are parsed.
     */
    private SchedulingInfo selectedScheduling = null;

    /**
     * Formats block dates as month/day, so the 5th day of March prints as 03/05. The same string
     * is stored on the block and shown in the drawer header.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");


    /**
     * Inflates the layout and looks up all views. Schedule view is shown and the no-number view
     * hidden until the detail reply decides between them. The drawer starts closed and locked, so
     * only code can open it.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.aj);
        findViews();

        noNumberLayout.setVisibility(View.GONE);
        scheduleLayout.setVisibility(View.VISIBLE);

        scrollView.setOnScrollChangedListener(scrollListener);
        titleBar.setTextTitle("医生主页");

        drawerLayout.closeDrawers();
        // Locked closed so a swipe cannot open an empty drawer. drawerListener unlocks it once it
        // is open, so it can be swiped shut, and locks it again when closed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(drawerListener);
    }

    /**
     * Relies on the views found in initView, so it must run after it. With no extras, the error is
     * only logged and doctorId stays null, and the detail request is still sent.
     */
    @Override
    public void initData() {
        argsBundle = getIntent().getExtras();
        if (argsBundle != null) {
            doctorId = argsBundle.getString("DoctorId");
            doctorType = argsBundle.getInt("Doctor_Type");
            fromDoctorInfo = argsBundle.getBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", false);
            sourceFrom = argsBundle.getInt("Source_From", 1);
            hasRegSource = argsBundle.getBoolean("IS_HAS_REG_SOURCE", false);
            schedulingType = argsBundle.getInt("schedulingType");
        } else {
            LogUtils.e("显示医生详情需要传递医生ID");
        }
        // From here on argsBundle collects values for the appointment flow; the incoming extras
        // are not carried in it.
        argsBundle = new Bundle();
        loadDoctorDetail();

        drawerCloseText.setOnClickListener(this);
        goodAtText.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        // Any "user_login" broadcast reloads the doctor detail. The receiver is unregistered in
        // onDestroy.
        CacheKeyUtils.registerReceiver(this, loginReceiver, new String[]{"user_login"});
    }

    /**
     * Routes every click on this page by view id. Each click is dropped until doctorDetailCallback
     * has set doctorInfo, because every branch reads it.
     */
    @Override
    public void onClick(View v) {
        if (doctorInfo == null) {
            return;
        }
        switch (v.getId()) {
            // Single-consultation entry; addServiceView gives this id to the entry built for
            // service type 2.
            case R.id.i:
                // 点击单次咨询走购买流程
                if (doctorInfo.getServicesList() != null && doctorInfo.isServiceOpen(2)) {
                    // Short-circuit order matters: login is checked first, then the main account,
                    // then binding. Each helper that returns true has already navigated away or
                    // shown a toast, so later checks never run for a logged-out user.
                    if (ensureLoggedIn() || requireMainAccount() || handleBindRequired()) {
                        break;
                    }
                    EventTracker.getInstance().trackEvent("YS100051");
                    // A patient who already has the service goes straight to chat. The
                    // Conversation takes the logged-in user's id, which ensureLoggedIn has just
                    // made sure exists.
                    if (doctorInfo.isOnService(2)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EXTRA_DATA", new Conversation(UserManager.getInstance().getUser().getUserID(), doctorInfo.getDoctorId(), doctorInfo.getChatId(), doctorInfo.getDoctorName(), "", 0, "", "", 0, 1, 1, ""));
                        bundle.putBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true);
                        IntentUtils.startActivity(DoctorHomePageActivity.this, DoctorChatActivity.class, bundle);
                    } else {
                        Intent intent = new Intent();
                        // The tag is the DoctorInfoService that addServiceView stored on this
                        // entry, handed to the purchase page together with the doctor.
                        DoctorInfoService businessService = (DoctorInfoService) v.getTag();
                        intent.putExtra("Service_Obj", businessService);
                        intent.putExtra("DoctorObj", doctorInfo);
                        intent.putExtra("Doctor_Id", doctorInfo.getDoctorId());
                        intent.putExtra("Page_Code", "DCZX1000");
                        IntentUtils.startActivityWithIntent(intent, DoctorHomePageActivity.this, BuyServiceDetail.class);
                    }
                } else {
                    ToastUtils.show("医生暂时未开通单次咨询服务");
                }
                break;
            // Monthly service entry (service type 1), handled the same way as the single
            // consultation apart from the service type, event id and page code.
            case R.id.j:
                // 点击包月服务走购买流程
                if (doctorInfo.getServicesList() != null && doctorInfo.isServiceOpen(1)) {
                    if (ensureLoggedIn() || requireMainAccount() || handleBindRequired()) {
                        break;
                    }
                    EventTracker.getInstance().trackEvent("YS100041");
                    if (doctorInfo.isOnService(1)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EXTRA_DATA", new Conversation(UserManager.getInstance().getUser().getUserID(), doctorInfo.getDoctorId(), doctorInfo.getChatId(), doctorInfo.getDoctorName(), "", 0, "", "", 0, 1, 1, ""));
                        bundle.putBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true);
                        IntentUtils.startActivity(DoctorHomePageActivity.this, DoctorChatActivity.class, bundle);
                    } else {
                        Intent intent = new Intent();
                        DoctorInfoService businessService = (DoctorInfoService) v.getTag();
                        intent.putExtra("Service_Obj", businessService);
                        intent.putExtra("DoctorObj", doctorInfo);
                        intent.putExtra("Doctor_Id", doctorInfo.getDoctorId());
                        intent.putExtra("Page_Code", "SRYS1000");
                        IntentUtils.startActivityWithIntent(intent, DoctorHomePageActivity.this, BuyServiceDetail.class);
                    }
                } else {
                    ToastUtils.show("医生暂时未开通包月服务");
                }
                break;
            // Praise works only for HK doctors with binding open, and then needs login, a main
            // account and an existing binding.
            case R.id.jd:
                // 点赞
                if (!doctorInfo.isHKDoctor() || !doctorInfo.isOpenBind()) {
                    ToastUtils.show("该医生暂未开启互动服务");
                    break;
                }
                if (ensureLoggedIn() || requireMainAccount() || handleBindRequired()) {
                    break;
                }
                // The UI is updated before the request is sent: the button is disabled and shown
                // as liked. praiseCallback either commits the count or rolls these changes back.
                if (doctorInfo.isCanLiked()) {
                    doctorInfo.setCanLiked(false);
                    praiseButton.setClickable(false);
                    praiseButton.setSelected(true);
                    EventTracker.getInstance().trackEvent("YS100011");
                    requestPraise();
                } else {
                    ToastUtils.show("今日点赞次数已用完，请明日再来");
                }
                break;
            // Collecting needs only login. The state is read into inCollection before the request,
            // because collectCallback decides from the same doctorInfo flag, which stays unchanged
            // until the reply.
            case R.id.je:
                // 收藏
                if (ensureLoggedIn()) {
                    break;
                }
                final boolean inCollection = doctorInfo.isInCollection();
                // Stays unclickable until collectCallback re-enables it on success, failure or
                // error, so a second tap cannot send a duplicate request.
                collectButton.setClickable(false);
                Map<String, Object> params = new HashMap<String, Object>();
                RequestBuilder builder = new RequestBuilder();
                builder.setContext(this);
                builder.setCallback(collectCallback);
                builder.setParams(params);
                // Removing needs the collect id saved from an earlier collect reply. Adding sends
                // the doctor id and a collected type of "1" for doctor type 1 and "3" for any
                // other type.
                if (inCollection) {
                    EventTracker.getInstance().trackEvent("YS100071");
                    // 取消收藏的时候要告诉它收藏id
                    collectButton.setSelected(false);
                    params.put("patientUserCollectId", doctorInfo.getCollectedId());
                    RequestManager.getInstance(this).cancelCollectDoctor(builder);
                } else {
                    EventTracker.getInstance().trackEvent("YS100021");
                    // 收藏，还是要有医生Id和医生类型
                    collectButton.setSelected(true);
                    params.put("beCollectedId", doctorInfo.getDoctorId());
                    params.put("collectedType", doctorInfo.getDoctorType() == 1 ? "1" : "3");
                    RequestManager.getInstance(this).collectDoctor(builder);
                }
                // Sets a result as soon as a collect is sent. On success collectCallback calls
                // setResult again, with RESULT_CANCELED after a collect and RESULT_OK after a
                // removal, and that call replaces this one.
                if (!inCollection) {
                    Intent data = new Intent();
                    data.putExtra("IsInCollection", false);
                    setResult(RESULT_OK, data);
                }
                break;
            // Bind/chat area. A logged-out user has an empty currentUserId, which does not match
            // the doctor id, so this check only stops a logged-in user from binding to themselves.
            case R.id.jf:
                // 绑定
                if (doctorInfo.getDoctorId().equals(currentUserId)) {
                    ToastUtils.show("不能绑定自己为医生哦");
                    return;
                }
                if (!doctorInfo.isHKDoctor() || !doctorInfo.isOpenBind()) {
                    ToastUtils.show("该医生暂未开启互动服务");
                    break;
                }
                if (ensureLoggedIn() || requireMainAccount()) {
                    break;
                }

                EventTracker.getInstance().trackEvent("YS100031");
                // Bound doctors ("Chat") open chat. If this page was opened from a chat-related
                // page it simply finishes back to it, so no second chat screen is stacked. Unbound
                // doctors ("API") go to the bind request page.
                if ("Chat".equals(entrySource)) {
                    if (fromDoctorInfo) {
                        finish();
                        return;
                    }

                    Bundle bundle = new Bundle();
                    Conversation conversation = new Conversation(
                            UserManager.getInstance().getUser().getUserID(),
                            doctorInfo.getDoctorId(),
                            doctorInfo.getChatId(),
                            doctorInfo.getDoctorName(),
                            "",
                            0,
                            "",
                            "",
                            0,
                            1,
                            1,
                            "");

                    bundle.putSerializable("EXTRA_DATA", conversation);
                    bundle.putBoolean("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true);
                    IntentUtils.startActivity(DoctorHomePageActivity.this, DoctorChatActivity.class, bundle);
                } else if ("API".equals(entrySource)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("DoctorId", doctorId);
                    bundle.putSerializable("DoctorObj", doctorInfo);
                    bundle.putInt("Source_From", sourceFrom);
                    IntentUtils.startActivity(DoctorHomePageActivity.this, ApplyBindDoctorActivity.class, bundle);
                }
                break;
            // Opens the full good-at and profile text, since the header shows the good-at line
            // only as a short summary.
            case R.id.jx:
                Bundle bundle = new Bundle();
                bundle.putString("Doctor_Disease", doctorInfo.getGoodAt());
                bundle.putString("Doctor_Detail", doctorInfo.getInfoDetail());
                IntentUtils.startActivity(this, DoctorGoodAtDetail.class, bundle);
                break;
            case R.id.ty:
                // 这里是关闭预约抽屉层
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            // The comment header is clickable only when hasComments is true, so the toast branch
            // is reached only if that flag and the clickability disagree.
            case R.id.kb:
                // 医生评价入口
                if (hasComments) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("DOC_INFO", doctorInfo);
                    IntentUtils.startActivity(DoctorHomePageActivity.this, DoctorCommentListActivity.class, extras);
                } else {
                    ToastUtils.show("暂无评价");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pairs with the receiver registration in initData.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    /**
     * Back closes an open appointment drawer and consumes the key, so the activity stays open;
     * otherwise normal back handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && drawerLayout.isDrawerOpen(drawerContent)) {
            drawerLayout.closeDrawer(drawerContent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 请求医生详情
     */
    private void loadDoctorDetail() {
        // The coloured title-bar background stays hidden until the detail reply shows it again
        // with alpha 0.
        titleBar.hideColoredBackground();
        DialogUtils.showLoadingDialog(this);
        Map<String, Object> params = new HashMap<String, Object>();

        // Read again on each load because this method also runs after a login broadcast.
        currentUserId = UserManager.getInstance().isLogin() ? UserManager.getInstance().getUser().getUserID() : "";
        params.put("doctorId", doctorId);
        params.put("doctorType", doctorType);
        if (schedulingType != 0) {
            params.put("schedulingType", schedulingType);
        }
        RequestBuilder builder = new RequestBuilder();
        builder.setParams(params);
        builder.setContext(this);
        builder.setCallback(doctorDetailCallback);
        // The view passed here serves as the request's loading view while the detail loads.
        builder.setLoadingView(findViewById(R.id.a2c));

        RequestManager.getInstance(this).requestDoctorDetail(builder);
    }

    /**
     * 请求医生点赞
     */
    private void requestPraise() {
        // Sends doctorId and doctorType as they are at click time; the detail reply may already
        // have rewritten them, for example type 2 changed to 1 for an HK doctor.
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("doctorId", doctorId);
        params.put("doctorType", doctorType);

        RequestBuilder builder = new RequestBuilder();
        builder.setCallback(praiseCallback).setParams(params).setContext(this);

        RequestManager.getInstance(this).requestPraiseDoctor(builder);
    }

    /**
     * 根据医生信息更新界面上的预约
     */
    private void updateAppointmentViews() {
        // The appointment section and its divider are hidden when the doctor has no appointment
        // service; this method has no branch that shows them.
        if (!doctorInfo.isHasAppointmentService()) {
            appointmentLayout.setVisibility(View.GONE);
            appointmentDivider.setVisibility(View.GONE);
        }
        // With no numbers, the no-number panel replaces the date pager. The next release time
        // appears only when the server sends a non-empty value and also asks for it to be shown.
        if (!doctorInfo.isHasNumber()) {
            if (hasRegSource) {
                ToastUtils.show(getString(R.string.lx));
            }
            noNumberLayout.setVisibility(View.VISIBLE);
            scheduleLayout.setVisibility(View.GONE);
            String nextRoundDt = doctorInfo.getNextHaoYuanDateTime();
            if (!StringUtils.isEmpty(nextRoundDt) && doctorInfo.isShowNextHaoYuan()) {
                nextRoundText.setVisibility(View.VISIBLE);
                nextRoundText.setText("下轮放号时间为：" + nextRoundDt);
            } else {
                nextRoundText.setVisibility(View.GONE);
            }
        } else {
            // With numbers available, the date pager is built from the doctor's scheduling list.
            noNumberLayout.setVisibility(View.GONE);
            scheduleLayout.setVisibility(View.VISIBLE);
            setupScheduling(doctorInfo.getSchedulingInfoList());
        }
    }

    /**
     * 根据排班信息，设置每日放号数据
     *
     * @param schedulingList
     */
    private void setupScheduling(List<SchedulingInfo> schedulingList) {
        // A null or empty list leaves the pager, indicators and schedulingByDay untouched.
        if (schedulingList != null && schedulingList.size() > 0) {
            // 按照时间排序
            Collections.sort(schedulingList, dateComparator);
            // 具体日期排序，生成对应的 indicator
            startDate = DateUtils.parseDate(schedulingList.get(0).getSchedulingDate());
            Calendar endDate = DateUtils.parseDate(schedulingList.get(schedulingList.size() - 1).getSchedulingDate());
            // Whole 10-day pages needed to cover the range. For example, 14 days between the first
            // and last date gives 14 / 10 + 1 = 2 pages, covering offsets 0 to 19.
            pageCount = DateUtils.daysBetween(startDate, endDate) / 10 + 1;
            schedulingByDay = new SparseArray<SchedulingInfo>(pageCount * 10);

            for (SchedulingInfo scheduling : schedulingList) {
                // Day offset from startDate in whole days, computed from milliseconds divided by
                // one day. An entry two days after the first lands at offset 2, and two entries on
                // the same date keep the later one in sorted order.
                int indexFromDate = (int) ((DateUtils.parseDate(scheduling.getSchedulingDate()).getTimeInMillis() - startDate.getTimeInMillis()) / 86400000L);
                schedulingByDay.put(indexFromDate, scheduling);
            }
            // Adds one page indicator per page. inflate with a root attaches the view, and
            // getChildAt(i) then picks it out, which relies on indicatorLayout being empty before
            // the loop. Only the first indicator starts enabled.
            for (int i = 0; i < pageCount; i++) {
                getLayoutInflater().inflate(R.layout.ds, indicatorLayout);
                View imageView = indicatorLayout.getChildAt(i);
                if (i == 0) {
                    imageView.setEnabled(true);
                } else {
                    imageView.setEnabled(false);
                }
                indicatorViews.add(imageView);
            }
            // A single page gets the fixed R.color.c6 background on its only indicator.
            if (pageCount == 1) {
                indicatorViews.get(0).setBackgroundColor(getResources().getColor(R.color.c6));
            }
            setupDatePager();
            // Keeping as many pages off screen as there are pages means no page is destroyed and
            // rebuilt while swiping.
            datePager.setOffscreenPageLimit(pageCount);
            datePager.addOnPageChangeListener(pageChangeListener);
            // A margin of -22dp makes neighbouring pages overlap by that amount instead of leaving
            // a gap.
            int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -22, getResources().getDisplayMetrics());
            datePager.setPageMargin(marginPx);
        }

    }

    /**
     * 为UI添加业务信息
     *
     * @param info 业务详情
     */
    private void addServiceView(DoctorInfoService info) {
        // Builds one purchase entry per service. Type 1 (monthly) gets id R.id.j and type 2
        // (single) gets R.id.i, which are the ids onClick switches on. Any other type, or null,
        // adds nothing.
        if (info != null) {
            RelativeLayout layout = null;
            int id = 0;
            if (1 == info.getServiceType()) {
                // 包月
                layout = (RelativeLayout) View.inflate(DoctorHomePageActivity.this, R.layout.dg, null);
                id = R.id.j;
            } else if (2 == info.getServiceType()) {
                // 单次
                layout = (RelativeLayout) View.inflate(DoctorHomePageActivity.this, R.layout.df, null);
                id = R.id.i;
            } else {
                return;
            }

            View alreadyBuyTextContainer = layout.findViewById(R.id.xq);
            View notBuyTextContainer = layout.findViewById(R.id.xr);
            TextView alreadyBuyPriceText = (TextView) layout.findViewById(R.id.xv);
            // A provided service shows a price or "服务中" if the patient already has it. A price of
            // 30 for a single consultation reads "￥30 / 次", and the monthly one ends in " / 月".
            // Services not provided show the other text container instead.
            if (info.isProvide()) {
                alreadyBuyTextContainer.setVisibility(View.VISIBLE);
                notBuyTextContainer.setVisibility(View.INVISIBLE);
                alreadyBuyPriceText.setVisibility(View.VISIBLE);
                if (info.isOnService()) {
                    alreadyBuyPriceText.setText("服务中");
                } else {
                    String price = "￥" + info.getServicePrice();
                    if (2 == info.getServiceType()) {
                        price = price + " / 次";
                    } else if (1 == info.getServiceType()) {
                        price = price + " / 月";
                    } else if (3 == info.getServiceType()) {
                        price = "";
                    }
                    alreadyBuyPriceText.setText(price);
                }
                showDefaultState = false;
            } else {
                alreadyBuyTextContainer.setVisibility(View.INVISIBLE);
                notBuyTextContainer.setVisibility(View.VISIBLE);
                alreadyBuyPriceText.setVisibility(View.INVISIBLE);
            }
            // The tag lets onClick pass this exact service object to the purchase page.
            layout.setTag(info);
            layout.setOnClickListener(this);
            layout.setClickable(true);
            layout.setId(id);
            servicesLayout.addView(layout);
        }
    }

    /**
     * 更新点赞，收藏，互动的根据医生状态
     */
    private void updateActionButtons() {
        // When binding is closed the doctor is treated as non-HK, so praise and bind look
        // inactive. Collect is always active.
        boolean isHKDoctor = doctorInfo.isHKDoctor();
        boolean isOpen = doctorInfo.isOpenBind();

        if (!isOpen) {
            isHKDoctor = false;
        } else {
            showDefaultState = false;
        }

        collectButton.setActivated(true);
        praiseButton.setActivated(isHKDoctor);
        bindLayout.setActivated(isHKDoctor);
        bindLayout.setOnClickListener(this);

        // Selected states are only ever set to true here, never cleared. Collect shows as selected
        // when already collected, and praise shows as selected when today's like is used up.
        if (doctorInfo.isInCollection()) {
            collectButton.setSelected(true);
        }
        if (!doctorInfo.isCanLiked()) {
            praiseButton.setSelected(true);
        }
        collectButton.setText(doctorInfo.isInCollection() ? "已收藏" : "收藏");
        praiseButton.setText(doctorInfo.getPraiseCount() + "赞");
        // Status text is hidden first and shown again only for unbound doctors who are waiting for
        // confirmation or offer free consultation.
        statusText.setVisibility(View.GONE);
        if (doctorInfo.isDoctorBoundWithPatient()) {
            entrySource = "Chat";
            chatActionText.setText("查看消息");
        } else {
            entrySource = "API";
            if (doctorInfo.isWaitDoctorConfirm()) {
                statusText.setText("（待医生验证）");
                statusText.setVisibility(View.VISIBLE);
            } else if (doctorInfo.isUnlimitedFreeConsultant()) {
                statusText.setText("（可免费咨询）");
                statusText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新评论数据
     */
    private void updateComments() {
        // Shows the total evaluation count in brackets, for example "(12)", and the text is hidden
        // further down when there is no comment.
        evaluationCountText.setText("(" + doctorInfo.getEvaluationSum() + ")");

        DoctorComment firstComment, secondComment, thirdComment;
        firstComment = secondComment = thirdComment = null;
        List<DoctorComment> commentList = doctorInfo.getCommentList();
        // Takes at most the first three comments; any beyond index 2 are ignored. A list shorter
        // than three leaves the remaining layouts with whatever visibility they already had.
        for (int i = 0; i < commentList.size(); i++) {
            DoctorComment eachComment = commentList.get(i);
            if (i == 0) {
                firstComment = eachComment;
            } else if (i == 1) {
                secondComment = eachComment;
            } else if (i == 2) {
                thirdComment = eachComment;
            }
        }
        if (firstComment != null) {
            firstCommentView.setData(firstComment);
            firstCommentLayout.setVisibility(View.VISIBLE);
            hasComments = true;
        }
        if (secondComment != null) {
            secondCommentView.setData(secondComment);
            secondCommentLayout.setVisibility(View.VISIBLE);
        }
        if (thirdComment != null) {
            thirdCommentView.setData(thirdComment);
            thirdCommentLayout.setVisibility(View.VISIBLE);
        }
        // The count and arrow are hidden with INVISIBLE rather than GONE, so the header keeps its
        // layout when empty.
        if (hasComments) {
            evaluationCountText.setVisibility(View.VISIBLE);
            commentArrow.setVisibility(View.VISIBLE);
            commentMoreText.setText(getText(R.string.de));
        } else {
            evaluationCountText.setVisibility(View.INVISIBLE);
            commentArrow.setVisibility(View.INVISIBLE);
        }
        commentContainer.setOnClickListener(this);
        commentContainer.setClickable(hasComments);
    }

    /**
     * 异步加载点赞信息
     */
    private ResponseCallback praiseCallback = new ResponseCallback() {
        // Success needs the raw reply's "data" flag to be true; any other reply goes through
        // onError and rolls back the changes made in onClick.
        @Override
        public void onSuccess(JSONObject response, JSONObject rawResponse, String msg) {
            if (rawResponse.optBoolean("data", false)) {
                praiseButton.setClickable(true);
                praiseButton.setSelected(true);
                doctorInfo.setCanLiked(false);
                // The stored count is a string. It is parsed, incremented and written back, so
                // "12" becomes 13 and the button reads "13赞".
                long count = Long.valueOf(doctorInfo.getPraiseCount());
                ++count;
                doctorInfo.setPraiseCount(String.valueOf(count));
                praiseButton.setText(count + "赞");
            } else {
                onError("");
            }
        }

        // Rolls back the click-time change: the button is enabled and unselected, and liking is
        // allowed again.
        @Override
        public void onFailure(JSONObject data, String msg) {
            praiseButton.setClickable(true);
            doctorInfo.setCanLiked(true);
            praiseButton.setSelected(false);
        }

        @Override
        public void onError(String msg) {
            praiseButton.setClickable(true);
            doctorInfo.setCanLiked(true);
            praiseButton.setSelected(false);
        }
    };

    /**
     * 异步加载收藏结果
     */
    ResponseCallback collectCallback = new ResponseCallback() {
        // The branch comes from the collected flag as it was before the request, since onClick
        // does not change it. A removal decrements the user's collected-doctor count, and a
        // collect increments it, but only when the reply carries a collect id.
        @Override
        public void onSuccess(JSONObject response, JSONObject rawResponse, String msg) {
            collectButton.setClickable(true);
            String collectText = "收藏";
            if (doctorInfo.isInCollection()) {
                collectText = "收藏";
                doctorInfo.setIsInCollection(false);
                setResult(RESULT_OK);
                UserManager.getInstance().getUser().setCollectDoctorCount(
                        UserManager.getInstance().getUser().getCollectDoctorCount() - 1);
                // Marks the mine tab for a refresh because the user's collection count has
                // changed.
                MineFragment.sRefreshNeeded = true;
                ToastUtils.show("取消收藏成功");
            } else {
                // The new collect id is read from data.objData and kept so that a later removal
                // can send it. Without it, the flag and the count are left unchanged.
                JSONObject ob = rawResponse.optJSONObject("data");
                String collectId = null;
                if (ob != null) {
                    collectId = ob.optString("objData");
                }
                if (StringUtils.isNotEmpty(collectId)) {
                    collectText = "已收藏";
                    doctorInfo.setIsInCollection(true);
                    doctorInfo.setCollectedId(collectId);
                    setResult(RESULT_CANCELED);
                    UserManager.getInstance().getUser().setCollectDoctorCount(
                            UserManager.getInstance().getUser().getCollectDoctorCount() + 1);
                    MineFragment.sRefreshNeeded = true;
                    ToastUtils.show("收藏成功");
                }
            }
            collectButton.setText(collectText);
        }

        @Override
        public void onFailure(JSONObject data, String msg) {
            collectButton.setActivated(true);
            // On failure the selected state is taken from the unchanged doctorInfo flag, which
            // undoes the change made in onClick. The button is made clickable again.
            collectButton.setSelected(doctorInfo.isInCollection());
            collectButton.setClickable(true);
        }

        // Same rollback as onFailure.
        @Override
        public void onError(String msg) {
            collectButton.setActivated(true);
            collectButton.setSelected(doctorInfo.isInCollection());
            collectButton.setClickable(true);
        }
    };

    /**
     * 异步加载医生详情
     */
    ResponseCallback doctorDetailCallback = new ResponseCallback() {
        // Each reply builds a fresh DoctorInfo, so a reload after login replaces every flag. The
        // title bar is shown with alpha 0, and scrolling fades it in.
        @Override
        public void onSuccess(JSONObject response, JSONObject rawResponse, String msg) {
            titleBar.showColoredBackground();
            titleBar.setBackgroundAlpha(0);
            doctorInfo = new DoctorInfo();
            GetEntity.getDoctorDetail(rawResponse, doctorInfo);
            // An HK doctor requested as type 2 is treated as type 1 from then on, with sourceFrom
            // 3, which changes later praise requests and the bind page extras.
            if (doctorInfo.isHKDoctor() && doctorType == 2) {
                sourceFrom = 3;
                doctorType = 1;
            }

            // 后面所有更新都需要根据现在医生数据更新
            doctorId = doctorInfo.getDoctorId();
            updateActionButtons();
            updateAppointmentViews();
            updateComments();

            bindDoctorInfo(doctorInfo);

            List<DoctorInfoService> serviceList = doctorInfo.getServicesList();
            // Old entries are cleared first, so a reload does not add duplicate service rows.
            servicesLayout.removeAllViews();
            if (serviceList != null) {
                for (DoctorInfoService each : serviceList) {
                    addServiceView(each);
                }
            }

            // Pool name and appointment id from the reply feed the appointment flow together with
            // the day fields stored later.
            argsBundle.putString("TicketPoolName", doctorInfo.getTicketPoolName());
            argsBundle.putString("DoctorId", doctorInfo.getAppointmentId());
        }

        @Override
        public void onFailure(JSONObject data, String msg) {
        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * 异步请求排班详情
     */
    ResponseCallback schedulingCallback = new ResponseCallback() {
        // The reply is handed to the UI thread with a 300 ms delay as message
        // ACT_SCHEDULING_PERIOD_COME; handleUiMessage parses it and fills the drawer list.
        @Override
        public void onSuccess(JSONObject response, JSONObject rawResponse, String msg) {
            Message uiMessage = Message.obtain();
            uiMessage.what = ACT_SCHEDULING_PERIOD_COME;
            uiMessage.obj = response;
            sendUiMessageDelayed(uiMessage, 300);
        }

        @Override
        public void onFailure(JSONObject data, String msg) {
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * 用户登录接收器
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        // A login changes user-specific flags such as collected, liked and bound, so the whole
        // detail is requested again.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("user_login".equals(intent.getAction())) {
                DialogUtils.showLoadingDialog(DoctorHomePageActivity.this);
                loadDoctorDetail();
            }
        }
    };

    /**
     * 从时间上面比较期号
     */
    private Comparator<SchedulingInfo> dateComparator = new Comparator<SchedulingInfo>() {

        // Parses both dates on every comparison, so entries are ordered by date value rather than
        // by string.
        @Override
        public int compare(SchedulingInfo o1, SchedulingInfo o2) {
            return DateUtils.parseDate(o1.getSchedulingDate()).compareTo(DateUtils.parseDate(o2.getSchedulingDate()));
        }

    };

    /**
     * 放号日期View OnClickListener
     */
    private View.OnClickListener schedulingClickListener = new View.OnClickListener() {
        // Blocks for days with no schedule carry no tag and are ignored. For a scheduled day the
        // order is: sold out (count 0) shows a toast, then login, then main account, then the
        // previous reply's notAppointable flag, and only a positive count opens the drawer.
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                SchedulingInfo info = (SchedulingInfo) v.getTag();
                if (info.getAvailableCount() != 0) {
                    if (ensureLoggedIn()) {
                        ToastUtils.show("登录后才可继续操作");
                        return;
                    }
                    if (requireMainAccount()) {
                        ToastUtils.show("预约挂号必须完成实名制");
                        return;
                    }
                    if (notAppointable) {
                        AppointmentDialogUtils.showCannotAppointDialog(DoctorHomePageActivity.this, null);
                        return;
                    }
                    if (info.getAvailableCount() > 0) {
                        // The header text is the month/day string that pagerAdapter stored on the
                        // block under R.id.tx.
                        drawerDateText.setText((String) v.getTag(R.id.tx));
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    } else {
                        ToastUtils.show("该时段没有号源，请选择其他时段");
                        return;
                    }
                    // These fields must be saved before the request, because handleUiMessage reads
                    // selectedScheduling and periodClickListener reads selectedDate when the reply
                    // arrives.
                    argsBundle.putString("SchedulingId", info.getSchedulingId());
                    selectedDate = info.getSchedulingDate();
                    argsBundle.putString("SchedulingDate", info.getSchedulingDate());
                    selectedScheduling = info;
                    // A loading view covers the drawer while its time periods are requested.
                    DialogUtils.showLoadingView(drawerContent);
                    final Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ticketPoolName", doctorInfo.getTicketPoolName());
                    params.put("doctorId", doctorInfo.getAppointmentId());
                    params.put("schedulingId", info.getSchedulingId());
                    params.put("schedulingDate", info.getSchedulingDate());

                    RequestBuilder builder = new RequestBuilder();
                    builder.setParams(params).setCallback(schedulingCallback).setLoadingView(drawerContent).setContext
                            (DoctorHomePageActivity.this);
                    RequestManager.getInstance(DoctorHomePageActivity.this).requestSchedulingPeriod
                            (builder);
                } else {
                    ToastUtils.show("医生当天号源已约满，请选择其他就诊日期");
                }
            }
        }
    };

    /**
     * 日期page 改变事件，更改当前indicator的状态
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Only the selected page's indicator is enabled. With 3 pages, selecting page 1 disables
        // indicators 0 and 2.
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < indicatorViews.size(); i++) {
                if (position == i) {
                    indicatorViews.get(i).setEnabled(true);
                } else {
                    indicatorViews.get(i).setEnabled(false);
                }
            }
        }
    };

    /**
     * 抽屉层打开关闭事件
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerStateChanged(int newState) {

        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        // Unlocked while open so the user can swipe it shut.
        @Override
        public void onDrawerOpened(View drawerView) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Locks closed again, so only a day tap can reopen it, and calls the base activity's
            // cancelRequest.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            cancelRequest();
        }
    };

    /**
     * 医生抽屉层时间段选择事件
     */
    private AdapterView.OnItemClickListener periodClickListener = new AdapterView.OnItemClickListener() {

        // Header rows are date strings and are skipped by the type check. A period with no numbers
        // left shows a toast instead of opening the booking page.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = parent.getAdapter().getItem(position);
            if (obj instanceof SchedulingPeriodInfo) {
                SchedulingPeriodInfo scheduling = (SchedulingPeriodInfo) obj;
                if (scheduling.getAvailableCount() <= 0) {
                    ToastUtils.show("该时段没有号源，请选择其他时段");
                    return;
                }
                Intent intent = new Intent(DoctorHomePageActivity.this, AppointmentWebViewActivity.class);
                // 进入预约页面，带上排班参数
                StringBuilder builder = new StringBuilder();
                // Builds the booking page URL from the pool name as channelNumber, the scheduling
                // and period ids, the selected date and the appointment doctor id, giving
                // book.html?channelNumber=…&schedulingId=…&schedulingPeriodId=…&schedulingDate=…&doctorId=….
                builder.append(H5Consts.getH5URL("page/book.html") + "?")
                        .append("channelNumber=").append(doctorInfo.getTicketPoolName())
                        .append("&schedulingId=").append(scheduling.getSchedulingId())
                        .append("&schedulingPeriodId=").append(scheduling.getSchedulingPeriodId())
                        .append("&schedulingDate=").append(selectedDate)
                        .append("&doctorId=").append(doctorInfo.getAppointmentId());
                String webURL = builder.toString();
                intent.putExtra("url", webURL);
                String eventId = "YS100061";
                EventTracker.getInstance().trackEvent(eventId);
                startActivity(intent);
                overridePendingTransition(R.anim.m, R.anim.r);
                // The drawer closes one second later, after the booking page has started to
                // animate in, so it is not seen closing.
                sendEmptyUiMessageDelayed(ANIM_HIDE_DRAWER, 1000);
            }
        }
    };

    /**
     * 界面UI滑动事件监听 设置标题栏随滑动变化透明度
     */
    MyScrollView.ScrollChangeListener scrollListener = new MyScrollView.ScrollChangeListener() {
        // Alpha is scroll offset divided by header height, so with a 600 px header, scrolling 300
        // px gives 0.5; past the header the value goes above 1.
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            float alpha = t / (float) headerLayout.getHeight();
            titleBar.setBackgroundAlpha(alpha);
        }
    };

    /**
     * ACT_SCHEDULING_PERIOD_COME rebuilds the drawer list from scratch with a new map and adapter
     * each time, so periods from a previous day do not remain.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case ANIM_HIDE_DRAWER:
                drawerLayout.closeDrawers();
                break;
            case ACT_SCHEDULING_PERIOD_COME:
                if (msg.obj != null) {
                    JSONObject response = (JSONObject) msg.obj;
                    // 获取是否可用于预约
                    notAppointable = response.optBoolean("isNotCanAppointment");

                    // 拿到排班数据后刷新抽屉层
                    periodsByDate = new LinkedHashMap<String, List<SchedulingPeriodInfo>>();
                    // selectedScheduling is always set by the day-tap handler before its request,
                    // so it is the day this reply belongs to. Its price and the doctor's
                    // price-down flag go into the parsing.
                    GetEntity.getSchedulingPeriod(response, periodsByDate, doctorInfo.isPriceGoDown(), selectedScheduling.getAppointmentPrice());

                    periodAdapter = new PeriodListAdapter(periodsByDate);
                    periodListView.setAdapter(periodAdapter);
                    periodListView.setOnItemClickListener(periodClickListener);
                }
                break;
            default:
                break;

        }
    }

    /**
     * 保证已经登录，若没有就跳转到登录页
     *
     * @return true：当前用户未登录并且已经跳转到登录页；false：当前用户已经登录
     */
    private boolean ensureLoggedIn() {
        // Opens the login page as a side effect, which is why callers simply stop when it returns
        // true.
        if (!UserManager.getInstance().isLogin()) {
            IntentUtils.openActivity(this, LoginActivity.class);
            return true;
        }
        return false;
    }

    /**
     * 保证当前用户是主账号
     *
     * @return true：当前用户不是主账号，并且已经跳转到实名页面；false：当前用户是主账号
     */
    private boolean requireMainAccount() {
        // Opens the patient-info page flagged as main-account creation when the user has none.
        if (!UserManager.getInstance().hasMainAccount()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_MAIN_ACCOUNT", true);
            IntentUtils.startActivity(this, AddPatientInfoActivity.class, bundle);
            return true;
        }
        return false;
    }

    /**
     * 处理没有绑定时需要跳转到绑定界面
     *
     * @return true：医生未绑定或待验证，已跳转绑定界面或已提示；false：无需处理
     */
    private boolean handleBindRequired() {
        // An unbound doctor or one awaiting confirmation always returns true. Binding open leads
        // to the bind request page with the doctor; otherwise a toast explains the service is not
        // available.
        if (doctorInfo.isDoctorNotBindWithPatient() || doctorInfo.isWaitDoctorConfirm()) {
            if (doctorInfo.isOpenBind()) {
                Bundle bundle = new Bundle();
                bundle.putString("DoctorId", doctorId);
                bundle.putSerializable("DoctorObj", doctorInfo);
                IntentUtils.startActivity(DoctorHomePageActivity.this, ApplyBindDoctorActivity.class, bundle);
            } else {
                ToastUtils.show("医生暂时未开通患者服务");
            }
            return true;
        }
        return false;
    }

    /**
     * 根据医生信息绑定具体的UI
     *
     * @param info 医生信息
     */
    private void bindDoctorInfo(DoctorInfo info) {
        // Fills the header from the reply. The hospital level is hidden when it is empty, and the
        // good-at line keeps its layout text when empty. The doctor-type label is only ever made
        // visible, for type 1.
        avatarView.setImageURI(Uri.parse(info.getIconUrl()));
        nameText.setText(info.getDoctorName());
        jobText.setText(info.getJob());
        departmentText.setText(info.getDepartment());
        hospitalText.setText(info.getHospitalName());
        String hospitalLevel = info.getHospitalLevel();
        if (StringUtils.isNotEmpty(hospitalLevel)) {
            hospitalLevelText.setText(hospitalLevel);
        } else {
            hospitalLevelText.setVisibility(View.GONE);
        }
        serviceScoreText.setText(info.getDoctorServiceScore());
        professionScoreText.setText(info.getProfessionScore());
        recommendScoreText.setText(info.getRecommendScore());
        if (!StringUtils.isEmpty(info.getGoodAt())) {
            goodAtText.setText("擅长疾病：" + info.getGoodAt());
        }
        if (1 == info.getDoctorType()) {
            doctorTypeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 寻找界面需要的View
     */
    private void findViews() {
        // Must run before anything else touches these fields. The drawer's header, close button
        // and list are looked up inside drawerContent.
        scrollView = (MyScrollView) findViewById(R.id.ji);
        titleBar = (TitleBar) findViewById(R.id.ck);
        headerLayout = (RelativeLayout) findViewById(R.id.jj);
        avatarView = (SimpleDraweeView) findViewById(R.id.jl);
        nameText = (TextView) findViewById(R.id.jn);
        jobText = (TextView) findViewById(R.id.jo);
        departmentText = (TextView) findViewById(R.id.jp);
        hospitalText = (TextView) findViewById(R.id.jq);
        hospitalLevelText = (TextView) findViewById(R.id.jr);
        doctorTypeText = (TextView) findViewById(R.id.js);
        serviceScoreText = (TextView) findViewById(R.id.jv);
        professionScoreText = (TextView) findViewById(R.id.jw);
        recommendScoreText = (TextView) findViewById(R.id.ju);
        goodAtText = (TextView) findViewById(R.id.jx);

        scheduleLayout = (RelativeLayout) findViewById(R.id.k0);
        datePager = (ViewPager) findViewById(R.id.k1);
        indicatorLayout = (LinearLayout) findViewById(R.id.k2);

        noNumberLayout = (RelativeLayout) findViewById(R.id.k3);
        nextRoundText = (TextView) findViewById(R.id.k6);

        servicesLayout = (LinearLayout) findViewById(R.id.k_);

        commentContainer = (RelativeLayout) findViewById(R.id.kb);
        commentMoreText = (TextView) findViewById(R.id.kc);
        evaluationCountText = (TextView) findViewById(R.id.kd);
        commentArrow = (ImageView) findViewById(R.id.ke);
        firstCommentLayout = (RelativeLayout) findViewById(R.id.kg);
        firstCommentView = (DoctorCommentView) findViewById(R.id.kh);
        secondCommentLayout = (RelativeLayout) findViewById(R.id.ki);
        secondCommentView = (DoctorCommentView) findViewById(R.id.kj);
        thirdCommentLayout = (RelativeLayout) findViewById(R.id.kk);
        thirdCommentView = (DoctorCommentView) findViewById(R.id.km);

        drawerLayout = (DrawerLayout) findViewById(R.id.ja);
        drawerContent = (RelativeLayout) findViewById(R.id.kn);
        drawerDateText = (TextView) drawerContent.findViewById(R.id.tx);
        drawerCloseText = (TextView) drawerContent.findViewById(R.id.ty);
        periodListView = (PinnedSectionListView) drawerContent.findViewById(R.id.tz);

        praiseButton = (Button) findViewById(R.id.jd);
        collectButton = (Button) findViewById(R.id.je);
        bindLayout = (RelativeLayout) findViewById(R.id.jf);
        chatActionText = (TextView) findViewById(R.id.jg);
        statusText = (TextView) findViewById(R.id.jh);
        extraText = (TextView) findViewById(R.id.a4h);
        appointmentDivider = findViewById(R.id.cl);
        appointmentLayout = (RelativeLayout) findViewById(R.id.jy);
    }

    /**
     * 抽屉层的时间段列表适配器
     *
     */
    private class PeriodListAdapter extends BaseAdapter
            implements PinnedSectionListView.PinnedSectionListAdapter {
        /**
         * Flattened rows: each date header string followed by that date's periods. For example {A:
         * [p1, p2], B: [p3]} becomes [A, p1, p2, B, p3].
         */
        private List<Object> items = new ArrayList<Object>();

        public PeriodListAdapter
                (Map<String, List<SchedulingPeriodInfo>> periodsByDate) {
            Iterator<Entry<String, List<SchedulingPeriodInfo>>> iterator
                    = periodsByDate.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, List<SchedulingPeriodInfo>> eachEntry = iterator
                        .next();
                items.add(eachEntry.getKey());
                items.addAll(eachEntry.getValue());
            }
        }

        @Override
        public boolean isItemViewTypePinned(int position) {
            // Only the first row is reported as pinned, whatever its type; later date headers are
            // not.
            return position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a period row and type 0 a date header, which lets ListView hand back
            // recycled views of the matching kind.
            return getItem(position) instanceof SchedulingPeriodInfo ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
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
            // Only period rows carry a PeriodViewHolder tag. Header rows have none, so a recycled
            // header keeps holder null and is reused directly as a TextView.
            PeriodViewHolder holder = null;
            int type = getItemViewType(position);
            View layout = convertView;
            if (convertView == null) {
                if (1 == type) {
                    convertView = getLayoutInflater().inflate(R.layout.dl,
                            parent, false);
                    holder = new PeriodViewHolder(convertView);
                    convertView.setTag(holder);
                    layout = convertView;
                } else {
                    convertView = getLayoutInflater().inflate(
                            R.layout.cl, parent, false);
                    layout = convertView;
                }
            } else {
                if (convertView.getTag() != null) {
                    holder = (PeriodViewHolder) convertView.getTag();
                    layout = convertView;
                }
            }
            if (1 == type) {
                bindPeriodItem(holder, (SchedulingPeriodInfo) getItem(position));
            } else if (type == 0) {
                ((TextView) layout)
                        .setText((String) getItem(position));
            }
            return layout;
        }

        private void bindPeriodItem(PeriodViewHolder holder, SchedulingPeriodInfo item) {
            if (holder != null) {
                // Visibility is reset on each bind because a recycled row may have had these views
                // hidden for an earlier item.
                holder.categoryLabel.setVisibility(View.VISIBLE);
                holder.categoryText.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);

                holder.timeText.setText(item.getStartTime() + " - " + item.getEndTime());

                holder.categoryText.setText(item.getNumberCategory());
                holder.countText.setText("" + item.getAvailableCount());
                // The count and its label switch to R.color.cy when no numbers remain.
                int availableColor = R.color.av;
                if (item.getAvailableCount() == 0) {
                    availableColor = R.color.cy;
                }
                holder.countLabel.setTextColor(getResources().getColor(availableColor));
                holder.countText.setTextColor(getResources().getColor(availableColor));

                if (!StringUtils.isEmpty(item.getNumberCategory())) {
                    holder.categoryText.setText(item.getNumberCategory());
                } else {
                    holder.categoryLabel.setVisibility(View.GONE);
                    holder.categoryText.setVisibility(View.GONE);
                }

                // A price of 0 or less hides the price with INVISIBLE, so the row keeps its
                // alignment.
                if (item.getPrice() > 0.0) {
                    holder.priceText.setText("￥" + CacheKeyUtils.formatPrice(Double.valueOf(item
                            .getPrice())));
                } else {
                    holder.priceText.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * 日期块的填充页管理器
     *
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        // Page count comes from setupScheduling. Pages are built on demand, but the off-screen
        // limit keeps all of them alive.
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridLayout layout = (GridLayout) View.inflate
                    (DoctorHomePageActivity.this,
                            R.layout.dc, null);
            // Block width is the container width minus 15dp on each side, divided by 5, so each
            // 10-block page forms two rows of five. At density 3 on a 1080 px container that is
            // (1080 − 90) / 5 = 198 px.
            int horizontalPadding = DensityUtils.dip2px(getBaseContext(), 15);
            int width = (container.getMeasuredWidth() - 2 * horizontalPadding) / 5;

            // Makes this page's indicator visible; the loop repeats the same call pageCount times.
            for (int i = 0; i < pageCount; i++) {
                indicatorViews.get(position).setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < 10; i++) {
                RelativeLayout blockLayout = (RelativeLayout) getLayoutInflater()
                        .inflate(R.layout.da, layout, false);

                ViewGroup.LayoutParams childParams = blockLayout.getLayoutParams();
                childParams.width = width;
                blockLayout.setLayoutParams(childParams);
                blockLayout.invalidate();
                blockLayout.setClickable(true);

                TextView dateText = (TextView) blockLayout.findViewById(R.id.wy);
                TextView dayText = (TextView) blockLayout.findViewById(R.id.wz);
                TextView countText = (TextView) blockLayout.findViewById(R.id.x0);

                // Day offset of this block is page × 10 + slot, so slot 3 on page 1 is day 13
                // after startDate.
                Calendar calendar = DateUtils.addToCalendar(startDate, Calendar.DATE, position * 10 + i);
                String dateString = dateFormat.format(calendar.getTime());
                // Weekday short name in Chinese with its prefix stripped, leaving a single
                // character; "今天" replaces it for today's block.
                String weekday = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                        Locale.CHINESE).replace("周", "").replace("星期", "");
                dayText.setText(weekday);
                dateText.setText(dateString);

                int fromStart = position * 10 + i;
                // Days with no scheduling are disabled and get no tag, so schedulingClickListener
                // ignores them. Full days show "约满" and are disabled too, but keep their tag.
                if (schedulingByDay.get(fromStart) == null) {
                    blockLayout.setEnabled(false);
                    countText.setVisibility(View.INVISIBLE);
                } else {
                    SchedulingInfo info = schedulingByDay.get(fromStart);
                    if (info.isToday()) {
                        dayText.setText("今天");
                        dayText.setTextColor(getResources().getColor(R.color.db));
                    }
                    if (info.getAvailableCount() == 0) {
                        blockLayout.setEnabled(false);
                        countText.setTextColor(getResources().getColor(R.color.cy));
                        countText.setText("约满");
                    }
                    blockLayout.setTag(info);
                    // A second, keyed tag carries the formatted date, which
                    // schedulingClickListener puts into the drawer header.
                    blockLayout.setTag(R.id.tx, dateString);
                }
                blockLayout.setOnClickListener
                        (schedulingClickListener);
                layout.addView(blockLayout);
            }
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }

    };

    /**
     * 设置放号页
     */
    private void setupDatePager() {
        // Must run after pageCount, startDate and schedulingByDay are set, because the adapter
        // reads all three as soon as pages are built.
        datePager.setAdapter(pagerAdapter);
    }

    /**
     * 时间可用数量一行展示块
     *
     */
    class PeriodViewHolder {
        /**
         * Holds the text views of one period row, so recycled rows avoid repeated lookups.
         */
        public TextView categoryText;
        // 剩余可用
        public TextView countText;
        public TextView countLabel;
        public TextView categoryLabel;
        // 11:40-12:00
        public TextView timeText;
        public TextView priceText;

        public PeriodViewHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.yh);
            priceText = (TextView) view.findViewById(R.id.yi);
            categoryText = (TextView) view.findViewById(R.id.yk);
            countText = (TextView) view.findViewById(R.id.yl);
            countLabel = (TextView) view.findViewById(R.id.ym);
            categoryLabel = (TextView) view.findViewById(R.id.yj);
        }
    }
}
