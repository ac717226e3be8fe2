/*
 * Builds and drives the "mine" tab page: it shows the logged-in user's summary and favorite
 * counts, and routes each option bar to a login-gated or real-name-gated screen. Visible state is
 * rebuilt in onResume only while the static sRefreshNeeded flag is set, from the user cached in
 * UserManager, and pull-to-refresh updates that cache from the server before repainting. Pay pages
 * need a loaded patient list, which is fetched on demand. A broadcast receiver and a per-version
 * preference decide whether the settings bubble shows. Logout clears every session store, forces a
 * refresh and notifies the host activity.
 */
package com.hk515.patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.base.BaseFragment;
import com.hk515.patient.base.MainActivity;
import com.hk515.patient.stats.EventTracker;
import com.hk515.patient.pay.PayDispatcher;
import com.hk515.patient.common.h5.PayWebViewActivity;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.h5.H5Consts;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.mine.card_manager.VisitCardManagerActivity;
import com.hk515.patient.mine.favorite.MyFavoritesActivity;
import com.hk515.patient.mine.my_doctor.MyDoctorActivity;
import com.hk515.patient.mine.patient_manager.AddPatientInfoActivity;
import com.hk515.patient.mine.patient_manager.PatientManagerActivity;
import com.hk515.patient.mine.patient_manager.UpdatePatientInfoActivity;
import com.hk515.patient.mine.registration.RegistrationOrderActivity;
import com.hk515.patient.mine.setting.SettingActivity;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.AppCacheUtils;
import com.hk515.patient.utils.AppConfig;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.LoginUtil;
import com.hk515.patient.utils.PreferenceUtils;
import com.hk515.patient.utils.TabManager;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.DynamicWebViewActivity;
import com.hk515.patient.view.MineOptionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * 我
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener {

	/**
	 * Consumed and cleared by onResume, which rebuilds the page only while it is true. It is set
	 * by createContentView and by the logout flow, and because it is static and public, other code
	 * can force a repaint on the next resume.
	 */
	public static boolean sRefreshNeeded;
	private View mContentView;

	/**
	 * Taken from the host context in onAttach and called once, as the last step of a confirmed
	 * logout.
	 */
	private OnLogoutListener mLogoutListener;

	public interface OnLogoutListener {

		void onLogout();
	}

	private LinearLayout mLoginInfoLayout;

	private RelativeLayout mSettingLayout;

	private RelativeLayout mLogoutLayout;

	private ImageView mBubbleImage;

	/**
	 * Cached from the last non-null user info and read only by refreshUserInfo, so it keeps its
	 * old value when no user is loaded.
	 */
	private boolean mRealNameAuth;

	private MineOptionBar mUserBar;

	private MineOptionBar mPatientBar;

	private MineOptionBar mVisitCardBar;

	private MineOptionBar mDoctorBar;

	private MineOptionBar mRegistrationBar;

	private MineOptionBar mExamineBar;

	private MineOptionBar mFeatureBar;

	private MineOptionBar mRealNameBar;

	private MineOptionBar mHospitalPayBar;

	private MineOptionBar mActivityBar;

	private UserInfo mUserInfo;

	/**
	 * Updated only on a user-bar click while mUserInfo is non-null, and otherwise kept from the
	 * previous click.
	 */
	private boolean mRealNameAuthChecked;

	private TextView mCollectDoctorCount;

	private TextView mCollectHospitalCount;

	/**
	 * Patient cache for openPayCard, discarded on every refreshing resume so a different account
	 * never reuses it.
	 */
	private List<PatientInfo> mPatients;

	/**
	 * True only when the last patient response parsed successfully; the list alone being non-empty
	 * is not enough to skip the fetch.
	 */
	private boolean mPatientsLoaded = false;

	private SwipyRefreshLayout mSwipyRefreshLayout;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnLogoutListener, or this cast throws
		// ClassCastException during attach.
		mLogoutListener = (OnLogoutListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered on the activity in onCreate and unregistered in onDestroy, so the receiver
		// outlives view recreation within one fragment instance.
		getActivity().registerReceiver(mBubbleReceiver, new IntentFilter("action_bubble"));
		// Compared with MainActivity's current tab in onResume and onPause to decide whether page
		// resume and pause hooks fire.
		setPageIndex(3);
	}

	@Override
	public View createContentView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.cc, null);
		mSwipyRefreshLayout = (SwipyRefreshLayout) mContentView
				.findViewById(R.id.ui);
		// Guarantees that the first onResume after the view is built paints the login state
		// instead of leaving the layout's defaults.
		sRefreshNeeded = true;

		mUserBar = (MineOptionBar) mContentView.findViewById(R.id.uk);
		mPatientBar = (MineOptionBar) mContentView.findViewById(R.id.rw);

		mVisitCardBar = (MineOptionBar) mContentView.findViewById(R.id.a57);
		mDoctorBar = (MineOptionBar) mContentView.findViewById(R.id.us);
		mRegistrationBar = (MineOptionBar) mContentView.findViewById(R.id.ut);
		mExamineBar = (MineOptionBar) mContentView.findViewById(R.id.uu);
		mFeatureBar = (MineOptionBar) mContentView.findViewById(R.id.uv);
		mRealNameBar = (MineOptionBar) mContentView.findViewById(R.id.uw);
		mHospitalPayBar = (MineOptionBar) mContentView.findViewById(R.id.ur);
		mActivityBar = (MineOptionBar) mContentView.findViewById(R.id.a58);

		mSettingLayout = (RelativeLayout) mContentView.findViewById(R.id.ux);
		mBubbleImage = (ImageView) mContentView.findViewById(R.id.uy);

		mLoginInfoLayout = (LinearLayout) mContentView.findViewById(R.id.ul);
		mLogoutLayout = (RelativeLayout) mContentView.findViewById(R.id.uz);

		mCollectDoctorCount = (TextView) mContentView.findViewById(R.id.un);
		mCollectHospitalCount = (TextView) mContentView.findViewById(R.id.uq);

		return mContentView;
	}

	@Override
	public void initData() {
		// The two favorite-count areas are not kept as fields, and onClick tells them apart only
		// by view id.
		mContentView.findViewById(R.id.um).setOnClickListener(this);
		mContentView.findViewById(R.id.uo).setOnClickListener(this);

		mUserBar.setOnClickListener(this);
		mPatientBar.setOnClickListener(this);
		mVisitCardBar.setOnClickListener(this);
		mDoctorBar.setOnClickListener(this);
		mRegistrationBar.setOnClickListener(this);
		mExamineBar.setOnClickListener(this);
		mFeatureBar.setOnClickListener(this);
		mRealNameBar.setOnClickListener(this);
		mHospitalPayBar.setOnClickListener(this);
		mActivityBar.setOnClickListener(this);

		mSettingLayout.setOnClickListener(this);
		mLogoutLayout.setOnClickListener(this);

		// Density is truncated to an int before scaling, so 2.75 becomes 2 and the pull distance
		// is 200 px instead of 275.
		int dp = (int) getResources().getDisplayMetrics().density;
		mSwipyRefreshLayout.setmRefreshYDis(dp * 100);
		mSwipyRefreshLayout.setupRefresh();
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		mSwipyRefreshLayout.setOnRefreshListener(this);
	}

	/**
	 * Opens the given pay page at once when a non-empty, successfully loaded patient list is
	 * cached; otherwise it requests the list first and opens the page only if the response parses.
	 * If the parse fails, an alert is shown instead.
	 */
	private void openPayCard(final String baseUrl) {
		if (mPatients != null && mPatients.size() > 0 && mPatientsLoaded) {
			openPayWebView(baseUrl);
		} else {
			ResponseCallback callback = new ResponseCallback() {

				@Override
				public void onSuccess(JSONObject result, JSONObject data, String message) {
					// A fresh list is filled by getPatientMember, whose return value alone decides
					// whether the page opens and whether later calls can skip the request.
					mPatients = new ArrayList<>();
					mPatientsLoaded = false;
					mPatientsLoaded = GetEntity.getPatientMember(data, mPatients);
					if (mPatientsLoaded) {
						openPayWebView(baseUrl);
					} else {
						DialogUtils2.showAlert(getActivity(), "请先绑定医院就诊卡",
								"知道了", null);
					}
				}

				@Override
				public void onFailure(JSONObject result, String message) {
				}

				@Override
				public void onError(String message) {
				}
			};

			HashMap<String, Object> map = new HashMap<>();
			map.put("hospitalId", "");

			RequestBuilder builder = new RequestBuilder().setActivity(getActivity()).setParams(map)
					.setMessage("获取就诊卡数据中..").setCallback(callback);

			// The request shows its progress message while pending, and the callback above runs
			// when the response arrives.
			RequestManager.getInstance(getActivity()).send(builder);
		}
	}

	private void openPayWebView(String baseUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("url", baseUrl);
		IntentUtils.startPageWithBundle(getActivity(), PayWebViewActivity.class, bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page hooks such as the pay guide run only when this fragment is the selected tab, not
		// merely when the activity resumes.
		if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
			onPageResume();
		}
		if (sRefreshNeeded) {
			// Cleared first so that later resumes with no intervening change skip the whole
			// rebuild.
			sRefreshNeeded = false;
			mPatients = null;
			mPatientsLoaded = false;
			// Read fresh from UserManager, then used to toggle the logout row, the login info
			// block and pull-to-refresh together.
			mLoggedIn = UserManager.getInstance().isLoggedIn();
			mLogoutLayout.setVisibility(mLoggedIn ? View.VISIBLE : View.GONE);
			mLoginInfoLayout.setVisibility(mLoggedIn ? View.VISIBLE : View.GONE);
			mSwipyRefreshLayout.setEnabled(mLoggedIn);

			if (mLoggedIn) {
				refreshUserInfo();
				if (AppConfig.bubbleEnabled) {
					// The bubble shows only while the feature is enabled and the preference for
					// this versionCode is unset, e.g. key "BUBBLE_VERSION42" for version 42.
					// Opening settings sets that key, so the bubble appears once per app version.
					if (!PreferenceUtils.getBoolean(activity, "BUBBLE_VERSION" + AppConfig.versionCode, false)) {
						mBubbleImage.setVisibility(View.VISIBLE);
					} else {
						mBubbleImage.setVisibility(View.INVISIBLE);
					}
				} else {
					mBubbleImage.setVisibility(View.INVISIBLE);
				}
			} else {
				// Resets the user bar to its logged-out look and blanks the counts, so no values
				// from a previous account remain.
				mUserInfo = null;
				mUserBar.setLeftImage(R.drawable.o2);
				mUserBar.setLeftText("立即登录");
				mPatientBar.setRightText("");
				mUserBar.setRightText("");
			}
		}
	}

	/**
	 * Repaints the user bar, favorite counts and patient count from the user cached in
	 * UserManager, without any network call. It is called from onResume and after a pull refresh
	 * has updated that cache.
	 */
	private void refreshUserInfo() {
		mUserInfo = UserManager.getInstance().getUserInfo();
		if (mUserInfo != null) {
			mRealNameAuth = mUserInfo.isRealNameAuth();
		}
		if (mRealNameAuth && mUserInfo != null) {
			int sex = mUserInfo.getSex();
			// A non-zero sex value selects one avatar drawable, and zero selects the same one used
			// for unverified users.
			mUserBar.setLeftImage(sex != 0 ? R.drawable.o5 : R.drawable.o7);
			mUserBar.setLeftText(mUserInfo.getRealUserName());
			mUserBar.setRightText("");
		} else {
			mUserBar.setLeftImage(R.drawable.o7);
			mUserBar.setLeftText(mUserInfo.getMobileNumber());
			mUserBar.setRightText("未完善实名资料");
			mUserBar.setRightTextSize(13);
			mUserBar.setRightTextColor(getResources().getColor(R.color.bt));
		}

		// The ints are concatenated to strings because TextView.setText(int) would treat a bare
		// number as a resource id.
		mCollectDoctorCount.setText(mUserInfo.getCollectDoctorCount() + "");
		mCollectHospitalCount.setText(mUserInfo.getCollectHospitalCount() + "");

		mPatientBar.setRightText(mUserInfo.getPatientMemberCount() + "");
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		showPayGuide();
	}

	/**
	 * Persisted flag marking that the pay guide has been shown on this install, independent of
	 * which user is logged in.
	 */
	private final String PAY_GUIDE_KEY = "float_guide_mine_pay";

	/**
	 * In-memory guard so that later page resumes in the same fragment skip the preference read
	 * entirely.
	 */
	private boolean mPayGuideShown = false;

	private void showPayGuide() {
		// The preference is written before the popup is posted, so the guide shows at most once
		// per install even if the page is left within the 300 ms delay. The popup is anchored to
		// the hospital pay bar.
		if (!mPayGuideShown && !PreferenceUtils.getBoolean(BaseApplication.getInstance(), PAY_GUIDE_KEY, false)) {
			PreferenceUtils.putBoolean(BaseApplication.getInstance(), PAY_GUIDE_KEY, true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DialogUtils2.showPopup(getActivity(), mHospitalPayBar, R.layout.ey, null);
				}
			}, 300L);
		}
		mPayGuideShown = true;
	}

	/**
	 * Each case gates on checkLogin or checkRealNameAuth, both of which use the cached mUserInfo
	 * and navigate away themselves when they fail. Some cases record their tracking event before
	 * the gate and others only after it passes.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.um:
				EventTracker.getInstance().track("WD100021");

				if (checkLogin()) {
					Bundle bundle = new Bundle();
					// Both favorite entries open the same screen and differ only in the int, 0 or
					// 1, stored under the same key.
					bundle.putInt("", 0);

					IntentUtils.startPageWithBundle((BaseActivity) activity, MyFavoritesActivity.class, bundle);
				}
				break;
			case R.id.uo:
				EventTracker.getInstance().track("WD100031");

				if (checkLogin()) {
					Bundle bundle = new Bundle();
					bundle.putInt("", 1);

					IntentUtils.startPageWithBundle((BaseActivity) activity, MyFavoritesActivity.class, bundle);
				}
				break;
			case R.id.uw:
				if (checkRealNameAuth()) {
					EventTracker.getInstance().track("WD100111");
					openPayCard(H5Consts.getH5URL("page/wd-hosp-pay.html"));
				}
				break;
			case R.id.uv:
				if (checkRealNameAuth()) {
					EventTracker.getInstance().track("WD100101");
					ToastUtils.showToast("该功能暂未开放");
				}
				break;
			case R.id.uk:
				// Login state here comes from UserManager rather than mUserInfo, so this bar
				// routes correctly even before a refresh has loaded the user.
				boolean open = UserManager.getInstance().isLoggedIn();
				if (mUserInfo != null) {
					mRealNameAuthChecked = mUserInfo.isRealNameAuth();
				}

				if (open) {
					EventTracker.getInstance().track("WD100011");
					if (mRealNameAuthChecked) {
						intent = new Intent(activity,
								UpdatePatientInfoActivity.class);
						intent.putExtra("EXTRA_MAIN_PATIENT",
								true);
						startActivity(intent);
						animateLeftIn();
					} else {
						intent = new Intent(activity, AddPatientInfoActivity.class);
						intent.putExtra("EXTRA_MAIN_ACCOUNT", true);
						startActivity(intent);
						animateLeftIn();
					}
				} else {
					intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					animateUpIn();
				}
				break;
			case R.id.rw:
				EventTracker.getInstance().track("WD100051");
				if (checkRealNameAuth()) {
					IntentUtils.startPage(activity, PatientManagerActivity.class);
				}
				break;
			case R.id.a57:
				EventTracker.getInstance().track("WD100061");
				if (checkRealNameAuth()) {
					IntentUtils.startPage(activity, VisitCardManagerActivity.class);
				}
				break;
			case R.id.ur:
				// Only login is required here; an unverified user is sent to complete patient info
				// with an extra flag that carries the wallet destination through.
				if (checkLogin()) {
					if (!mUserInfo.isRealNameAuth()) {
						intent = new Intent(activity, AddPatientInfoActivity.class);
						intent.putExtra("EXTRA_MAIN_ACCOUNT", true);
						intent.putExtra("EXTRA_TO_ONE_WALLET", true);
						startActivity(intent);
						animateLeftIn();
					} else {
						EventTracker.getInstance().track("WD100041");
						PayDispatcher.dispatch((BaseActivity) activity, true);
					}
				}
				break;
			case R.id.ut:
				if (checkRealNameAuth()) {
					EventTracker.getInstance().track("WD100081");
					IntentUtils.startPage(getActivity(), RegistrationOrderActivity.class);
				}
				break;
			case R.id.uu:
				if (checkRealNameAuth()) {
					EventTracker.getInstance().track("WD100091");
					openPayCard(H5Consts.getH5URL("page/wd-examine-check.html"));
				}
				break;
			case R.id.a58:
				if (checkRealNameAuth()) {
					intent = new Intent();
					intent.putExtra("title", "活动订单");
					intent.putExtra("webViewUrl", getString(R.string.ma));
					IntentUtils.startPage(intent, getActivity(),
							DynamicWebViewActivity.class);
				}
				break;
			case R.id.us:
				if (checkRealNameAuth()) {
					EventTracker.getInstance().track("WD100071");
					IntentUtils.startPage(activity, MyDoctorActivity.class);
				}
				break;
			case R.id.ux:
				EventTracker.getInstance().track("WD100121");
				// Hides the bubble, saves the seen flag for this version if the feature was on,
				// and then disables the feature for the rest of the process, so the receiver and
				// onResume keep it hidden.
				mBubbleImage.setVisibility(View.INVISIBLE);
				if (AppConfig.bubbleEnabled) {
					PreferenceUtils.putBoolean(activity, "BUBBLE_VERSION" + AppConfig.versionCode, true);
				}
				AppConfig.bubbleEnabled = false;
				IntentUtils.startPage(activity, SettingActivity.class);
				break;
			case R.id.uz:
				EventTracker.getInstance().track("WD100131");
				// The confirmed logout clears push registration, session, caches, the stored user
				// and IM, in that order, before the page repaints and the host is notified.
				DialogUtils2.showConfirm(activity, "是否退出登录?", "确定", "取消",
						new DialogUtils2.ConfirmListener() {
							@Override
							public void onConfirm() {
								// 注销推送
								JPushInterface.setAliasAndTags(BaseApplication
										.getInstance(), "",
										new HashSet<String>());
								// Switches MainActivity to tab index 2 before the session is torn
								// down.
								TabManager.getInstance().selectTab(2);
								LoginUtil.logout(getActivity());
								AppCacheUtils.clearCache(getActivity().getApplication());
								// Must run before the onResume call below, which reads login state
								// from UserManager.
								UserManager.getInstance().clearUser();
								ImManager.logout();
								// 清除数据
								mPatients = null;
								// Re-running onResume here, with sRefreshNeeded set, repaints
								// the page as logged out, because the user was already cleared
								// and mLoggedIn is re-read.
								sRefreshNeeded = true;
								onResume();
								mUserInfo = null;
								((MainActivity) getActivity())
										.redirectToLoginIfNeeded();
								// Called last, after all local and shared state is already
								// cleared.
								mLogoutListener.onLogout();
							}
						}, null);
				break;
		}
	}

	/**
	 * Returns true only when a user is cached and real-name verified. An unverified user is sent
	 * to complete patient info, and a missing user gets a toast and the login screen; both of
	 * those return false.
	 */
	private boolean checkRealNameAuth() {
		if (mUserInfo != null) {
			if (!mUserInfo.isRealNameAuth()) {
				Intent intent = new Intent(activity, AddPatientInfoActivity.class);
				intent.putExtra("EXTRA_MAIN_ACCOUNT", true);
				startActivity(intent);
				animateLeftIn();
			} else {
				return true;
			}
		} else {
			ToastUtils.showToast("登录后才可继续操作");
			IntentUtils.startPageNoBack(activity, LoginActivity.class);
		}
		return false;
	}

	/**
	 * Returns true when a user is cached; otherwise it shows a toast, opens the login screen and
	 * returns false. This uses the cached mUserInfo, so it reflects the last refresh rather than
	 * the live session.
	 */
	private boolean checkLogin() {
		if (mUserInfo != null) {
			return true;
		} else {
			ToastUtils.showToast("登录后才可以操作");
			IntentUtils.startPageNoBack(activity,
					LoginActivity.class);
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume, so pause hooks fire only for the selected tab.
		if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
			onPagePause();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			setPageCode("WD1000");
			mVisibleToUser = true;
			onPageResume();
		} else if (mVisibleToUser) {
			onPagePause();
			mVisibleToUser = false;
		}
	}

	private boolean mVisibleToUser;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the same activity is expected in both.
		getActivity().unregisterReceiver(mBubbleReceiver);
	}

	private boolean mLoggedIn;

	// 接收关于Bubble显示的广播
	private BroadcastReceiver mBubbleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_bubble")) {
				boolean data = intent.getBooleanExtra("EXTRA_DATA", false);
				if (data) {
					if (AppConfig.bubbleEnabled) {
						if (!PreferenceUtils.getBoolean(activity, "BUBBLE_VERSION" + AppConfig.versionCode, false)) {
							LogUtils.logDebug("visible");
							mBubbleImage.setVisibility(View.VISIBLE);
						} else {
							mBubbleImage.setVisibility(View.INVISIBLE);
						}
					} else {
						mBubbleImage.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	};

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a pull from the top triggers a refresh, matching the single direction set in
		// initData.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			refreshFromServer();
		}
	}

	/**
	 * Fetches fresh user data without the progress message used elsewhere. On a successful
	 * response it stores the data in UserManager and repaints, and failure and error callbacks
	 * only stop the spinner.
	 */
	private void refreshFromServer() {
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject json, JSONObject data, String promptMessage) {
				if (json != null) {
					// The store is updated first because refreshUserInfo reads from UserManager
					// and not from the response.
					UserManager.getInstance().updateUserInfo(json);
					refreshUserInfo();
					mSwipyRefreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onFailure(JSONObject json, String message) {
				mSwipyRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(String errorMessage) {
				mSwipyRefreshLayout.setRefreshing(false);
			}
		};

		RequestBuilder builder = new RequestBuilder();
		builder.setActivity(getActivity()).setCallback(callback);

		RequestManager.getInstance(getActivity()).send(builder, false, false);
	}

}
