package com.hk515.patient.activity.main;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hk515.patient.R;
import com.hk515.patient.activity.InitActivity;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.common.SwitchNavigator;
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.im.base.ConversationStore;
import com.hk515.patient.activity.main.fragment.AdviceFragment;
import com.hk515.patient.activity.main.fragment.MessageFragment;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.main.fragment.VisitFragment;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DeviceUtils;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.utils.userrecord.DbUtils;
import com.hk515.patient.common.view.uiView.MyRadioGroup;
import com.hk515.patient.common.view.uiView.MyViewPager;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.SwitchInfo;
import com.hk515.patient.entity.event.ExitAppEvent;
import com.hk515.patient.entity.event.ShowDialogAdEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, MineFragment.LogoutListener {

    private RelativeLayout bottomBar;
    private RelativeLayout backLayout;
    private TextView cityView;
    private TextView titleView;
    private TextView actionView;
    private ImageView iconView;
    private int initialTab;

    public int getCurrentTab() {
        return currentTab;
    }

    private TextView cityTextView = new TextView(BaseApplication.getInstance());

    @Override
    protected void initView() {
        setContentView(R.layout.b1);
        resumedOnce = false;
        BaseApplication.isInitialized = true;
        AppLogger.error("isAlive:" + BaseApplication.isInitialized);
        EventBus.getDefault().registerSticky(this);
        checkLogin();//先判断是否需要登录

        initialTab = getIntent().getIntExtra("EXTRA_INDEX", 0);
        boolean isFromPush = getIntent().getBooleanExtra("EXTRA_FROM_PUSH", false);
        /**判断是否从推送跳转过来*/
        if (isFromPush) {
            SwitchInfo switchInfo = (SwitchInfo) getIntent().getSerializableExtra("EXTRA_DATA");
            AppLogger.error("switchInfo:" + (switchInfo != null ? switchInfo.getExtraData() : null));
            if (switchInfo != null) {
                if (switchInfo.getSwitchType() == 201
                        || switchInfo.getSwitchType() == 203
                        || switchInfo.getSwitchType() == 204
                        || switchInfo.getSwitchType() == 205) {
                    initialTab = 2;
                } else {
                    SwitchNavigator.getInstance().navigate(MainActivity.this, switchInfo);
                }
            }
        }

        fragments.add(new VisitFragment());
        fragments.add(new AdviceFragment());
        fragments.add(new MessageFragment());
        fragments.add(new MineFragment());

        // 控件初始化
        bottomBar = (RelativeLayout) findViewById(R.id.ck);
        backLayout = (RelativeLayout) bottomBar.findViewById(R.id.t1);
        cityView = (TextView) bottomBar.findViewById(R.id.t2);
        titleView = (TextView) bottomBar.findViewById(R.id.sp);
        actionView = (TextView) bottomBar.findViewById(R.id.t5);

        iconView = (ImageView) findViewById(R.id.st);

        viewPager = (MyViewPager) findViewById(R.id.k1);
        tabGroup = (MyRadioGroup) findViewById(R.id.nk);
        tabHome = (RelativeLayout) findViewById(R.id.nl);
        tabAdvice = (RelativeLayout) findViewById(R.id.no);
        tabMessage = (RelativeLayout) findViewById(R.id.nr);
        tabMine = (RelativeLayout) findViewById(R.id.nu);
        badgeView = (TextView) findViewById(R.id.nt);
        bubbleView = findViewById(R.id.nw);

        viewPager.setScrollable(true);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);

        tabHome.setOnClickListener(this);
        tabAdvice.setOnClickListener(this);
        tabMessage.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        actionView.setOnClickListener(this);

        selectTab(initialTab);

        initLocation();
        handleWebJump();
        PreferenceUtils.putBoolean(this, DeviceUtils.getKeyPrefix() + "has_open_main", true);


        actionView.setText(ValidationMessages.debug ? getTestUrl() : InitActivity.formalEnvMessage);
        searchEdit = new EditText(this);
        searchEdit.setBackgroundColor(getResources().getColor(R.color.i));
        searchEdit.setText(getTestUrl());
        searchEdit.setHint("");
    }

    private boolean needLogin() {
        return ChannelUtil.isChannelInList(this)
                && !LoginManager.getInstance().isLoggedIn();
    }

    /**
     * 去登录界面
     */
    private void goToLogin() {
        ActivityNavigator.launch(this, LoginActivity.class);
    }

    public void checkLogin() {
        if (needLogin()) {
            goToLogin();
        }
    }

    /**
     * 注销之后刷新消息
     */
    @Override
    public void onLogout() {
        updateBadge();
    }

    /**
     * 自定义的触碰监听器。
     */
    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();

    /**
     * 添加触碰监听器。
     */
    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchListener listener : touchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles = UiUtil.getStringArray(R.array.b);

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 页面不销毁
        }

    }

    public void selectTab(int index) {

        switch (index) {
            case 0:
                bottomBar.setVisibility(View.GONE);
                tabGroup.checkTab(R.id.nm);
                viewPager.setCurrentItem(0, false);
                break;
            case 1:
                bottomBar.setVisibility(View.VISIBLE);
                tabGroup.checkTab(R.id.np);
                viewPager.setCurrentItem(1, false);
                break;
            case 2:
                bottomBar.setVisibility(View.VISIBLE);
                tabGroup.checkTab(R.id.ns);
                viewPager.setCurrentItem(2, false);
                break;
            case 3:
                bottomBar.setVisibility(View.GONE);
                tabGroup.checkTab(R.id.nv);
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    /**
     * 从网页跳转过来的消息
     */
    private void handleWebJump() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        boolean isWebJump = bundle.getBoolean("isWebJump");
        if (isWebJump) {
            switch (bundle.getInt("SCHEME_TYPE")) {
                case 1:// 从网页跳转到医院
                    String hospitalId = bundle.getString("hospitalId");
                    Bundle hospitalBundle = new Bundle();
                    hospitalBundle.putString("", hospitalId);
                    ActivityNavigator.startWithBundle(this, HospitalHomeActivity.class, hospitalBundle);
                    break;
                case 2:// 从网页跳转到医生
                    String doctorId = bundle.getString("doctorId");
                    int doctorType = bundle.getInt("doctorType");
                    Bundle doctorBundle = new Bundle();
                    doctorBundle.putString("DoctorId", doctorId);
                    doctorBundle.putInt("Doctor_Type", doctorType);
                    ActivityNavigator.startWithBundle(this, DoctorHomePageActivity.class, doctorBundle);
                    break;

            }

        }
    }


    private String getTestUrl() {
        return PreferenceUtils.getString(getApplicationContext(),
                "KEY_TEST_URL", "http://test-api.example/")
                .replaceAll("https?:", "")
                .replace("//", "")
                .replaceAll("/$", "");
    }

    private void recordPage(String pageId) {
        DataReportManager.getInstance().reportAction(pageId);
    }

    @Override
    public void onClick(View v) {
        int tabIndex = -1;
        switch (v.getId()) {
            case R.id.nl:
                currentTab = 0;
                tabIndex = R.id.nm;
                break;
            case R.id.no:
                currentTab = 1;
                tabIndex = R.id.np;
                break;
            case R.id.nr:
                currentTab = 2;
                tabIndex = R.id.ns;
                break;
            case R.id.nu:
                currentTab = 3;
                tabIndex = R.id.nv;
                break;
            case R.id.t1:
                if (viewPager.getCurrentItem() == 0) {
                    recordPage("");
                }
                ActivityNavigator.start(this, CitySelectActivity.class);
                overridePendingTransition(R.anim.h, R.anim.q);
                break;
            case R.id.t5:
                if (viewPager.getCurrentItem() == 1) {
                    actionView.setClickable(false);
                    if (testUrlDialog == null) {
                        testUrlDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                                MainActivity.this, R.style.jw)).setTitle("").setIcon(
                                android.R.drawable.ic_dialog_alert)
                                .setView(searchEdit)
                                .setPositiveButton("", null)
                                .setNegativeButton("", cancelClickListener).create();
                    }
                    testUrlDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            searchEdit.selectAll();
                            testUrlDialog.getButton(AlertDialog.BUTTON_POSITIVE).
                                    setOnClickListener(confirmClickListener);
                            InputMethodManager imm =
                                    (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchEdit, 0);
                        }
                    });
                    testUrlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            actionView.setClickable(true);
                        }
                    });
                    testUrlDialog.show();
                }
                break;
        }
        if (tabIndex != -1) {
            tabGroup.checkTab(tabIndex);
            viewPager.setCurrentItem(currentTab, false);
        }
    }

    private View statusBarView;
    private MyViewPager viewPager;
    private MyRadioGroup tabGroup;
    private RelativeLayout tabHome;
    private RelativeLayout tabAdvice;
    private RelativeLayout tabMessage;
    private RelativeLayout tabMine;

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // 滚动过程中回调
        // 渐变状态栏，此处硬编码ViewPager中Page的位置
        if (arg0 == 2 && arg1 > 0) {
            setStatusBarAlpha(arg1);
        }
    }

    private void setStatusBarAlpha(float alpha) {

        if (statusBarView != null) {
            statusBarView.setAlpha(alpha);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // 滚动完成后回调
        int checkedId = -1;
        String title = "";
        switch (position) {
            case 0:
                checkedId = R.id.nm;
                bottomBar.setVisibility(View.GONE);
                title = "";
                setStatusBarAlpha(0f);
                recordPage("");
                break;
            case 1:
                checkedId = R.id.np;
                bottomBar.setVisibility(View.VISIBLE);
                title = "";
                setStatusBarAlpha(0f);
                recordPage("");
                break;
            case 2:
                bottomBar.setVisibility(View.VISIBLE);
                title = "";
                setStatusBarAlpha(0f);
                recordPage("");
                checkedId = R.id.ns;
                break;
            case 3:
                checkedId = R.id.nv;
                bottomBar.setVisibility(View.GONE);
                title = "";
                setStatusBarAlpha(1f);
                recordPage("");
                break;
            default:
                break;
        }

        if (checkedId != -1) {
            tabGroup.checkTab(checkedId);
            titleView.setText(title);
            backLayout.setVisibility(checkedId == R.id.ns || checkedId == R.id.nv ? View.GONE
                    : View.VISIBLE);
            iconView.setVisibility(checkedId == R.id.ns ? View.VISIBLE : View.GONE);
            if (currentTab != -1) {
                currentTab = position;
            }
        }

        // 滑动界面的时候检查是否有未读消息
        if (checkedId == R.id.nm || checkedId == R.id.ns) {
            ChatImManager.sendSyncRequest(this);
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    private TextView badgeView;

    private View bubbleView;

    @Override
    protected void onResume() {
        initLocation();
        AppLogger.error("isAlive:onResume" + BaseApplication.isInitialized);
        UpdateBubbleManager.refresh();
        if (fragmentSwitchIndex != -1) {
            selectTab(fragmentSwitchIndex);
            fragmentSwitchIndex = -1;
        }
        super.onResume();
        if (!resumedOnce) {
            resumedOnce = true;
            Runnable syncTask = new Runnable() {
                @Override
                public void run() {
                    ChatImManager.sendSyncRequest(MainActivity.this);
                    DataReportManager.getInstance().start();
                }
            };
            handler.postDelayed(syncTask, 5000);
        }
    }

    protected int currentTab = 0;

    private EditText searchEdit;
    private List<BaseFragment> fragments = new ArrayList<>();

    private long lastBackTime = 0;

    private boolean resumedOnce = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            System.exit(0);
        }
    };

    private AlertDialog testUrlDialog;

    private void initLocation() {
        if (PreferenceUtils.getBoolean(this, "FIRST_LOCATE", true)) {
            cityView.setText("");
            cityTextView.setText("");
            city = new City();
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            mLocationOption.setOnceLocation(true);

            AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (null != aMapLocation) {

                        int errCode = aMapLocation.getErrorCode();
                        if (errCode == 0) {
                            city.setName(aMapLocation.getCity());
                            locationSucceeded = true;
                            AppLogger.info("" + aMapLocation.getCity());
                        } else {
                            locationFailed = true;
                            AppLogger.error(
                                    "AmapError location Error, ErrCode:"
                                            + aMapLocation.getErrorCode() + ", errInfo:"
                                            + aMapLocation.getErrorInfo());
                        }
                        if (PreferenceUtils
                                .getBoolean(MainActivity.this, "FIRST_LOCATE", true)) {
                            PreferenceUtils
                                    .putBoolean(MainActivity.this, "FIRST_LOCATE", false);
                        } else {
                            return;
                        }
                    }
                    applyLocation();
                }
            };
            locationClient.setLocationOption(mLocationOption);
            locationClient.setLocationListener(mAMapLocationListener);
            locationClient.startLocation();
            // 加载城市列表，用于映射定位到的城市
            loadCities();
        } else {
            String cityjson = getSharedPreferences("Location_Shared_Preferences",
                    MODE_PRIVATE)
                    .getString("LocationCity", "");
            String cityName = "";
            if (!StringUtils.isEmpty(cityjson)) {
                try {
                    JSONObject cityJson = new JSONObject(cityjson);
                    cityName = cityJson.optString("name", "");
                } catch (JSONException e) {
                    AppLogger.printException("", e);
                }
            }
            cityName = cityName.replace("", "");
            cityView.setText(cityName);
            cityTextView.setText(cityName);
        }
    }

    /***
     * 定位相关
     */
    private boolean locationSucceeded = false;
    private boolean cityLoaded = false;
    private boolean locationFailed = false;
    private City city;
    private List<City> cityList;

    private void loadCities() {
        if (!cityLoading) {
            cityLoading = true;
            cityList = new ArrayList<City>();
            JsonCallback jsonCallback = new JsonCallback() {
                @Override
                public void onSuccessWithData(JSONObject response, JSONObject jsonObject,
                                              String msg) {
                    if (response != null) {
                        Map<String, List<City>> map = new HashMap<String, List<City>>();
                        String[] initials = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                                "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
                        // 先遍历一遍，把城市按首字母分组
                        GetEntity.getCityEntity(response, map, initials, true);
                        for (String initial : initials) {
                            if (map.get(initial) != null) {
                                cityList.addAll(map.get(initial));
                            }
                        }
                        cityLoaded = true;
                        // 遍历完后执行定位映射
                        applyLocation();
                    }
                    cityLoaded = true;
                    cityLoading = false;
                }

                @Override
                public void onSuccess(JSONObject response, String msg) {
                    locationFailed = true;
                    cityLoading = false;
                    applyLocation();
                }

                @Override
                public void onError(String errString) {
                    locationFailed = true;
                    cityLoading = false;
                    applyLocation();
                }
            };
            RequestConfig config = new RequestConfig();
            config.setActivity(MainActivity.this).setCallback(jsonCallback);
            HttpManager.getInstance(MainActivity.this).getCityList(config);
        }
    }

    private void applyLocation() {
        if (cityLoaded && locationSucceeded) {
            // 需要映射我们定位到的城市
            String regex = ".*" + city.getName() + ".*";
            for (City entry : cityList) {
                if (entry.getName().matches(regex)) {
                    city = entry;
                }
            }
            if (city.getId() != null) {
                LocationUtil.saveLocationCity(MainActivity.this, city);
                String cityName = city.getName().replace("", "");
                cityView.setText(cityName);
                cityTextView.setText(cityName);
                AppLogger.info("" + city.getName());
            } else {
                AppLogger.info("" + city.getName());
            }
            sendBroadcast(new Intent("location_changed"));
        } else if (locationFailed) {
            // 定位失败
            cityView.setText("");
            cityTextView.setText("");
            AppLogger.info("首次自动定位映射被取消，使用默认值");
            sendBroadcast(new Intent("location_changed"));
        }
    }

    private AMapLocationClient locationClient = null;

    private boolean cityLoading = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean breturn = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                ToastUtils.show("再按一次退出程序");
                lastBackTime = System.currentTimeMillis();
            } else {
                BaseApplication.logout(false);
            }
            breturn = true;
        } else {
            breturn = super.dispatchKeyEvent(event);
        }
        return breturn;
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_bubble")) {
                boolean showBadge = intent.getBooleanExtra("EXTRA_DATA", false);
                if (showBadge) {
                    updateBadge();
                }

            } else if (intent.getAction()
                    .equals("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED")) {

                if (LoginManager.getInstance().isLoggedIn()) {

                    UpdateBubbleManager.unreadCount
                            = ConversationStore.getUnreadCount(
                            LoginManager.getInstance().getCurrentUser().getUserID(), 1);
                    updateBadge();
                }
            }
        }
    };

    private void updateBadge() {
        if (badgeView != null) {
            if (UpdateBubbleManager.unreadCount > 0) {
                if (UpdateBubbleManager.unreadCount > 99) {
                    badgeView.setText("99+");
                    badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                } else {
                    badgeView.setText("" + UpdateBubbleManager.unreadCount);
                    badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.INVISIBLE);
            }
        }
        if (bubbleView != null) {
            bubbleView.setVisibility(UpdateBubbleManager.hasNewVersion
                    && !PreferenceUtils.getBoolean(MainActivity.this, "BUBBLE_VERSION"
                    + UpdateBubbleManager.latestVersionCode, false) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(messageReceiver);
        UiUtil.removeCallbacks(null);
        DbUtils.getInstance().close((Cursor) null);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(998);
        BaseApplication.isInitialized = false;
        AppLogger.error("isAlive:" + BaseApplication.isInitialized);

        if (locationClient != null) {

            locationClient.onDestroy();
        }
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String text = searchEdit.getText().toString().trim();
            boolean isChange = ValidationMessages.debug;
            if ((!text.matches("")) || ("prod-api.example".equals(text))) {
                if (StringUtils.isEmpty(text) || "prod-api.example".equals(text)) {
                    ValidationMessages.debug = false;
                    PreferenceUtils.putString(
                            getApplicationContext(), InitActivity.appModeKey,
                            InitActivity.formalEnvMessage);
                    actionView.setText(InitActivity.formalEnvMessage);
                } else {
                    ToastUtils.show("请输入正确的参数");
                    actionView.setClickable(true);
                    return;
                }
            } else {
                ValidationMessages.debug = true;
                PreferenceUtils.putString(
                        getApplicationContext(), InitActivity.appModeKey,
                        InitActivity.testEnvMessage);
                PreferenceUtils.putString(getApplicationContext(),
                        "KEY_TEST_URL", "http://" + text + "/");
                actionView.setText(getTestUrl());
            }
            boolean isChange_ = (isChange != ValidationMessages.debug);
            if (isChange_) {
                CacheManager cacheManager = CacheManager.getInstance(UiUtil.getContext());
                if (cacheManager != null) {
                    cacheManager.clear();
                }
                getSharedPreferences("Location_Shared_Preferences",
                        MODE_PRIVATE).edit().clear().commit();
                ToastUtils.show("切换模式成功，即将退出就医宝");
                //退出IM
                ChatImManager.logoutIm();
                ChatImManager.logoutIm();
                // 退出登陆
                LoginManager.getInstance().logout();
                handler.sendEmptyMessageDelayed(0, 3000);
            }

            try {
                if (testUrlDialog != null && testUrlDialog.isShowing()) {
                    testUrlDialog.dismiss();
                }
            } catch (Exception e) {

            }
            actionView.setClickable(true);
        }
    };

    private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            actionView.setClickable(true);
            searchEdit.setText(getTestUrl());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAddBackStack(false);
        super.onCreate(savedInstanceState);
        // 状态栏着色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            statusBarView = UiUtil.addStatusBarColorView(this, R.color.av);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_bubble");
        registerReceiver(messageReceiver, intentFilter);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(BaseApplication.getInstance());
        manager.registerReceiver(messageReceiver,
                new IntentFilter("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED"));
    }

    public void setCityTextView(TextView cityTextView) {
        this.cityTextView = cityTextView;
        initLocation();
    }

    public void onEventMainThread(ExitAppEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        finish();
    }

    public void onEventMainThread(ShowDialogAdEvent event) {
        DialogUtils.showAdDialog(this, event.getAdvInfo());
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            int index = getCurrentTab();
            if (index >= 0 && index <= fragments.size() - 1) {
                fragments.get(index).onActivityResult(requestCode, resultCode, data);
            }

        }
    }

}
