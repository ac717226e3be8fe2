/*
 * Builds the "mine" tab page of the main activity: a scrollable profile header whose top bar fades
 * in with scrolling, a list of entries that open account, visit-card, doctor, wallet, order and
 * hospital-service screens, and a logout action. The static needRefresh flag is set when the view
 * is created or after logout. It makes onResume reload the user from LoginManager into userInfo,
 * clear the cached patient list and redraw the header; the click guards checkLogin and
 * checkRealNameAuth then read that cached userInfo. Hospital-service entries go through
 * openPatientService, which loads the patient list once and hands off to openH5Page, or asks the
 * user to bind a visit card and resumes the chosen entry in onActivityResult. An update red dot is
 * driven both by onResume and by an action_bubble broadcast receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package com.hk515.patient.activity.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.activity.common.crash.CrashActivity;
import com.hk515.patient.activity.common.h5.DynamicH5WebViewActivity;
import com.hk515.patient.activity.common.h5.ServiceOrderWebViewActivity;
import com.hk515.patient.activity.common.setting.SettingActivity;
import com.hk515.patient.activity.im.Jpush.JpushAliasManager;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.activity.user.patientInfo.PatientManagerActivity;
import com.hk515.patient.activity.user.patientInfo.UpdatePatientInfoActivity;
import com.hk515.patient.activity.user.treatmentCard.VisitCardManagerActivity;
import com.hk515.patient.activity.visit.doctor.favorite.MyHospitalActivity;
import com.hk515.patient.activity.visit.doctor.service.MyDoctorActivity;
import com.hk515.patient.activity.visit.doctor.service.ServicePayedHistoryActivity;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientPaymentActivity;
import com.hk515.patient.common.baseModule.payment.PayLauncher;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.baseModule.h5.H5Consts;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.cache.ViewStateCache;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.ObserveScrollView;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener for every clickable item in the layout, dispatched by view id in
 * onClick, and OnScrollListener to fade the top header.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, ObserveScrollView.OnScrollListener {

    /**
     * True between a setUserVisibleHint(true) call and the next setUserVisibleHint(false); it
     * keeps onPageHide from running for a hide that had no matching show.
     */
    private boolean userVisible;
    //需要刷新
    public static boolean needRefresh;

    private ImageView avatarView;
    private ImageView settingsButton;
    private TextView nameText;
    private TextView walletText;
    private ObserveScrollView scrollView;
    private View headerView;
    private RelativeLayout rootLayout;
    /**
     * The user loaded from LoginManager during the last refreshing onResume, or null when logged
     * out or after logout; checkLogin treats null as logged out, so every guarded entry depends on
     * this cached copy rather than asking LoginManager each time.
     */
    private UserInfo userInfo;
    private TextView authTipText;
    private TextView logoutText;

    /**
     * The host activity, cast in onAttach; notified after a confirmed logout has cleared local
     * state.
     */
    private LogoutListener logoutListener;

    /**
     * Hospital-service type waiting for a visit card to be bound; read in onActivityResult when
     * request 1000 returns RESULT_OK.
     */
    private int pendingRequestType;

    /**
     * Must be implemented by the activity hosting this fragment, since onAttach casts the context
     * to it.
     */
    public interface LogoutListener {
        void onLogout();
    }

    /**
     * Patients returned by the last patient query; reset to null on each refreshing onResume and
     * on logout, so the next service entry queries again.
     */
    private List<PatientInfo> patientList;

    /**
     * Result of GetEntity.getPatientMember for the last query; the cached patientList is reused
     * only while this is true and the list is non-empty.
     */
    private boolean patientLoaded = false;

    //header隐藏透明度
    private int scrollRange;
    /**
     * Update indicator next to the settings button; shown only while a new version exists and its
     * per-version BUBBLE_VERSION preference has not yet been set.
     */
    private ImageView redDotView;

    /**
     * Fades the top header in as the page scrolls: alpha is the scroll offset divided by
     * scrollRange, clamped to 0..1. With scrollRange 400, a scroll of 100 gives 0.25 and a scroll
     * of 600 gives 1.5, clamped to 1.
     */
    @Override
    public void onScrollChanged(ObserveScrollView view, float scrollableViewY) {
        // Sizes are only known after layout, so on the first callback the header is given the
        // settings button's measured height and scrollRange becomes the root layout height minus
        // the header height; the flag then stays false.
        if (headerViewInitialized) {
            headerViewInitialized = false;
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            layoutParams.height = settingsButton.getMeasuredHeight();
            headerView.setLayoutParams(layoutParams);
            scrollRange = rootLayout.getMeasuredHeight() - headerView.getMeasuredHeight();
        }
        float alpha = (float) scrollView.getCurrentScrollY() / scrollRange;
        if (alpha > 1.0f) {
            alpha = 1.0f;
        } else if (alpha < 0.0f) {
            alpha = 0.0f;
        }
        headerView.setAlpha(alpha);
    }

    /**
     * Preference key that records, across launches, that the wallet guide popup has been shown.
     */
    private final String guideKey = "float_guide_mine_pay";
    /**
     * In-memory guard so the preference is checked at most once per fragment instance.
     */
    private boolean guideShown = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement LogoutListener.
        logoutListener = (LogoutListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered against the activity here and unregistered in onDestroy, so the receiver
        // lives for the fragment's whole lifetime, not only while its view exists.
        IntentFilter filter = new IntentFilter("action_bubble");
        getActivity().registerReceiver(bubbleReceiver, filter);

        // Tab index compared with MainActivity.getCurrentTab in onResume and onPause to decide
        // whether this page is the one showing.
        setPageIndex(3);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // A newly created view shows a default header, so the next onResume must fill it from the
        // login state.
        needRefresh = true;
        View rootView = inflater.inflate(R.layout.g4, null);

        scrollView = (ObserveScrollView) rootView.findViewById(R.id.a91);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.a92);
        //挂号队列
        TextView queueInfoItem = (TextView) rootView.findViewById(R.id.af9);
        //住院缴费
        TextView hospPayItem = (TextView) rootView.findViewById(R.id.afc);
        //检验检查
        TextView examItem = (TextView) rootView.findViewById(R.id.afb);
        TextView unavailableItem = (TextView) rootView.findViewById(R.id.afd);
        TextView deliveryItem = (TextView) rootView.findViewById(R.id.afa);
        TextView paymentItem = (TextView) rootView.findViewById(R.id.af_);

        avatarView = (ImageView) rootView.findViewById(R.id.a94);
        redDotView = (ImageView) rootView.findViewById(R.id.a9i);
        settingsButton = (ImageView) rootView.findViewById(R.id.a9h);
        nameText = (TextView) rootView.findViewById(R.id.a95);
        headerView = rootView.findViewById(R.id.a9g);
        LinearLayout patientManagerLayout = (LinearLayout) rootView.findViewById(R.id.a97);
        LinearLayout visitCardLayout = (LinearLayout) rootView.findViewById(R.id.a98);
        TextView myDoctorItem = (TextView) rootView.findViewById(R.id.a99);
        TextView myHospitalItem = (TextView) rootView.findViewById(R.id.a9_);
        authTipText = (TextView) rootView.findViewById(R.id.a96);
        walletText = (TextView) rootView.findViewById(R.id.a9a);
        TextView orderItem = (TextView) rootView.findViewById(R.id.a9b);
        TextView serviceItem = (TextView) rootView.findViewById(R.id.a9c);
        TextView serviceOrderItem = (TextView) rootView.findViewById(R.id.a9d);

        TextView dynamicH5 = (TextView) rootView.findViewById(R.id.a9e);

        logoutText = (TextView) rootView.findViewById(R.id.a9f);

        // Every clickable item below is routed to onClick, which switches on the view id.
        scrollView.setOnScrollListener(this);

        paymentItem.setOnClickListener(this);
        deliveryItem.setOnClickListener(this);
        examItem.setOnClickListener(this);
        //住院缴费
        hospPayItem.setOnClickListener(this);
        unavailableItem.setOnClickListener(this);
        queueInfoItem.setOnClickListener(this);

        avatarView.setOnClickListener(this);
        //头像昵称
        nameText.setOnClickListener(this);
        //设置按钮
        settingsButton.setOnClickListener(this);

        //就诊人管理
        patientManagerLayout.setOnClickListener(this);
        //实体就诊卡
        visitCardLayout.setOnClickListener(this);
        //我的关注医生
        myDoctorItem.setOnClickListener(this);
        //我的关注医院
        myHospitalItem.setOnClickListener(this);
        walletText.setOnClickListener(this);
        //我的预约
        orderItem.setOnClickListener(this);
        //我的服务
        serviceItem.setOnClickListener(this);
        //我的服务单
        serviceOrderItem.setOnClickListener(this);

        //h5动态页面
        dynamicH5.setOnClickListener(this);
        //退出登录
        logoutText.setOnClickListener(this);
        //崩溃页面
        ((TextView) rootView.findViewById(R.id.a93)).setOnClickListener(this);

        return rootView;
    }

    /**
     * Opens the hospital-service entry of the given type once a patient list is available. A
     * non-empty, successfully parsed cached list goes straight to openH5Page; otherwise the
     * patient list is queried, and the result decides between opening the page and asking the user
     * to bind a visit card.
     */
    private void openPatientService(final int type) {
        if (null != patientList && patientList.size() > 0 && patientLoaded) {
            openH5Page(type);
        } else {
            JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccessWithData(JSONObject response, JSONObject data, String errorMessage) {
                    // A fresh list is filled by GetEntity.getPatientMember; patientLoaded is reset
                    // first so it reflects only this response.
                    patientList = new ArrayList<PatientInfo>();
                    patientLoaded = false;
                    patientLoaded = GetEntity.getPatientMember(data, patientList);
                    if (patientLoaded) {
                        openH5Page(type);
                    } else {
                        //没门诊就诊卡,请先绑定
                        DialogUtils.showConfirmDialog(getActivity(), "请先绑定医院就诊卡?", "添加就诊卡", "取消", new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // The requested type is kept so onActivityResult can resume this
                                // entry once the card screen returns RESULT_OK for request code
                                // 1000; the same code is also passed in the bundle.
                                pendingRequestType = type;
                                Bundle bundle = new Bundle();
                                bundle.putInt("REQUEST_CODE", 1000);
                                ActivityNavigator.startActivity((BaseActivity) activity, VisitCardManagerActivity.class, bundle, 1000);
                            }
                        }, null);
                    }
                }

                @Override
                public void onSuccess(JSONObject jsonObject, String errorMessage) {

                }

                @Override
                public void onError(String errorMessage) {
                }
            };

            HashMap<String, Object> params = new HashMap<>();
            params.put("hospitalId", "");
            RequestConfig requestConfig = new RequestConfig()
                    .setActivity(getActivity())
                    .setParams(params)
                    .setTag(tag)
                    .setErrorMessage("获取就诊卡数据中..")
                    .setCallback(callback);

            // The callback above decides what opens next once the patient query answers.
            HttpManager.getInstance(getActivity()).queryOfPatientInfomation(requestConfig);
        }
    }

    /**
     * All H5 service pages, whatever their type, open in PayWebViewActivity with the address under
     * the "url" key.
     */
    private void openPayWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ActivityNavigator.startActivity(getActivity(), PayWebViewActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also fires while another tab is showing, so onPageShow runs only when this page
        // is the current tab; onPause mirrors this with onPageHide.
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
            onPageShow();
        }

        // Reloading happens only after createView or a logout has set needRefresh, and the flag is
        // cleared first so later resumes skip it. Clearing patientList and patientLoaded forces
        // the next service entry to query patients again.
        if (needRefresh) {
            needRefresh = false;
            patientList = null;
            patientLoaded = false;

            // 是否登录
            boolean isLogin = com.hk515.patient.activity.user.login.manager.LoginManager.getInstance().isLoggedIn();
            // 设置可见性
            logoutText.setVisibility(isLogin ? View.VISIBLE : View.GONE);

            if (isLogin) {
                refreshUserInfo();
                // Example: with latestVersionCode 42 the key is BUBBLE_VERSION42. The dot shows
                // until tapping settings stores true under that key, so a newer version code shows
                // it again.
                if (UpdateBubbleManager.hasNewVersion) {
                    boolean isClickBubble = PreferenceUtils.getBoolean(activity, "BUBBLE_VERSION" + UpdateBubbleManager.latestVersionCode, false);
                    if (!isClickBubble) {
                        redDotView.setVisibility(View.VISIBLE);
                    } else {
                        redDotView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    redDotView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Dropping userInfo makes checkLogin fail, so every guarded entry sends the user
                // to login.
                userInfo = null;
                avatarView.setImageResource(R.drawable.o2);
                nameText.setText("点击登录");
                UiUtil.setCompoundDrawableRight(nameText, 0);
                authTipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // If LoginManager returns no user, userInfo stays null and the header keeps whatever it
        // showed before.
        userInfo = LoginManager.getInstance().getUserInfo();

        if (userInfo != null) {
            UiUtil.setCompoundDrawableRight(nameText, R.drawable.rd);
            // Authenticated users get an avatar picked by sex (any non-zero value selects o5, zero
            // keeps o7) and their masked real name. Other users get the o7 avatar, their masked
            // mobile number and the authentication tip.
            if (userInfo.isRealNameAuth()) {
                int sex = userInfo.getSex();
                int drawable = R.drawable.o7;
                if (sex != 0) {
                    drawable = R.drawable.o5;
                }
                avatarView.setImageResource(drawable);
                nameText.setText(StringUtils.maskName(userInfo.getRealUserName()));
                authTipText.setVisibility(View.GONE);
            } else {
                avatarView.setImageResource(R.drawable.o7);
                nameText.setText(StringUtils.maskName(StringUtils.maskMobile(userInfo.getMobileNumber())));
                authTipText.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public void onPageShow() {
        super.onPageShow();
        showGuideOnce();
        // onPageShow can also arrive through setUserVisibleHint, possibly before createView has
        // set scrollView.
        if (scrollView != null) {
            scrollView.requestLayout();
        }
    }

    /**
     * Shows the wallet guide popup anchored to walletText at most once. The preference is written
     * before the post, so if the fragment is destroyed within the 300 ms delay, the guide is still
     * not retried on later launches. guideShown is set on every call, so the preference is read
     * only the first time.
     */
    private void showGuideOnce() {
        if (!guideShown && PreferenceUtils.getBoolean(guideKey, false) == false) {
            PreferenceUtils.putBoolean(guideKey, true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showPopupWindow(getActivity(), false, walletText, R.layout.ey, null);
                }
            }, 300);
        }
        guideShown = true;
    }

    /**
     * Logged-out users go to login, and a logged-in user whose userInfo is still null gets no
     * action. Authenticated users edit their main patient record; others are sent to add one as
     * the main account.
     */
    private void openUserInfo() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            ActivityNavigator.launchActivity(activity, LoginActivity.class);
        } else if (userInfo != null) {
            //打点
            DataReportManager.getInstance().reportAction("WD100011");
            if (userInfo.isRealNameAuth()) {
                Intent intent = new Intent(activity, UpdatePatientInfoActivity.class);
                intent.putExtra("EXTRA_MAIN_PATIENT", true);
                startActivity(intent);
                animateLeftIn();
            } else {
                Intent intent = new Intent(activity, AddPatientInfoActivity.class);
                intent.putExtra("EXTRA_MAIN_ACCOUNT", true);
                startActivity(intent);
                animateLeftIn();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Entries fall into three guard levels: some need nothing, some need checkLogin (userInfo
        // present), and most need checkRealNameAuth, which also redirects unauthenticated users to
        // AddPatientInfoActivity. Each guarded entry reports its action code before the guard
        // runs, so the tap is reported even when the guard redirects.
        switch (v.getId()) {
            case R.id.a93: {
                //崩溃页面
                ActivityNavigator.startActivity(getActivity(), CrashActivity.class);
            }
            break;

            //编辑用户信息
            case R.id.a94: //头像
            {
                openUserInfo();
            }
            break;

            case R.id.a95: //昵称
            {
                openUserInfo();
            }
            break;

            //就诊人管理
            case R.id.a97: {
                //打点
                DataReportManager.getInstance().reportAction("WD100051");

                if (checkRealNameAuth()) {
                    ActivityNavigator.startActivity(activity, PatientManagerActivity.class);
                }
            }
            break;

            //实体就诊卡
            case R.id.a98: {
                //打点
                DataReportManager.getInstance().reportAction("WD100061");

                if (checkRealNameAuth()) {
                    ActivityNavigator.startActivity(activity, VisitCardManagerActivity.class);
                }
            }
            break;

            //我关注的医生
            case R.id.a99: {
                //打点
                DataReportManager.getInstance().reportAction("WD100071");

                if (checkRealNameAuth()) {
                    ActivityNavigator.startActivity(activity, MyDoctorActivity.class);
                }
            }
            break;

            case R.id.a9_: //我的关注医院
            {
                //打点
                DataReportManager.getInstance().reportAction("WD100031");

                // Only login is required here, not real-name authentication.
                if (checkLogin()) {
                    Intent intent = new Intent(activity, MyHospitalActivity.class);
                    ActivityNavigator.startActivity((BaseActivity) activity, intent);
                }
            }
            break;

            case R.id.a9a: //钱包
            {
                //打点
                DataReportManager.getInstance().reportAction("WD100041");

                if (checkLogin()) {
                    // checkLogin has made sure userInfo is non-null. Unauthenticated users get the
                    // add-patient screen with EXTRA_TO_ONE_WALLET also set; authenticated users go
                    // straight to the payment plugin.
                    if (!userInfo.isRealNameAuth()) {
                        Intent intent = new Intent(activity, AddPatientInfoActivity.class);
                        intent.putExtra("EXTRA_MAIN_ACCOUNT", true);
                        intent.putExtra("EXTRA_TO_ONE_WALLET", true);
                        startActivity(intent);
                        animateLeftIn();
                    } else {
                        PayLauncher.launchPlugin((BaseActivity) activity, true);
                    }
                }
            }
            break;

            //我的预约
            case R.id.a9b: {
                //打点
                DataReportManager.getInstance().reportAction("WD100081");

                if (checkRealNameAuth()) {
                    ActivityNavigator.startActivity(getActivity(), RegistrationOrderActivity.class);
                }
            }
            break;

            //我的服务
            case R.id.a9c: {
                //打点
                DataReportManager.getInstance().reportAction("WD100141");

                if (checkRealNameAuth()) {
                    ActivityNavigator.startActivity(getActivity(), ServicePayedHistoryActivity.class);
                }
            }
            break;

            case R.id.a9d: { //我的服务单

                //打点
                DataReportManager.getInstance().reportAction("WD100151");

                if (checkLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url",
                            H5Consts.getH5URL("page/my-service-order-index.html"));
                    ActivityNavigator.startActivity(activity, ServiceOrderWebViewActivity.class, bundle);
                }
            }
            break;

            //h5动态页面
            case R.id.a9e: {
                //打点
                DataReportManager.getInstance().reportAction("WD100161");
                if (checkLogin()) {
                    Intent intent = new Intent();
                    // The page address comes from a string resource rather than from H5Consts.
                    intent.putExtra("url", getString(R.string.pc));
                    ActivityNavigator.startActivity(intent, getActivity(), DynamicH5WebViewActivity.class);
                }
            }
            break;

            //退出登录
            case R.id.a9f: {
                //打点
                DataReportManager.getInstance().reportAction("WD100131");

                DialogUtils.showConfirmDialog(activity, "是否退出登录?", "确定", "取消", new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                        // Push alias and tags are reset with an empty tag set before the local
                        // session is torn down.
                        JPushInterface.setAliasAndTags(BaseApplication.getInstance(), "", new HashSet<String>());
                        JpushAliasManager.getInstance().bindAlias(2);
                        // the input cache is keyed by the user, so it is cleared while the user is still known
                        ViewStateCache.clearUser(getActivity().getApplication());
                        //清除自动登录状态
                        LoginHelper.clearLogin(getActivity());

                        // LoginManager.logout runs only after the per-user cache and the saved
                        // auto-login state have been cleared, as the note above requires.
                        com.hk515.patient.activity.user.login.manager.LoginManager.getInstance().logout();
                        ChatImManager.logoutIm();
                        patientList = null;
                        // onResume is called by hand here, with needRefresh set so the header
                        // resets to logged-out.
                        // userInfo is cleared after that call, which makes checkLogin fail from
                        // now on.
                        needRefresh = true;
                        onResume();
                        userInfo = null;
                        ((MainActivity) getActivity()).checkLogin();
                        // The host is notified last, after userInfo is null and MainActivity has
                        // rechecked login.
                        logoutListener.onLogout();
                    }
                }, null);
            }
            break;

            case R.id.a9h: //设置
            {
                //打点
                DataReportManager.getInstance().reportAction("WD100121");

                //隐藏红点
                redDotView.setVisibility(View.INVISIBLE);

                // Tapping settings counts as seeing the update: the per-version key is stored and
                // the shared hasNewVersion flag is cleared, so onResume and the broadcast receiver
                // keep the dot hidden while that flag stays false.
                if (UpdateBubbleManager.hasNewVersion) {
                    PreferenceUtils.putBoolean(activity, "BUBBLE_VERSION" + UpdateBubbleManager.latestVersionCode, true);
                }

                UpdateBubbleManager.hasNewVersion = false;
                ActivityNavigator.startActivity(activity, SettingActivity.class);
            }
            break;

            // Hospital-service entries pass a type number to openPatientService; openH5Page maps
            // 1, 2, 3 and 6 to H5 pages and 5 to the outpatient payment screen.
            case R.id.af9: { // 挂号队列
                //打点
                DataReportManager.getInstance().reportAction("WD100171");

                if (checkRealNameAuth()) {
                    openPatientService(1);
                }
            }
            break;

            case R.id.af_: {
                //打点
                DataReportManager.getInstance().reportAction("WD100181");

                if (checkRealNameAuth()) {
                    openPatientService(5);
                }
            }
            break;

            case R.id.afa: {
                //打点
                DataReportManager.getInstance().reportAction("WD100191");

                if (checkRealNameAuth()) {
                    openPatientService(6);
                }
            }
            break;

            case R.id.afb: {// 检验检查
                //打点
                DataReportManager.getInstance().reportAction("WD100091");

                if (checkRealNameAuth()) {
                    openPatientService(2);
                }
            }
            break;

            case R.id.afc: {// 住院缴费
                //打点
                DataReportManager.getInstance().reportAction("WD100111");

                if (checkRealNameAuth()) {
                    openPatientService(3);
                }
            }
            break;

            case R.id.afd: {
                //打点
                DataReportManager.getInstance().reportAction("WD100101");

                if (checkRealNameAuth()) {
                    // Real-name authentication is still required before the not-yet-available
                    // toast is shown.
                    ToastUtils.showToast("该功能暂未开放");
                }
            }
            break;
        }
    }

    /**
     * 检查是否实名认证
     */
    private boolean checkRealNameAuth() {
        // Returns true only for a logged-in, real-name-authenticated user. A logged-out user is
        // sent to login by checkLogin, and an unauthenticated one to AddPatientInfoActivity as
        // main account; both cases return false.
        boolean result = false;
        if (checkLogin()) {
            if (!userInfo.isRealNameAuth()) {
                Intent intent = new Intent(activity, AddPatientInfoActivity.class);
                intent.putExtra("EXTRA_MAIN_ACCOUNT", true);
                startActivity(intent);
                animateLeftIn();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 检查登录
     */
    private boolean checkLogin() {
        // Login is judged from the cached userInfo, not from LoginManager, so it reflects the
        // state at the last refreshing onResume.
        boolean isLogin = userInfo != null;
        if (!isLogin) {
            //未登录跳转登录
            ToastUtils.showToast("登录后才可以操作");
            ActivityNavigator.launchActivity(activity, LoginActivity.class);
        }
        return isLogin;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
            onPageHide();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Becoming visible sets the page code and shows the page. Hiding calls onPageHide only
            // if a show was recorded, since the hint can be set to false before the page was ever
            // visible.
            setPageCode("WD1000");
            userVisible = true;
            onPageShow();
        } else {
            if (userVisible) {
                onPageHide();
                userVisible = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the pending guide popup runnable so it cannot run against a destroyed
            // fragment.
            handler.removeCallbacksAndMessages(null);
        }
        if (bubbleReceiver != null) {
            // Pairs with the registration in onCreate.
            getActivity().unregisterReceiver(bubbleReceiver);
        }
    }

    /**
     * Updates the red dot when an action_bubble broadcast carries EXTRA_DATA true, using the same
     * version and preference check as onResume; a broadcast without that extra leaves the dot
     * unchanged.
     */
    private BroadcastReceiver bubbleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("action_bubble")
                    && intent.getBooleanExtra("EXTRA_DATA", false)) {

                if (UpdateBubbleManager.hasNewVersion) {
                    boolean isClickBubble = PreferenceUtils.getBoolean(activity, "BUBBLE_VERSION" + UpdateBubbleManager.latestVersionCode, false);
                    if (!isClickBubble) {
                        redDotView.setVisibility(View.VISIBLE);
                    } else {
                        redDotView.setVisibility(View.INVISIBLE);
                    }

                } else {

                    redDotView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * True until the first scroll callback has measured the header and computed scrollRange.
     */
    private boolean headerViewInitialized = true;
    /**
     * Bound to the Looper of the thread that constructs the fragment; used only for the delayed
     * guide popup and cleared in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the visit-card screen started with request code 1000
        // resumes the pending entry. Type 5 goes back through openPatientService because the
        // outpatient screen needs the patient list, which the earlier query left unusable; other
        // types open their page directly.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if (pendingRequestType == 5) {
                openPatientService(5);
            } else {
                openH5Page(pendingRequestType);
            }
        }
    }


    /**
     * Maps a service type to an H5 page and opens it in the pay web view. Type 5 instead starts
     * OutpatientPaymentActivity with the current patient list and leaves url null; any unlisted
     * type also leaves url null, so the emptiness check at the end opens nothing.
     */
    private void openH5Page(int type) {
        String url = null;

        switch (type) {
            case 1:
                url = H5Consts.getH5URL("page/wd-queue-info.html");
                break;
            case 2:
                url = H5Consts.getH5URL("page/wd-examine-check.html");
                break;
            case 3:
                url = H5Consts.getH5URL("page/wd-hosp-pay.html");
                break;
            case 5:
                Bundle bundle = new Bundle();
                // patientList is passed as a Serializable; it is the ArrayList built in the query
                // callback.
                bundle.putSerializable(SmartHospitalBaseActivity.PATIENT_INFO_LIST_KEY, (Serializable) patientList);
                ActivityNavigator.startActivity(activity, OutpatientPaymentActivity.class, bundle);
                break;
            case 6:
                url = H5Consts.getH5URL("page/drag-delivery.html#/");
                break;
            default:
                break;

        }

        if (!StringUtils.isEmpty(url)) {
            openPayWebView(url);
        }
    }
}
