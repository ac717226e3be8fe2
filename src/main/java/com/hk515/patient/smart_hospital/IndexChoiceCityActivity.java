/*
 * Lets the user pick a city from a three-column grid, with scan, search and login buttons in the
 * top bar. The city list is requested on start and on pull-to-refresh. The request is handed the
 * shared cities list, and its outcome comes back through handler message 4000 or 4001, after which
 * the grid, built over that same list, is refreshed. A scan result arrives in onActivityResult and
 * is sent as a hospital query, and reply 4009 opens that hospital's home screen. Picking a city
 * stores its name and id, opens the main screen and closes this one.
 */
package com.hk515.patient.smart_hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.hk515.entity.IndexInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.visit.common.SearchActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.request.BespeakRequests;
import com.hk515.util.ActivityUtils;
import com.hk515.util.UserManager;
import com.hk515.view.PullToRefreshView;
import com.hk515.view.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public class IndexChoiceCityActivity extends BaseActivity implements PullToRefreshView.RefreshListener {
	
	private int pageIndex;
	private int pageSize;
	private LinearLayout contentLayout;
	/**
	 * Shared with CityAdapter and handed to the city query; the 4000 case reads its size to choose
	 * between the empty view and the grid.
	 */
	public ArrayList<IndexInfo> cities;
	// 类型
	private int pageType;
	private Button searchButton;
	private Button scanButton;
	private Button loginButton;
	/**
	 * Last scanned code. The 4009 reply forwards it as HOS_NO, so it has to be set before
	 * queryHospitalByScan runs.
	 */
	private String scanResult;
	PullToRefreshView refreshView;
	CityAdapter adapter;
	private ScrollView scrollView;
	private ImageView headerImage;
	StickyGridHeadersGridView cityGrid;

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initcity_main);
		setPageName("ZHYY1100");
		initViews();
		bindViews();
	}

	private void initViews() {
		pageType = 2;
		setTextById(R.id.topMenuTitle1, "选择城市");
		showView(R.id.btn_search1);
		showView(R.id.btn_scan1);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		scrollView.setVisibility(View.GONE);
		// Inflated without a parent; bindViews later adds it as the scroll view's single child.
		contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.initcity_content, null);

		cityGrid = (StickyGridHeadersGridView) contentLayout.findViewById(R.id.gv_index);
		cityGrid.setNumColumns(3);
		headerImage = (ImageView) contentLayout.findViewById(R.id.img_src);
		// Full-width banner whose height comes from getBannerHeight.
		headerImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, getBannerHeight(this)));
		searchButton = (Button) findViewById(R.id.btn_search1);
		scanButton = (Button) findViewById(R.id.btn_scan1);
		scanButton.setBackgroundResource(R.drawable.top_scan_btn);
		loginButton = (Button) findViewById(R.id.btn_back1);

		loginButton.setBackgroundResource(R.drawable.top_login_btn);
		cities = new ArrayList<IndexInfo>();

		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		ActivityUtils.initTopBar(this);
		// The handler's 4000 case uses adapter, which bindViews creates right after initViews
		// returns in onCreate.
		loadCities();
	}
	/**
	 * 获得广告栏高度
	 */
	public static int getBannerHeight(Activity activity) {
		// Height is 271/1000 of the screen width in pixels, multiplied before dividing so integer
		// division keeps precision: a 1080-pixel-wide screen gives 1080 * 271 / 1000 = 292 (292.68
		// truncated).
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int pHeight = dm.widthPixels * 271 / 1000;
		return pHeight;
	}

	/*
	 * 已登录则不显示login按钮
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back after a login hides the button.
		if (isLogin) {
			loginButton.setVisibility(View.GONE);
		} else {
			loginButton.setVisibility(View.VISIBLE);
		}
		// Each resume also scrolls the content back to the top.
		scrollView.smoothScrollTo(0, 0);
	}

	// 设监听
	private void bindViews() {
		searchButton.setOnClickListener(clickListener);
		scanButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		scrollView.setVisibility(View.VISIBLE);
		// The content is attached only here, and the scroll view, hidden in initViews, is shown
		// again.
		scrollView.addView(contentLayout);
		adapter = new CityAdapter(cities);
		cityGrid.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is handled as a scan: the code is read from the "result" extra and kept
		// in scanResult for the 4009 reply.
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				scanResult = bundle.getString("result");
                queryHospitalByScan(scanResult);
			}
			break;
		default:
			break;
		}
	}
	
	private void queryHospitalByScan(String hos_number) {
		// 4009 is the message code matched by the handler's success case for this query.
		pendingRequest = BespeakRequests.queryHospitalByScan(this, 4009, handler, hos_number, "ZHYY1600");
	}

	// 加载城市列表
	final void loadCities() {
		// Kept in pendingRequestB, separate from the scan query, so onStop can release both; 4000
		// matches the handler's success case.
		pendingRequestB = BespeakRequests.queryCities(this, pageIndex, pageSize, cities, 4000, handler, pageType, "ZHYY1100", true, false);
	}

	// 定位
	final void requestLocation() {
		ActivityUtils.locate(this, new OnLocationUpdatedListener() {

			@Override
			public void onLocated(BDLocation location) {

			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	// ****************************************************
	// 监听
	// ****************************************************
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_search1:
				Intent intent = new Intent();
				intent.setClass(IndexChoiceCityActivity.this, SearchActivity.class);
				startActivity(intent);
				applyEnterAnimation();
				break;
			case R.id.btn_scan1:// 扫一扫
				AppUitls.scan(IndexChoiceCityActivity.this);
				break;
			// The top-left button acts as login: logged-in users go to the main screen, others go
			// to the login screen, and this screen finishes either way.
			case R.id.btn_back1:
				Intent in = new Intent();
				if (isLogin) {
					in.setClass(IndexChoiceCityActivity.this, MainActivity.class);
				} else {
					in.setClass(IndexChoiceCityActivity.this, LoginActivity.class);
				}
				startActivity(in);
				applyEnterAnimation();
				finish();
				break;
			}
		}
	};

	// ****************************************************
	// 下拉刷新回调
	// ****************************************************
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull reloads with the same parameters as the first load.
		loadCities();
	}

	// ****************************************************
	// 处理请求结果
	// ****************************************************
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success the empty view follows the list size, the grid drops its current children
			// and rebinds from cities, the pull header closes, and then a location lookup starts.
			case 4000:
				if (cities.size() == 0) {
					refreshView.showEmptyView();
				} else {
					refreshView.dismissEmptyView();
				}
				cityGrid.removeAllViewsInLayout();
				adapter.notifyDataSetChanged();
				refreshView.finishRefresh();
				requestLocation();
				break;
			case 4001:
				// On failure the grid keeps its current contents and only the failed view is
				// shown.
				refreshView.showFailedView();
				refreshView.finishRefresh();
				break;
			case 4009:
				// The hospital name and both ids come from the message's bundle; the scanned code
				// comes from scanResult.
				Bundle bundle = msg.getData();
				String hospitalName = bundle.getString("Hospital_Name");
				int guahaoHospitalId = bundle.getInt("Guahao_Hospital_Id");
				int hisHospitalId = bundle.getInt("Hospital_Id");
				Intent intent = new Intent(IndexChoiceCityActivity.this, HospitalHomeActivity.class);
				intent.putExtra("HOS_NO", scanResult);
				intent.putExtra("HOS_NAME", hospitalName);
				intent.putExtra("HIS_HOSPITAL_ID", hisHospitalId);
				intent.putExtra("GUAHAO_HOSPITAL_ID", guahaoHospitalId);
				startActivity(intent);
				break;
			// The expired-code and no-hospital replies only show a toast and open nothing.
			case 4010:
				CommonUtil.showToast(IndexChoiceCityActivity.this, "二维码已失效");
				break;
			case 4011:
				CommonUtil.showToast(IndexChoiceCityActivity.this, "无医院信息");
				break;
			}
		}
	};

	/**
	 * Holds the activity's cities list itself, so notifyDataSetChanged shows whatever the query
	 * wrote into it.
	 */
	class CityAdapter extends BaseAdapter {
		private List<IndexInfo> cityList = new ArrayList<IndexInfo>();

		public CityAdapter(ArrayList<IndexInfo> datas) {
			cityList = datas;
		}

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final IndexInfo info = cityList.get(position);
			CityViewHolder holder = null;
			if (convertView == null) {
				holder = new CityViewHolder();

				convertView = LayoutInflater.from(IndexChoiceCityActivity.this).inflate(R.layout.gv_item_index_city, parent, false);
				holder.cityNameView = (TextView) convertView.findViewById(R.id.city_name);
				holder.hospitalCountView = (TextView) convertView.findViewById(R.id.hos_num);
				holder.infoLayout = convertView.findViewById(R.id.rl_informationone);
				convertView.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}

			holder.cityNameView.setText(info.getName());
			// The count is drawn fake-bold and followed by the hospitals label.
			holder.hospitalCountView.getPaint().setFakeBoldText(true);
			holder.hospitalCountView.setText(info.getHospitalCount() + " 家医院");
			// 监听
			final UserManager userManager = UserManager.getInstance(IndexChoiceCityActivity.this);
			// The listener is set on every bind, so a reused cell always carries the city it
			// currently shows.
			holder.infoLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saves the chosen city's name and id before opening the main screen and
					// closing this one.
					LocationManager.getInstance(IndexChoiceCityActivity.this).setCityName(info.getName());
					userManager.setCityId(info.getId());
					Intent in = new Intent();
					in.setClass(IndexChoiceCityActivity.this, MainActivity.class);
					startActivity(in);
					applyEnterAnimation();
					finish();
				}
			});

			return convertView;
		}
	}

	/**
	 * Child views cached once per inflated cell and kept as its tag.
	 */
	static class CityViewHolder {
		TextView cityNameView;
		TextView hospitalCountView;

		View infoLayout;
	}

}
