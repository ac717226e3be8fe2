/*
 * Runs the visit tab: a list of hot hospitals for the current city, topped by a header with ads
 * and entry buttons and, when more pages exist, a footer button. initData either rebuilds the list
 * from the existing adapter or calls loadCachedHospitals, which shows the cached list for the city
 * or calls reloadData to fetch the ads and the first page from the network. Pulling down refreshes
 * from index 0, and pulling up loads the page at index 5; both share the loadingMore flag, which
 * the hot-hospital callback reads to decide between replacing and appending. A location broadcast
 * triggers the same reload, and onDestroy writes the first hospitals and the ads back to the
 * cache.
 */
package com.hk515.patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.advice.SearchActivity;
import com.hk515.patient.advice.SecondarySelectionActivity;
import com.hk515.patient.advice.StartGuideActivity;
import com.hk515.patient.base.BaseFragment;
import com.hk515.patient.base.BaseHospitalListAdapter;
import com.hk515.patient.base.MainActivity;
import com.hk515.patient.analytics.EventTracker;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.mine.patient_manager.AddPatientInfoActivity;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheManager;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.PreferenceUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.visit.HospitalHomePageActivity;
import com.hk515.patient.visit.HospitalListActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for the header entries and footer button, and as refresh listener for
 * both pull directions.
 */
public class VisitFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
    private View loadingView;
    private View advHeaderView, footerView;
    private RelativeLayout patientEntry, hospitalEntry, departmentEntry, searchEntry, advEntry;
    private RelativeLayout emptyLayout;
    private Button consultButton;
    private TextView advTitle, emptyHint;
    private MyListView hospitalListView;
    /**
     * Refresh direction is switched between BOTH and TOP to allow or block pull-up loading,
     * depending on whether more data may exist.
     */
    public SwipyRefreshLayout swipyRefreshLayout;
    private BaseHospitalListAdapter adapter;
    /**
     * Starts as an empty array so loadAdvHeader can build the header before any cache or network
     * data arrives.
     */
    public JSONArray advArray = new JSONArray();
    private ArrayList<HospitalInfo> hospitalList = new ArrayList<>();
    /**
     * hotHospitalsLoaded and advLoaded are set only by successful responses, and onDestroy writes
     * a cache only when its flag is true.
     */
    private boolean loadingMore, hasMoreData, hotHospitalsLoaded, advLoaded;
    private final String advCacheKey = "VISIT_ADV_ARRAY";
    /**
     * Appended to the city id, so each city gets its own cached hospital list.
     */
    private final String cityCacheKey = "SAVE_CITY_HOS";
    /**
     * Kept after loadCachedHospitals so that a failed request can fall back to the cached list.
     */
    private CacheObject cachedHospitals;
    /**
     * Times of the current and previous touch, in milliseconds, used to re-enable refresh after a
     * pause between touches.
     */
    private long touchTime, lastTouchTime;
    private LocationReceiver locationReceiver;
    /**
     * Tracks visibility so onPagePause runs only when the page goes from visible to hidden, not on
     * every hidden call.
     */
    private boolean isVisibleToUser;

    @Override
    public View createContentView(LayoutInflater inflater) {
        loadingView = inflater.inflate(R.layout.ce, null);
        hospitalListView = (MyListView) loadingView.findViewById(R.id.v1);
        advHeaderView = View.inflate(activity, R.layout.cp, null);
        footerView = View.inflate(activity, R.layout.c7, null);
        patientEntry = (RelativeLayout) advHeaderView.findViewById(R.id.vq);
        hospitalEntry = (RelativeLayout) advHeaderView.findViewById(R.id.vp);
        departmentEntry = (RelativeLayout) advHeaderView.findViewById(R.id.vs);
        searchEntry = (RelativeLayout) advHeaderView.findViewById(R.id.vt);
        advEntry = (RelativeLayout) advHeaderView.findViewById(R.id.vu);
        emptyLayout = (RelativeLayout) loadingView.findViewById(R.id.ro);
        advTitle = (TextView) advEntry.findViewById(R.id.vv);
        emptyHint = (TextView) advEntry.findViewById(R.id.vw);
        consultButton = (Button) footerView.findViewById(R.id.u2);
        swipyRefreshLayout = (SwipyRefreshLayout) loadingView.findViewById(R.id.ik);
        // The density is truncated to an int, so with a density of 2.75 the refresh distance is 2
        // * 100 = 200 pixels.
        int mDensity = (int) (getResources().getDisplayMetrics().density);
        swipyRefreshLayout.setmRefreshYDis(100 * mDensity);
        swipyRefreshLayout.setEnabled(true);
        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipyRefreshLayout.reset();
        swipyRefreshLayout.setOnRefreshListener(this);
        return loadingView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the activity here and unregistered in onDestroy, so the
        // two calls must stay paired.
        locationReceiver = new LocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_changed");
        activity.registerReceiver(locationReceiver, intentFilter);
        // Index 0 is compared with MainActivity.getCurrentTab() to tell whether this tab is the
        // one on screen.
        setPageIndex(0);
    }

    @Override
    public void initData() {
        // 初始状态不显示emptyHint
        emptyHint.setVisibility(View.GONE);
        // 监听控件
        patientEntry.setOnClickListener(this);
        hospitalEntry.setOnClickListener(this);
        departmentEntry.setOnClickListener(this);
        searchEntry.setOnClickListener(this);
        advEntry.setOnClickListener(this);
        consultButton.setOnClickListener(this);
        advHeaderView.setOnClickListener(this);

        // loadingMore is cleared so that the next hot-hospital response replaces the list instead
        // of appending to it.
        isFirstLoad = true;
        loadingMore = false;
        // 加载广告
        loadAdvHeader();
        // A null adapter means no list has been built yet. Otherwise the view is being rebuilt,
        // and the existing adapter and list are reattached without a request.
        if (null == adapter) {
            hasMoreData = false;
            loadCachedHospitals();
        } else {
            hospitalListView.setAdapter(adapter);
            // The footer is removed before it is added so it never appears twice. Pull-up is
            // turned off while the footer offers more.
            if (hasMoreData) {
                swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                hospitalListView.removeFooterView(footerView);
                hospitalListView.addFooterView(footerView);
            }
            if (hospitalList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }
            setHospitalClickListener();
        }
        //滑动控制下拉刷新
        MainActivity.TouchListener touchListener = new MainActivity.TouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                touchTime = System.currentTimeMillis();
                if (touchTime - lastTouchTime > 500) {
                    swipyRefreshLayout.setEnabled(true);
                }
                lastTouchTime = touchTime;
            }
        };
        ((MainActivity) getActivity()).addTouchListener(touchListener);

    }

    /**
     * 加载缓存的医院信息
     */
    private void loadCachedHospitals() {
        // The key is built from the city id plus the city cache key, so switching cities reads a
        // different cache entry.
        cachedHospitals = CacheManager.getInstance(activity).getCacheObject(CacheKeyUtils.buildKey("", CityUtils.getCityId(activity) + cityCacheKey, false));

        // 医院缓存存在
        if (cachedHospitals != null) {
            // A cache that is still current shows the stored ads and hospitals without a request.
            // An outdated cache triggers a full reload.
            if (!cachedHospitals.isOutOfDate()) {
                advArray = CacheManager.getInstance(activity).getJSONArray(CacheKeyUtils.buildKey("", advCacheKey, false));
                // 广告缓存不为空
                if (advArray != null) {
                    // The header is taken off before the ads are bound and then added back, so the
                    // list holds it once.
                    hospitalListView.removeHeaderView(advHeaderView);
                    loadAdvertisements(advArray, hospitalListView, swipyRefreshLayout, "就诊");
                    getAdvViewPager().setEventCodes("JZ100021","JZ100022");
                    hospitalListView.addHeaderView(advHeaderView);
                }
                // The cached object is cast to the list type; a null or empty list falls through
                // to a reload.
                hospitalList = (ArrayList<HospitalInfo>) cachedHospitals.getObject();
                if (null != hospitalList && hospitalList.size() > 0) {
                    adapter = new BaseHospitalListAdapter(hospitalList, activity);
                    hospitalListView.setAdapter(adapter);
                    setHospitalClickListener();
                } else {
                    // 医院缓存为空
                    DialogUtils.showLoading(loadingView);
                    reloadData();
                }
            } else {
                // 缓存过期
                DialogUtils.showLoading(loadingView);
                reloadData();
            }
        } else {
            // 没有医院缓存
            if (PreferenceUtils.getBoolean(activity, alreadyInVisitKey, false)) {
                DialogUtils.showLoading(loadingView);
                reloadData();
            } else {
                DialogUtils.showLoading(loadingView);
                PreferenceUtils.putBoolean(activity, alreadyInVisitKey, true);
                reloadData();
            }
        }
    }

    private void setHospitalClickListener() {
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header views, so the hospital index is position minus
                // headers. With one header, position 1 is hospital 0 and logs the first event
                // code.
                int headerViewCounts = hospitalListView.getHeaderViewsCount();
                LogUtils.e("position:" + position);
                // Positions past the end of the hospital list, such as the footer, do nothing.
                if (position - headerViewCounts >= hospitalList.size()) {
                    return;
                }
                if (position == headerViewCounts) {
                    EventTracker.getInstance().onEvent("JZ100081");
                } else if (position == headerViewCounts + 1) {
                    EventTracker.getInstance().onEvent("JZ100091");
                } else if (position == headerViewCounts + 2) {
                    EventTracker.getInstance().onEvent("JZ100101");
                }
                Bundle bundle = new Bundle();
                bundle.putString("HOS_ID", hospitalList.get(position - headerViewCounts).getHospitalId());
                IntentUtils.startActivity(activity, HospitalHomePageActivity.class, bundle);
            }
        });
    }

    private void requestAdvBlock() {
        HashMap<String, Object> param = new HashMap<>();
        // Block type 2 and the current city id select the ad block for this tab.
        param.put("blockType", 2);
        param.put("cityId", CityUtils.getCityId(getActivity()));
        ResponseCallback requestCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject parent, JSONObject data,
                          String state) {
                // advLoaded is set on every success, even when the array is null, so onDestroy may
                // cache a null ad array.
                advArray = data.optJSONArray("data");
                advLoaded = true;
                if (advArray != null) {
                    loadAdvertisements(advArray, hospitalListView, swipyRefreshLayout, "就诊");
                    getAdvViewPager().setEventCodes("JZ100021","JZ100022");
                    hospitalListView.removeHeaderView(advHeaderView);
                    hospitalListView.addHeaderView(advHeaderView);
                    // Auto-scroll starts only if the fragment is still attached and its tab is the
                    // current one.
                    if (getActivity() != null && ((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
                        getAdvViewPager().startAutoScroll();
                    }
                }
            }

            @Override
            public void onFailure(JSONObject parent, String state) {

            }

            @Override
            public void onError(String state) {

            }
        };

        RequestBuilder builder = new RequestBuilder().setParams(param).setCallback(requestCallback);
        RequestManager.getInstance(getActivity()).getAdvBlock(builder);
    }

    /**
     * startIndex 0 means a refresh and any other value means a further page, which the last
     * request argument also reports.
     */
    private void loadHotHospitals(final int startIndex, int pageSize) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("cityId", CityUtils.getCityId(activity));
        param.put("districtId", 0);
        param.put("hospitalService", 0);
        param.put("isHot", 1);
        param.put("startIndex", startIndex);
        param.put("pageSize", pageSize);
        param.put("orderBy", 0);
        param.put("hospitalType", 0);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject parent, JSONObject data, String state) {
                DialogUtils.hideLoading(loadingView);
                JSONArray jsonArray = data.optJSONArray("data");
                // Any successful response, even an empty one, allows onDestroy to cache the list.
                hotHospitalsLoaded = true;
                if (jsonArray != null && jsonArray.length() > 0) {
                    // 刷新
                    if (!loadingMore) {
                        emptyLayout.setVisibility(View.GONE);
                        hospitalList.clear();
                        hospitalListView.removeFooterView(footerView);
                        GetEntity.getHotHospitalList(data, hospitalList);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new BaseHospitalListAdapter(hospitalList, activity);
                            hospitalListView.setAdapter(adapter);
                        }
                    } else {
                        // On load-more the new hospitals are appended, and the footer is re-added
                        // at the end with hasMoreData set.
                        GetEntity.getHotHospitalList(data, hospitalList);
                        hospitalListView.removeFooterView(footerView);
                        hospitalListView.addFooterView(footerView);
                        hasMoreData = true;
                        // 刷新数据
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An empty load-more only ends paging and shows a toast. An empty refresh
                    // installs a new adapter over an empty list and shows the empty layout.
                    if (loadingMore) {
                        hasMoreData = false;
                        ToastUtils.show("没有更多数据了");
                    } else {
                        if (null != hospitalList && hospitalList.size() > 0) {
                            hospitalList.clear();
                        } else {
                            hospitalList = new ArrayList<>();
                        }
                        adapter = new BaseHospitalListAdapter(hospitalList, activity);
                        hospitalListView.setAdapter(adapter);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // 只允许下拉刷新
                    swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }
                // The click listener is reset after every success because the adapter and list may
                // have been replaced.
                setHospitalClickListener();
                swipyRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(JSONObject parent, String state) {
                DialogUtils.hideLoading(loadingView);
                swipyRefreshLayout.setRefreshing(false);
                // On failure the cached list from loadCachedHospitals is shown if one was read.
                // Otherwise whatever hospitalList holds is shown, and the empty layout appears if
                // it is empty.
                if (cachedHospitals != null) {
                    hospitalList = (ArrayList<HospitalInfo>) cachedHospitals.getObject();
                    adapter = new BaseHospitalListAdapter(hospitalList, activity);
                    hospitalListView.setAdapter(adapter);
                    setHospitalClickListener();
                } else {
                    showCachedHospitals();
                }
            }

            @Override
            public void onError(String state) {
                DialogUtils.hideLoading(loadingView);
                swipyRefreshLayout.setRefreshing(false);
                if (cachedHospitals != null) {
                    hospitalList = (ArrayList<HospitalInfo>) cachedHospitals.getObject();
                    adapter = new BaseHospitalListAdapter(hospitalList, activity);
                    hospitalListView.setAdapter(adapter);
                    setHospitalClickListener();
                } else {
                    showCachedHospitals();
                }
            }
        };
        RequestBuilder builder = new RequestBuilder();
        builder.setParams(param).setCallback(responseCallback).setShowDialog(false).setLoadingView(loadingView).setActivity(getActivity()).setShowToast(false);
        // The second argument is true for any nonzero start index, that is, for pages after the
        // first.
        RequestManager.getInstance(getActivity()).getHotHospitals(builder, startIndex == 0 ? false : true);
    }

    /**
     * Rebuilds the adapter on the current list and shows the empty layout only when the list is
     * empty. Pull-up is then turned off.
     */
    private void showCachedHospitals() {
        adapter = new BaseHospitalListAdapter(hospitalList, activity);
        hospitalListView.setAdapter(adapter);
        setHospitalClickListener();
        if (hospitalList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // 只允许下拉刷新
        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    // 加载广告位
    private void loadAdvHeader() {
        // Builds the header from whatever advArray holds now: the empty array at first, or earlier
        // loaded ads when the view is rebuilt.
        hospitalListView.removeHeaderView(advHeaderView);
        loadAdvertisements(advArray, hospitalListView, swipyRefreshLayout, "就诊");
        getAdvViewPager().setEventCodes("JZ100021","JZ100022");
        //第一行应该也是广告位置
        hospitalListView.addHeaderView(advHeaderView);
    }


    @Override
    public void onClick(View v) {
        // Each case logs its event code before opening its screen. The two list cases share
        // openHospitalList with the hot-hospital flag set to true.
        switch (v.getId()) {
            case R.id.vp://全部医院
                EventTracker.getInstance().onEvent("JZ100031");
                Bundle bundle = new Bundle();
                // False asks the hospital list screen for all hospitals rather than only hot ones.
                bundle.putBoolean(HospitalListActivity.hotHospitalExtraKey, false);
                IntentUtils.startActivity(activity, HospitalListActivity.class, bundle);
                break;
            case R.id.vq://病历管理
                EventTracker.getInstance().onEvent("JZ100051");
                //只有登录才可以点
                if (UserManager.getInstance().isLogin() && !StringUtils.isEmpty(UserManager.getInstance().getUser().getAccid()) && !StringUtils.isEmpty(UserManager.getInstance().getUser().getImToken())) {
                    // 如果患者list为空，创建本人
                    if (!UserManager.getInstance().hasPatients()) {
                        bundle = new Bundle();
                        bundle.putBoolean("EXTRA_MAIN_ACCOUNT", true);
                        IntentUtils.startActivity(activity, AddPatientInfoActivity.class, bundle);
                    } else {
                        StartGuideActivity.start(activity, null, 0);
                    }
                } else {
                    IntentUtils.openActivity(activity, LoginActivity.class);
                }
                break;
            case R.id.vs://病种简介
                EventTracker.getInstance().onEvent("JZ100041");
                bundle = new Bundle();
                bundle.putInt("TYPE_KEY", 2);
                IntentUtils.startActivity(activity, SecondarySelectionActivity.class, bundle);
                break;
            case R.id.vt://搜索
                // 跳转到搜索界面
                EventTracker.getInstance().onEvent("JZ100061");
                bundle = new Bundle();
                bundle.putInt("SEARCH_TYPE", 1);
                IntentUtils.startActivity(activity, SearchActivity.class, bundle);
                break;
            case R.id.vu://近期开通
                openHospitalList("JZ100071");
                break;
            case R.id.u2://去就诊
                openHospitalList("JZ100111");
                break;
            default:
                break;
        }
    }

    /**
     * The event is logged only when the code is non-empty. The list screen always opens in
     * hot-hospital mode.
     */
    private void openHospitalList(String eventCode) {
        if (!StringUtils.isEmpty(eventCode)) {
            EventTracker.getInstance().onEvent(eventCode);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(HospitalListActivity.hotHospitalExtraKey, true);
        IntentUtils.startActivity(activity, HospitalListActivity.class, bundle);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pull-down reloads the ads and hospitals from index 0 and re-allows both directions.
        // Pull-up requests 5 items from index 5 and blocks further pull-ups until a response adds
        // the footer or a refresh resets the direction.
        switch (direction) {
            case TOP:
                loadingMore = false;
                requestAdvBlock();
                loadHotHospitals(0, 5);
                swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                break;
            case BOTTOM:
                loadingMore = true;
                loadHotHospitals(5, 5);
                swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                break;
        }
    }

    /**
     * Requests ads and the first page of 5 hot hospitals. loadingMore must already be false so the
     * response replaces the list.
     */
    private void reloadData() {
        requestAdvBlock();
        loadHotHospitals(0, 5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(locationReceiver);
        // 保存前7条数据
        ArrayList<HospitalInfo> savedHospitalList = new ArrayList<>();
        if (hospitalList.size() < 8) {
            savedHospitalList.addAll(hospitalList);
        } else {
            savedHospitalList.addAll(hospitalList.subList(0, 7));
        }
        // The hospital cache uses the city at destroy time, so the key matches the lookup in
        // loadCachedHospitals only if the city is unchanged.
        if (hotHospitalsLoaded) {
            CacheManager.getInstance(activity).put(CacheKeyUtils.buildKey("", CityUtils.getCityId(activity) + cityCacheKey, false), savedHospitalList);
        }
        if (advLoaded) {
            CacheManager.getInstance(activity).put(CacheKeyUtils.buildKey("", advCacheKey, false), advArray);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setPageCode("JZ1000");
            this.isVisibleToUser = true;
            onPageResume();
        } else if (this.isVisibleToUser) {
            onPagePause();
            this.isVisibleToUser = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle resume and pause count as page events only while this tab is the current one
        // in MainActivity.
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
            onPageResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
            onPagePause();
        }
    }

    /**
     * Resets paging and the footer, then reloads ads and hospitals for the new location with both
     * pull directions enabled.
     */
    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing loadingMore makes the coming response replace the old city's list instead
            // of appending to it.
            loadingMore = false;
            hasMoreData = false;
            //此处adapter不用清空，在loadHotHospital里面处理
            hospitalListView.removeFooterView(footerView);
            DialogUtils.showLoading(loadingView);
            reloadData();
            swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }
    }
}
