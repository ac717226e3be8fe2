package com.hk515.patient.base;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import com.hk515.patient.advice.CitySelectActivity;
import com.hk515.patient.advice.DoctorHomePageActivity;
import com.hk515.patient.config.AppConfig;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.SwitchInfo;
import com.hk515.patient.entity.event.ExitAppEvent;
import com.hk515.patient.entity.event.ShowDialogAdEvent;
import com.hk515.patient.fragment.AdviceFragment;
import com.hk515.patient.fragment.MessageFragment;
import com.hk515.patient.fragment.MineFragment;
import com.hk515.patient.fragment.VisitFragment;
import com.hk515.patient.im.ConversationManager;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.mine.CrashActivity;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.statistics.EventTracker;
import com.hk515.patient.utils.BadgeState;
import com.hk515.patient.utils.CacheManager;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.ActivityUtil;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.KeyPrefixUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.PreferenceUtils;
import com.hk515.patient.utils.PushNotificationHandler;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.utils.database.DatabaseManager;
import com.hk515.patient.view.MyRadioGroup;
import com.hk515.patient.view.MyViewPager;
import com.hk515.patient.visit.HospitalHomePageActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen hosting four tabs (visit, advice, message, mine) in a pager; tab index, pager
 * position and fragments list index must stay aligned 0 to 3.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        MineFragment.OnLogoutListener {
    //Views
    private MyViewPager viewPager;
    private MyRadioGroup tabGroup;
    private RelativeLayout visitTab, adviceTab, messageTab, mineTab; //4个tab页
    private RelativeLayout titleBar, cityLayout;                       //标题栏部分
    private TextView titleText, cityNameView;
    private ImageView messageIcon;
    private TextView envText;

    //data
    private int initialIndex;
    private TextView messageBadge;
    private View bubbleView;

    private List<BaseFragment> fragments = new ArrayList<>();       //fragment集合
    protected int currentTab = 0;

    private boolean deferredLoaded = false;

    /**
     * Used both to exit the process after an environment switch and to post the delayed startup
     * work, so messages sent here may end the app.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            System.exit(0);
        }
    };

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.b1);
        // Reset on every initView so the delayed IM and tracker startup in onResume runs once per
        // activity instance.
        deferredLoaded = false;                   //需要延迟加载，用于启动执行耗时的操作，比如 ImManager.init(this);
        BaseApplication.isAppReady = true;
        LogUtils.e("isAlive:" + BaseApplication.isAppReady);
        // Sticky registration delivers exit or ad events posted before this activity existed.
        EventBus.getDefault().registerSticky(this);

        //需要登录时跳转到登录页
        redirectToLoginIfNeeded();

        //根据启动参数选择进入的界面
        initialIndex = getIntent().getIntExtra("EXTRA_INDEX", 0);
        // Push launches of switch types 201, 203, 204 and 205 open the message tab; any other type
        // is handed to the push handler.
        if (getIntent().getBooleanExtra("EXTRA_FROM_PUSH", false)) {
            SwitchInfo switchInfo = (SwitchInfo) getIntent().getSerializableExtra("EXTRA_DATA");
            LogUtils.e("switchInfo:" + (switchInfo != null ? switchInfo.getExtraData() : null));
            if (null != switchInfo) {
                if (switchInfo.getSwitchType() == 201
                        || switchInfo.getSwitchType() == 203
                        || switchInfo.getSwitchType() == 204
                        || switchInfo.getSwitchType() == 205) {
                    initialIndex = 2;
                } else {
                    PushNotificationHandler.getInstance().handleSwitch(this, switchInfo);
                }
            }
        }
        //初始化fragment
        fragments.add(new VisitFragment());
        fragments.add(new AdviceFragment());
        fragments.add(new MessageFragment());
        fragments.add(new MineFragment());

        titleBar = (RelativeLayout) findViewById(R.id.ck);
        cityLayout = (RelativeLayout) titleBar.findViewById(R.id.t1);
        cityNameView = (TextView) titleBar.findViewById(R.id.t2);
        titleText = (TextView) titleBar.findViewById(R.id.sp);
        envText = (TextView) titleBar.findViewById(R.id.t5);
        messageIcon = (ImageView) findViewById(R.id.st);
        viewPager = (MyViewPager) findViewById(R.id.k1);
        tabGroup = (MyRadioGroup) findViewById(R.id.nk);
        visitTab = (RelativeLayout) findViewById(R.id.nl);
        adviceTab = (RelativeLayout) findViewById(R.id.no);
        messageTab = (RelativeLayout) findViewById(R.id.nr);
        mineTab = (RelativeLayout) findViewById(R.id.nu);
        messageBadge = (TextView) findViewById(R.id.nt);
        bubbleView = findViewById(R.id.nw);
        viewPager.setScrollable(true);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        visitTab.setOnClickListener(this);
        adviceTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        envText.setOnClickListener(this);

        // Runs after the adapter is set so setCurrentItem has pages to move to; an index outside 1
        // to 3 falls back to tab 0.
        selectTab(initialIndex);
        locateCity();
        //跳转(判断是否是从Scheme进入)
        handleSchemeJump();
        //标记已经完成第一次启动界面
        PreferenceUtils.putBoolean(this, KeyPrefixUtils.getKeyPrefix() + "has_open_main", true);//区分是否是第一次启动。

        // The edit field is built once here and reused as the dialog view each time the
        // environment dialog opens.
        envText.setText(AppConfig.isTestEnv ? getTestUrlHost() : InitActivity.prodEnvMessage);
        urlInput = new EditText(this);
        urlInput.setBackgroundColor(getResources().getColor(R.color.i));
        urlInput.setText(getTestUrlHost());
        urlInput.setHint("清空并保存直接切换正式环境");
    }

    private boolean needLogin() {
        return ActivityUtil.isLoginRequired(this) && !UserManager.getInstance().isLoggedIn();
    }

    private void gotoLogin() {
        IntentUtils.launchActivity(this, LoginActivity.class);
    }

    /**
     * 需要登入时跳转到登入页面
     */
    public void redirectToLoginIfNeeded() {
        if (needLogin()) {
            gotoLogin();
        }
    }

    /**
     * 更新消息气泡
     */
    @Override
    public void onLogout() {
        updateMessageBubble();
    }

    /**
     * 分发触摸事件的监听
     */
    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    private ArrayList<TouchListener> touchListeners = new ArrayList<>();

    /**
     * Listeners are never removed here, so each one added stays for the life of the activity and
     * receives every touch.
     */
    public void addTouchListener(TouchListener touchListener) {
        touchListeners.add(touchListener);
    }

    /**
     * Every touch is shown to all listeners before normal dispatch; listeners cannot consume it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchListener touchListener : touchListeners) {
            touchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 使用index选择主页面中的一个tab,0表示就诊，1表示咨询
     *
     * @param index tab下标
     */
    public void selectTab(int index) {
        // Radio check and pager position are set together because setCurrentItem without smooth
        // scroll is paired with an explicit tab check.
        switch (index) {
            case 1:
                tabGroup.setCheckedTab(R.id.np);
                viewPager.setCurrentItem(1, false);
                break;
            case 2:
                tabGroup.setCheckedTab(R.id.ns);
                viewPager.setCurrentItem(2, false);
                break;
            case 3:
                tabGroup.setCheckedTab(R.id.nv);
                viewPager.setCurrentItem(3, false);
                break;
            default:
                tabGroup.setCheckedTab(R.id.nm);
                viewPager.setCurrentItem(0, false);
                break;
        }
    }

    /**
     * Only acts when the launch extras carry isWebJump true; SCHEME_TYPE 1 opens a hospital page,
     * 2 a doctor page, others do nothing.
     */
    private void handleSchemeJump() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("isWebJump") == true) {
            int type = bundle.getInt("SCHEME_TYPE");
            String Id = "";
            int typeId = 0;
            switch (type) {
                case 1:
                    Id = bundle.getString("hospitalId");
                    Bundle bundleHos = new Bundle();
                    bundleHos.putString("HOS_ID", Id);
                    IntentUtils.startActivity(this, HospitalHomePageActivity.class, bundleHos);
                    break;
                case 2:
                    Id = bundle.getString("doctorId");
                    typeId = bundle.getInt("doctorType");
                    Bundle btidle = new Bundle();
                    btidle.putString("DoctorId", Id);
                    btidle.putInt("Doctor_Type", typeId);
                    IntentUtils.startActivity(this, DoctorHomePageActivity.class, btidle);
                    break;
            }
        }
    }

    /**
     * Page count comes from the titles array, so it must have exactly as many entries as the
     * fragments list or getItem will go out of range.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = DensityUtils.getStringArray(R.array.b);

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Left empty so pages are never torn down and each fragment keeps its view while swiping
         * between tabs.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    private String getTestUrlHost() {
        return PreferenceUtils.getString(getApplicationContext(), "KEY_TEST_URL",
                "https://v3patientapi.example/").replaceAll("https?:", "")
                .replace("//", "")
                .replaceAll("/$", "");
    }

    /**
     * *
     * 开发环境地址
     */
    private EditText urlInput;
    private AlertDialog envDialog;

    /**
     * 确定对话框
     */
    private View.OnClickListener envConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String urlHost = urlInput.getText().toString().trim();

            boolean beforeChange = AppConfig.isTestEnv;
            if (urlHost.matches("[a-zA-Z0-9.]+(:[\\d]+)?(/[\\w]+)?")
                    && !"patientapi.example".equals(urlHost)) {//[host][:port][/context]
                AppConfig.isTestEnv = true;
                PreferenceUtils.putString(getApplicationContext(), InitActivity.appModeKey, InitActivity.testEnvMessage);
                PreferenceUtils.putString(getApplicationContext(), "KEY_TEST_URL", "http://" + urlHost + "/");
                envText.setText(getTestUrlHost());
            } else if (StringUtils.isEmpty(urlHost) || "patientapi.example".equals(urlHost)) {
                AppConfig.isTestEnv = false;
                PreferenceUtils.putString(getApplicationContext(), InitActivity.appModeKey, InitActivity.prodEnvMessage);
                envText.setText(InitActivity.prodEnvMessage);
            } else {
                ToastUtils.show("请输入正确的参数");
                envText.setClickable(true);
                return;
            }

            //切换环境后清除所有缓存
            if (beforeChange != AppConfig.isTestEnv) {
                CacheManager cacheManager = CacheManager.getInstance(DensityUtils.getContext());
                if (cacheManager != null) {
                    cacheManager.clear();
                }
                getSharedPreferences("Location_Shared_Preferences", 0).edit().clear().commit();
                ToastUtils.show("切换模式成功，即将退出就医宝");
                ImManager.logout();
                ImManager.logout();
                UserManager.getInstance().logout();
                exitHandler.sendEmptyMessageDelayed(0, 3000);
            }

            envDialog.dismiss();
            envText.setClickable(true);
        }
    };

    private DialogInterface.OnClickListener envCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            envText.setClickable(true);
            urlInput.setText(getTestUrlHost());
        }
    };

    @Override
    public void onClick(View v) {
        // Only tab clicks set tabResId, so non-tab clicks such as city or environment leave the
        // pager and currentTab alone.
        int tabResId = -1;
        switch (v.getId()) {
            case R.id.nl:
                currentTab = 0;
                tabResId = R.id.nm;
                break;
            case R.id.no:
                currentTab = 1;
                tabResId = R.id.np;
                break;
            case R.id.nr:
                currentTab = 2;
                tabResId = R.id.ns;
                break;
            case R.id.nu:
                currentTab = 3;
                tabResId = R.id.nv;
                break;
            case R.id.t1:
                if (viewPager.getCurrentItem() == 0)
                    EventTracker.getInstance().trackEvent("JZ100011");
                IntentUtils.startActivity(this, CitySelectActivity.class);
                overridePendingTransition(R.anim.h, R.anim.q);
                break;
            case R.id.t5:
                if (viewPager.getCurrentItem() == 0) {
                    // Disabled while the dialog is open to block a second open; every dismiss path
                    // sets it clickable again.
                    envText.setClickable(false);
                    if (envDialog == null) {
                        envDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.kb))
                                .setTitle("请输入 \"IP:端口\" 或域名")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setView(urlInput)
                                .setPositiveButton("确定", null)
                                .setNegativeButton("取消", envCancelListener)
                                .create();
                    }

                    // Reattached on each show because the positive button exists only after the
                    // dialog is shown.
                    envDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            urlInput.selectAll();
                            envDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(envConfirmListener);
                            InputMethodManager imm = (InputMethodManager) urlInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(urlInput, 0);
                        }
                    });
                    envDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            envText.setClickable(true);
                        }
                    });
                    envDialog.show();
                } else if (viewPager.getCurrentItem() == 3) {
                    IntentUtils.openActivity(this, CrashActivity.class);
                }
                break;
        }

        if (tabResId != -1) {
            tabGroup.setCheckedTab(tabResId);
            viewPager.setCurrentItem(currentTab, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int tabResId = -1;
        String currTitle = "";
        switch (position) {
            case 0:
                tabResId = R.id.nm;
                currTitle = "就诊";
                break;
            case 1:
                tabResId = R.id.np;
                currTitle = "咨询";
                break;
            case 2:
                currTitle = "消息";
                tabResId = R.id.ns;
                break;
            case 3:
                currTitle = "我的";
                tabResId = R.id.nv;
                break;
        }
        if (tabResId != -1) {
            tabGroup.setCheckedTab(tabResId);
            titleText.setText(currTitle);

            // City picker is hidden on message and mine tabs; the message icon shows only on the
            // message tab.
            cityLayout.setVisibility(tabResId == R.id.ns || tabResId == R.id.nv ? View.GONE : View.VISIBLE);
            messageIcon.setVisibility(tabResId == R.id.ns ? View.VISIBLE : View.GONE);

            // currentTab follows the page, whether tapped or swiped to.
            if (currentTab != -1) {
                currentTab = position;
            }
        }

        //进入消息页面
        if (tabResId == R.id.ns) {
            // Entering the message tab starts IM right away instead of waiting for the delayed
            // startup.
            ImManager.init(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        locateCity();
        LogUtils.e("isAlive:onResume" + BaseApplication.isAppReady);
        BadgeState.refresh();
        // A pending switch index set elsewhere is applied once and then cleared back to -1.
        if (fragmentSwitchIndex != -1) {
            selectTab(fragmentSwitchIndex);
            fragmentSwitchIndex = -1;
        }
        super.onResume();
        if (!deferredLoaded) {
            deferredLoaded = true;
            //延迟加载
            Runnable deferredRunnable = new Runnable() {
                @Override
                public void run() {
                    //执行耗时操作
                    ImManager.init(MainActivity.this);
                    EventTracker.getInstance().start();
                }
            };
            // IM and tracker startup waits five seconds after the first resume to keep launch
            // fast.
            exitHandler.postDelayed(deferredRunnable, 5000);
        }
    }

    //自动定位城市
    private boolean locationDone = false;
    private boolean cityListDone = false;
    private boolean locationFailed = false;
    private AMapLocationClient locationClient;
    private List<City> cityList;
    private City currentCity;

    /**
     * Only the first launch runs live location; later launches show the saved city, defaulting to
     * Shenzhen, with the city suffix removed.
     */
    private void locateCity() {
        if (PreferenceUtils.getBoolean(this, "FIRST_LOCATE", true)) {
            cityNameView.setText("定位中");
            currentCity = new City();

            //1、获取位置信息
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            option.setOnceLocation(true);
            AMapLocationListener al = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // A null location neither sets a flag nor clears FIRST_LOCATE, so that attempt
                    // only shows a result if the city list already failed.
                    if (location != null) {
                        if (location.getErrorCode() == 0) {
                            currentCity.setName(location.getCity());
                            locationDone = true;
                            LogUtils.info("首次定位成功，城市名" + location.getCity());
                        } else {
                            locationFailed = true;
                            LogUtils.e("AmapError location Error, ErrCode:"
                                    + location.getErrorCode() + ", errInfo:"
                                    + location.getErrorInfo());
                        }
                        // Cleared after any non-null result, success or error, so location is
                        // tried only until a result arrives.
                        PreferenceUtils.putBoolean(MainActivity.this, "FIRST_LOCATE", false);
                    }
                    applyLocationResult();
                }
            };
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(al);
            locationClient.startLocation();
            //2 获取城市列表
            loadCityList();
        } else {
            String locationStr = getSharedPreferences("Location_Shared_Preferences", 0).getString("LocationCity", "");
            String city = "深圳";
            if (!StringUtils.isEmpty(locationStr))
                try {
                    JSONObject j = new JSONObject(locationStr);
                    city = j.optString("name", "深圳");
                } catch (JSONException e) {
                    LogUtils.error("定位城市信息损坏", e);
                }
            city = city.replace("市", "");
            cityNameView.setText(city);
        }
    }

    /**
     * 加载城市列表
     */
    private void loadCityList() {
        // Reset before the request so a second call does not append to the old list.
        cityList = new ArrayList<City>();
        ResponseCallback cityCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject json,
                                  String msg) {
                Map<String, List<City>> cityMap = new HashMap<String, List<City>>();
                // Cities are appended in letter order A to Z then "#", so a later match in
                // applyLocationResult wins by this order.
                String[] sortTabs = new String[]{"A", "B", "C", "D", "E", "F", "G", "H",
                        "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                        "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
                GetEntity.getCityEntity(response, cityMap, sortTabs, true);
                for (String key : sortTabs) {
                    List<City> l = cityMap.get(key);
                    if (l != null)
                        cityList.addAll(l);
                }
                cityListDone = true;
                applyLocationResult();
            }

            @Override
            public void onFailure(JSONObject response, String msg) {
                locationFailed = true;
                applyLocationResult();
            }

            @Override
            public void onError(String msg) {
                locationFailed = true;
                applyLocationResult();
            }
        };
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setContext(this).setCallback(cityCallback);
        RequestManager.getInstance(this).getCityList(requestBuilder);
    }

    /**
     * 获得定位结果
     */
    private void applyLocationResult() {
        if (cityListDone && locationDone) {
            // Matches any listed city whose name contains the located name, e.g. "深圳" matches
            // "深圳市"; special regex characters in the name are not escaped.
            String cityName = ".*" + currentCity.getName() + ".*";
            for (City city : cityList) {
                if (city.getName().matches(cityName)) {
                    currentCity = city;
                }
            }
            // A missing id means no list entry matched, so nothing is saved and the label keeps
            // "定位中".
            if (currentCity.getId() != null) {
                CityUtils.saveCity(this, currentCity);
                cityName = currentCity.getName().replace("市", "");
                cityNameView.setText(cityName);
                LogUtils.info("首次定位映射成功，映射城市：" + currentCity.getName());
            } else {
                LogUtils.info("首次定位映射失败，城市名：" + currentCity.getName());
            }
            //定位改变的消息更新
            sendBroadcast(new Intent("location_changed"));
        } else if (locationFailed) {
            cityNameView.setText("深圳");
            LogUtils.info("首次自动定位映射被取消，使用默认值");
            //定位改变的消息更新
            sendBroadcast(new Intent("location_changed"));
        }
    }

    private long exitTime = 0;               //上一次按键时的时间戳

    /**
     * 拦截用户按返回键，处理两次返回退出
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean intercepted = false;
        // Only the first down event counts, so key repeat and key up do not trigger exit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // Two back presses within 2000 ms log out and exit; the first only shows a toast and
            // records the time.
            if (System.currentTimeMillis() - this.exitTime > 2000) {
                ToastUtils.show("再按一次退出程序");
                this.exitTime = System.currentTimeMillis();
            } else {
                BaseApplication.logout(false);
            }
            intercepted = true;
        } else {
            intercepted = super.dispatchKeyEvent(event);
        }
        return intercepted;
    }

    private void updateMessageBubble() {
        if (messageBadge != null) {
            if (BadgeState.unreadCount > 0) {
                // Counts above 99 show "99+" at a smaller size to fit the badge.
                if (BadgeState.unreadCount > 99) {
                    messageBadge.setText("99+");
                    messageBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                } else {
                    messageBadge.setText(BadgeState.unreadCount + "");
                    messageBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                }
                messageBadge.setVisibility(View.VISIBLE);
            } else {
                messageBadge.setVisibility(View.INVISIBLE);
            }
        }

        if (bubbleView != null) {
            // The bubble is hidden when disabled or when this bubble version was already recorded
            // as read.
            boolean hasReadBubble = !BadgeState.showBubble
                    || PreferenceUtils.getBoolean(this,
                    "BUBBLE_VERSION" + BadgeState.bubbleVersion, false);
            bubbleView.setVisibility(hasReadBubble ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Both registrations made in onCreate are undone here, the global one and the local one.
        unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(messageReceiver);

        DensityUtils.removeCallbacks((Runnable) null);
        DatabaseManager.getInstance().setCursor((Cursor) null);
        NotificationManager messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        messageNotificationManager.cancel(998);
        BaseApplication.isAppReady = false;
        LogUtils.e("isAlive:" + BaseApplication.isAppReady);
        if (locationClient != null)
            locationClient.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //禁止添加Fragment的返回栈
        setAddBackStack(false);
        super.onCreate(savedInstanceState);
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("action_bubble");
        registerReceiver(messageReceiver, msgFilter);
        LocalBroadcastManager.getInstance(BaseApplication.getInstance())
                .registerReceiver(messageReceiver, new IntentFilter("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED"));
    }
    //消息接收值
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_bubble")) {
                if (intent.getBooleanExtra("EXTRA_DATA", false)) {
                    updateMessageBubble();
                }
            } else if (action.equals("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED")) {
                //刷新缓存数据
                if (UserManager.getInstance().isLoggedIn()) {
                    // Unread count is recomputed only for a logged-in user; when logged out the
                    // badge keeps its last value.
                    BadgeState.unreadCount = ConversationManager.getUnreadCount(UserManager.getInstance().getUser().getUserID(), 1);
                    updateMessageBubble();
                }
            }
        }
    };

    //接收退出应用的消息
    public void onEventMainThread(ExitAppEvent recycleEvent) {
        // Sticky events are removed once handled so a later registerSticky does not replay them.
        EventBus.getDefault().removeStickyEvent(recycleEvent);
        finish();
    }

    //显示准备好的广告推送
    public void onEventMainThread(ShowDialogAdEvent dialogAdEvent) {
        DialogUtils2.showAdDialog(this, dialogAdEvent.getAdvInfo());
        EventBus.getDefault().removeStickyEvent(dialogAdEvent);
    }
}
