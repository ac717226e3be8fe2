/*
 * Hosts six tab activities (smart hospital, quick register, remote doctor, city choice, mine, set)
 * under five bottom buttons, a top menu and a sliding city list. onCreate reads the login state
 * and current city from UserManager, binds views, builds the tabs, picks the first tab by whether
 * a city is known, and registers a receiver for "TAB_JUMP_ACTION" that onDestroy unregisters.
 * onResume compares the login state with wasLoggedIn and reloads user data only when the user has
 * just logged in. Network results from the user-info and scan requests all go to resultHandler,
 * and onStop cancels requests still held.
 */
package com.hk515.patient;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.common.ActivityTransition;
import com.hk515.common.StringUtils;
import com.hk515.common.UserManager;
import com.hk515.data.ChatMessageManager;
import com.hk515.net.NetworkRequest;
import com.hk515.entity.CityInfo;
import com.hk515.entity.IndexInfo;
import com.hk515.entity.UserInfo;
import com.hk515.patient.request.BespeakRequests;
import com.hk515.patient.request.ChangePwdRequest;
import com.hk515.patient.mine.MineMainActivity;
import com.hk515.patient.quick_register.QuickToRegisterMainActivity;
import com.hk515.patient.remote_doctor.RemoteDoctorMainActivity;
import com.hk515.patient.set.SetMainActivity;
import com.hk515.patient.smart_hospital.IndexChoiceCityActivity;
import com.hk515.patient.smart_hospital.SmartHospitalActivity;
import com.hk515.view.SlidingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * TabActivity and setBackgroundDrawable are deprecated APIs, so their warnings are suppressed for
 * the whole class.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	/** 是否有新版本等待更新 */
	boolean newVersionPending = false;
	/** 病历夹病历弹出ID */
	int medicalRecordPopId = -1;

	/** 上一次的登录状态 */
	boolean wasLoggedIn = false;

	/** 上次点击后退健时间 */
	long lastBackPressTime = 0;

	/**
	 * Shows the mine tab's dot when the logged-in user has more than zero unread chat messages.
	 * When logged out it returns without touching the dot, so the dot keeps whatever state it had.
	 */
	final void updateMineRemind() {

		if (this.loggedIn) {
			if (messageDao.getUnreadCount(sessionManager.getUserInfo().getUserID()) > 0) {
				
				mineRemindImage.setVisibility(View.VISIBLE);
			} else {
				mineRemindImage.setVisibility(View.GONE);
			}
		}

	}

	/** 启动完成请求 */
	private NetworkRequest startupRequest = null;
	/**
	 * Cancelled in onStop together with startupRequest.
	 */
	NetworkRequest pendingRequest = null;

	protected UserManager sessionManager;
	
	// 是否已登陆
	boolean loggedIn;

	private UserInfo userInfo;
	// 是否已经过实名认证
	boolean realNameAuthed;

	private ChatMessageManager messageDao;

	CityInfo currentCity;
	/**当前的标签id*/
	int currentButtonId;
	
	/**按下扫一扫按钮时的扫描结果*/
	private String scanResult;

	// 滑动布局
	SlidingLayout slidingLayout;
	// 左侧城市列表
	ListView cityListView;
	// 顶部菜单布局
	View topMenuLayout;
	// 顶部菜单title
	private View topMenuTitle;
	// 中间部分布局
	private View slidingCenterLayout;

	private ImageView setRemindImage;
	/** 我的消息提醒 */
	ImageView mineRemindImage;

	// 城市列表ListView适配器
	MyAdapter cityAdapter;
	// 存储城市信息
	List<IndexInfo> cityList;
	
	//上方菜单项
	/**搜索按钮*/
	private Button searchButton;
	/**扫一扫*/
	private Button scanButton;
	/**后退*/
	private Button backButton;
	/**地点*/
	TextView placeText;
	/**登陆按钮*/
	private Button loginButton;
	
	private Intent quickRegisterIntent;
	private Intent remoteDoctorIntent;
	private Intent smartHospitalIntent;
	private Intent indexChoiceCityIntent;
	private Intent mineIntent;
	private Intent setIntent;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or the title bar is
		// already built.
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		sessionManager = UserManager.getInstance(this);
		
		this.loggedIn = sessionManager.isLoggedIn();
		this.wasLoggedIn = loggedIn;
		// userInfo and realNameAuthed are filled only for a logged-in user; otherwise they keep
		// their defaults until onResume sees a login.
		if (this.loggedIn) {
			this.userInfo = sessionManager.getUserInfo();
			this.realNameAuthed = userInfo.isRealNameAuth();
		}

		messageDao = ChatMessageManager.getInstance(this);
		//获取当前所在城市
		currentCity = sessionManager.getCurrentCity();
		// bindViews must run first: initTabState uses smartHospitalButton and topMenuLayout, which
		// bindViews assigns.
		bindViews();
		initTabState();
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("TAB_JUMP_ACTION");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(tabJumpReceiver, mFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		sessionManager = UserManager.getInstance(this);
		loggedIn = sessionManager.isLoggedIn();
		// Only the logged-out to logged-in change loads userInfo and requests fresh user data.
		// Logged-in to logged-out calls updateMineRemind. No change does nothing.
		if (loggedIn) {// 当前页面登录
			if (wasLoggedIn) {
				// 之前也是登录,无需刷新
			} else {
				// 之前是没有登录的,把一些变量初始化
				this.userInfo = sessionManager.getUserInfo();
				this.realNameAuthed = userInfo.isRealNameAuth();
				// 刷新用户相关信息
				startRequest();
				updateMineRemind();
			}
		} else {// 当前页面没有登录
			if (wasLoggedIn) {
				// 刷新消息提醒
				updateMineRemind();
			} else {
				// 没有登录,不用刷新
			}
		}
		// Saved after the comparison, so the next onResume compares against this visit's state.
		wasLoggedIn = loggedIn;
		
		updateLoginButtonVisibility();
		
	}

	@Override
	protected void onPause(){
		super.onPause();
		// A zero enter or exit animation means none was requested. Otherwise the pair is applied
		// once and then cleared, so later pauses use the default transition.
		if (ActivityTransition.enterAnim == 0 || ActivityTransition.exitAnim == 0) {
			return;
		}
		super.overridePendingTransition(ActivityTransition.enterAnim,	ActivityTransition.exitAnim);
		ActivityTransition.clear();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Cancels each request that is still live and drops the reference, so a restarted activity
		// starts with no stale request.
		if (startupRequest != null && !startupRequest.isCancelled()) {
			startupRequest.cancel(true);
			startupRequest = null;
		}
		if (pendingRequest != null && !pendingRequest.isCancelled()) {
			pendingRequest.cancel(true);
			pendingRequest = null;
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(tabJumpReceiver);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 智慧医院页且已有城市时，把触摸事件交给滑动布局
		if (currentButtonId == R.id.btn_smartHospital && currentCity != null) {
			slidingLayout.onTouch(slidingLayout, event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isFinish = false;
		// 拦截back键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Two back presses within 2000 ms exit the app. Example: a press at t=10000 shows the
			// toast and records 10000; a press at 11500 (1500 ms later) exits; a press at 12500
			// instead would show the toast again. Because lastBackPressTime starts at 0, the first
			// press always shows the toast. A duration of 0 is Toast.LENGTH_SHORT.
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", 0).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				StringUtils.beforeExit(this);
				// Brings the home screen to the front before MyApplication ends the app.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
				MyApplication.getInstance().exit();
			}
			// The back press is consumed in both branches, so the activity is never finished by
			// the default back handling.
			isFinish = true;
		} else {
			isFinish = super.dispatchKeyEvent(event);
		}
		return isFinish;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			//扫一扫
			case 1:
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					//截取的结果
					scanResult=bundle.getString("result");
					submitScanResult(scanResult);
				}
			break;
		}
	}
	
	// 更新城市列表
	final void refreshCityList() {
		// A new adapter is built on each call. cityList is allocated in initTabState only when a
		// current city is known.
		cityAdapter = new MyAdapter(this, cityList);
		cityListView.setAdapter(cityAdapter);
	}

	final void startRequest() {
		// 刷新用户相关信息
		startupRequest = ChangePwdRequest.requestUserInfo(this, "", 8000, resultHandler);
	}
	
	
	final void updateLoginButtonVisibility(){
		if(this.loggedIn) {
			this.loginButton.setVisibility(View.GONE);
		}else {
			this.loginButton.setVisibility(View.VISIBLE);
		}
	}
	
	//绑定视图
	private void bindViews(){
		// 滑动布局
		slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
		// 左侧城市列表
		cityListView = (ListView) findViewById(R.id.left_city_lv);
		// 找到id为topmenu_layout的顶部菜单布局
		topMenuLayout = (View) findViewById(R.id.topmenu_layout);
		topMenuTitle = (View) findViewById(R.id.topMenuTit);
		// The top menu title is hidden; the place text and buttons take its place.
		topMenuTitle.setVisibility(View.GONE);
		slidingCenterLayout = (View) findViewById(R.id.sliding_center_lay);
		
		// 底部标签按钮
		quickRegisterButton = (Button) findViewById(R.id.btn_quickToRegister);
		remoteDoctorButton = (Button) findViewById(R.id.btn_remoteDoctor);
		smartHospitalButton = (Button) findViewById(R.id.btn_smartHospital);
		mineButton = (Button) findViewById(R.id.btn_mine);
		setButton = (Button) findViewById(R.id.btn_set);
		mineRemindImage = (ImageView) findViewById(R.id.img_remind_mine);
		setRemindImage = (ImageView) findViewById(R.id.img_remind_set);
		
		// 上方菜单项
		//搜索
		this.searchButton = (Button) this.findViewById(R.id.btn_search1);
		// 0 is View.VISIBLE.
		this.searchButton.setVisibility(0);
		//扫一扫
		this.scanButton = (Button)this.findViewById(R.id.btn_scan1);
		this.scanButton.setVisibility(View.VISIBLE);
		this.scanButton.setBackgroundResource(R.drawable.top_scan_btn);
		//后退
		this.backButton = (Button) this.findViewById(R.id.btn_back1);
		this.backButton.setBackgroundResource(R.drawable.top_place_btn);
		// backButton only shows its background here: focus and clicks are turned off.
		this.backButton.setFocusable(false);
		this.backButton.setClickable(false);
		//地点
		this.placeText = (TextView) this.findViewById(R.id.tv_place1);
		//如果有地点，则显示地点名称
		if (this.currentCity != null) {
			// The place text is changed only when the city has a non-empty first-city name;
			// otherwise the layout's text stays.
			if(StringUtils.isNotEmpty(currentCity.getFirstCity())){
				this.placeText.setText(this.currentCity.getFirstCity());
			}
		}
		this.placeText.setVisibility(View.VISIBLE);
		
		//登陆按钮
		this.loginButton=(Button)findViewById(R.id.btn_login1);
		this.loginButton.setBackgroundResource(R.drawable.top_login_btn);
		
		// Runs whether or not the user is logged in; updateMineRemind itself does nothing when
		// logged out.
		startRequest();
		updateMineRemind();
		// 绑定监听器
		bindClickListeners();
	}

	private void initAll() {
		// The intents must exist before addTabs passes them to the tab specs.
		createTabIntents();
		addTabs();
		bindTabClickListeners();
	}

	private void initTabState() {
		initAll();

		// 根据当前定位选择分页
		if (currentCity != null) {
			tabHost.setCurrentTabByTag(smartHospitalTag);
			topMenuLayout.setVisibility(View.VISIBLE);
			cityList = new ArrayList<IndexInfo>();
		} else {
			tabHost.setCurrentTabByTag(indexChoiceCityTag);
			topMenuLayout.setVisibility(View.GONE);
		}
		smartHospitalButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu03_active));
	}

	// 绑定监听器
	private void bindClickListeners() {
		//扫一扫
		scanButton.setOnClickListener(new ScanClickListener(this));
		//登陆
		loginButton.setOnClickListener(new LoginClickListener(this));
		//搜索
		searchButton.setOnClickListener(new SearchClickListener(this));
		//中间部分点击事件
		slidingCenterLayout.setOnClickListener(new SlidingCenterClickListener(this));
		//绑定城市列表监听器
		cityListView.setOnItemClickListener(new CityItemClickListener(this));
		
	}

	final void highlightSmartHospital() {
		smartHospitalButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu03_active));
	}

	/**
	 * Sets all five bottom buttons to their normal image, so a caller can then highlight just one.
	 */
	final void resetTabBackgrounds() {
		quickRegisterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu01_normal));
		remoteDoctorButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu02_normal));
		smartHospitalButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu03_normal));
		mineButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu04_normal));
		setButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu05_normal));
	}

	private void createTabIntents() {
		quickRegisterIntent = new Intent(this, QuickToRegisterMainActivity.class);
		remoteDoctorIntent = new Intent(this, RemoteDoctorMainActivity.class);
		smartHospitalIntent = new Intent(this, SmartHospitalActivity.class);
		indexChoiceCityIntent = new Intent(this, IndexChoiceCityActivity.class);
		mineIntent = new Intent(this,MineMainActivity.class);
		setIntent = new Intent(this,SetMainActivity.class);
	}

	private void bindTabClickListeners() {
		quickRegisterButton.setOnClickListener(topMenuClickListener);
		remoteDoctorButton.setOnClickListener(topMenuClickListener);
		smartHospitalButton.setOnClickListener(topMenuClickListener);
		mineButton.setOnClickListener(topMenuClickListener);
		setButton.setOnClickListener(topMenuClickListener);
	}

	private void addTabs() {
		tabHost = getTabHost();
		// The tag doubles as the indicator label. The smart hospital tab is added first, so it is
		// the current tab until initTabState selects one by tag.
		tabHost.addTab(createTabSpec(smartHospitalTag, smartHospitalTag, R.drawable.menu03_normal, smartHospitalIntent));
		tabHost.addTab(createTabSpec(quickToRegisterTag, quickToRegisterTag, R.drawable.menu01_normal, quickRegisterIntent));
		tabHost.addTab(createTabSpec(remoteDoctorTag, remoteDoctorTag, R.drawable.menu02_normal, remoteDoctorIntent));
		// The city choice tab reuses the smart hospital icon.
		tabHost.addTab(createTabSpec(indexChoiceCityTag, indexChoiceCityTag, R.drawable.menu03_normal, indexChoiceCityIntent));
		// CLEAR_TOP is added to the mine intent only.
		tabHost.addTab(createTabSpec(mineTag, mineTag, R.drawable.menu04_normal, mineIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		tabHost.addTab(createTabSpec(setTag, setTag, R.drawable.menu05_normal, setIntent));

	}

	private TabHost.TabSpec createTabSpec(String Tag, String indicator, int drawableId, Intent intent) {
		return tabHost.newTabSpec(Tag).setIndicator(indicator, getResources().getDrawable(drawableId)).setContent(intent);
	}

	//更新提示信息
	final void updateRemindVisibility() {
		// All values are stored in the private preference file "hk_yy_main.txt".
		SharedPreferences userPref = getSharedPreferences("hk_yy_main.txt", MODE_PRIVATE);
		if (this.loggedIn) {// 登录用户
			int orgmedicalRecordPopId = userPref.getInt("popMedicalRecord", -1);
			boolean isPopMedicalRecord = userPref.getBoolean("isPopMedicalRecord", false);
			// The stored flag becomes true when the current record id exceeds the stored one.
			// Example: stored 5, current 7 gives true and saves 7; a later call with 7 finds 7 > 7
			// false but keeps the stored true, because this method never clears the flag. With
			// both ids at their default of -1 nothing changes.
			if (medicalRecordPopId > orgmedicalRecordPopId) {// 病历新增为新，重写用户信息xml
				isPopMedicalRecord = true;
			}
			// The current id is saved even when it is lower than the stored one.
			userPref.edit().putBoolean("isPopMedicalRecord", isPopMedicalRecord).putInt("popMedicalRecord", medicalRecordPopId).putBoolean("popNewVersion", newVersionPending).commit();

			// The set tab dot shows if a new record flag or a pending new version is present.
			if (!isPopMedicalRecord && !newVersionPending) {// 没有新版本和新的病历,隐藏红点
				setRemindImage.setVisibility(View.GONE);
			} else {// 有新病历或者新的版本
				setRemindImage.setVisibility(View.VISIBLE);
			}
		} else {// 未登录用户
			// A logged-out user only has the new-version flag saved, and only that flag decides
			// the dot.
			userPref.edit().putBoolean("popNewVersion", newVersionPending).commit();
			if (newVersionPending) {
				setRemindImage.setVisibility(View.VISIBLE);
			} else {
				setRemindImage.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 设置城市list界面数据显示，通过标签的控制，改变其背景颜色。
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<IndexInfo> list;

		public MyAdapter(Context _context, List<IndexInfo> _list) {
			this.context = _context;
			this.list = _list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their TextView in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.city_row, null);
				convertView.setTag((TextView) convertView
								.findViewById(R.id.row_title));
			}
			TextView holder = (TextView) convertView.getTag();
			IndexInfo indexInfo = list.get(position);
			
			// A null item or name leaves a recycled row's previous text and background unchanged.
			if (indexInfo != null && indexInfo.getName() != null) {
				holder.setText(indexInfo.getName() + "(" + indexInfo.getHospitalCount() + "家医院)");

				// 设置选中的标签
				currentCity = sessionManager.getCurrentCity();
				if (indexInfo.getId() == currentCity.getCityID()) {
					holder.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.city_checked_left));
				} else {
					holder.setBackgroundColor(getResources().getColor(
							R.color.lucency));
				}

			}

			return convertView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the row position.
			return position;
		}
	}

	/**
	 * 提交扫描结果
	 * @param scanCode 结果
	 */
	private void submitScanResult(String scanCode){
		// The result is delivered to the same resultHandler as the user-info request.
		BespeakRequests.submitScanCode(this, 4009, resultHandler, scanCode,"ZHYY1600");
	}

	/**
	 * Field initializers run before onCreate, so the handler, receiver and listener exist before
	 * bindViews uses them.
	 */
	Handler resultHandler = new ResultHandler(this);

	static String quickToRegisterTag = "quickToRegister";
	static String  remoteDoctorTag = "remoteDoctor";
	static String  smartHospitalTag = "smartHospital";
	static String  indexChoiceCityTag = "indexChoiceCity";
	static String mineTag = "mine";
	static String setTag = "set";

	
	/**
	 * Static, so it is shared by every instance of this activity; it is assigned in addTabs.
	 */
	static TabHost tabHost;

	Button quickRegisterButton;
	Button remoteDoctorButton;
	private Button smartHospitalButton;
	Button mineButton;
	Button setButton;


	/**
	 * Built with this activity and registered in onCreate for "TAB_JUMP_ACTION".
	 */
	private BroadcastReceiver tabJumpReceiver = new TabJumpReceiver(this);
	
	/**
	 * One listener instance handles all five bottom buttons.
	 */
	private View.OnClickListener topMenuClickListener = new TopMenuClickListener(this);
	
	
}
