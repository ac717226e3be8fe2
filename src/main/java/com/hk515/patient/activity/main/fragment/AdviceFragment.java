/*
 * Shows a pull-to-refresh list of recommended doctors for the user's current city, under an advert
 * banner and a header of shortcut buttons, with an optional footer button leading to the full
 * famous-doctor list. initData either reattaches existing state or calls loadCachedDoctors, which
 * fills the list from a fresh per-city cache or shows a loading view and calls refreshDoctors.
 * refreshDoctors sends the advert request and the first doctor page request, and their callbacks
 * rebuild the banner and the shared doctorList/doctorAdapter pair. Swiping down reloads from
 * offset 0, swiping up fetches the page at offset 5, and a "location_changed" broadcast resets
 * paging and reloads. In onDestroy, the requestDone and adviceLoaded flags decide whether the
 * first five doctors and the advert array are written back to the cache.
 */
package com.hk515.patient.activity.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.common.SearchActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.search.CaptureActivity;
import com.hk515.patient.activity.visit.doctor.search.FamousDoctorActivity;
import com.hk515.patient.activity.visit.doctor.search.FindDoctorActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.DoctorItem;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdviceFragment extends BaseFragment implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    /**
     * Set once a doctor request returns a data object; onDestroy overwrites the city's doctor
     * cache only when this is true.
     */
    private boolean requestDone;
    /**
     * Set when the advert request returns a data object; gates saving adviceArray in onDestroy.
     */
    private boolean adviceLoaded;
    private View rootView;
    private ListView listView;
    /**
     * Advert JSON, replaced by the cached array or the response; can become null when either has
     * no array.
     */
    private JSONArray adviceArray = new JSONArray();
    private DoctorListAdapter doctorAdapter;
    private SwipyRefreshLayout refreshLayout;
    private View headerView;
    private View footerView;
    private TextView subtitleText;
    private LocationReceiver locationReceiver;
    private RelativeLayout emptyLayout;
    private RelativeLayout findDoctorLayout;
    private RelativeLayout hotSearchLayout;
    /**
     * Backing list handed to doctorAdapter; refilling it in place and calling notifyDataSetChanged
     * keeps the current adapter valid.
     */
    private ArrayList<DoctorInfo> doctorList = new ArrayList<>();
    private TextView titleText;
    /**
     * True while the pending request is a pull-up page; callbacks use it to append rather than
     * replace, and to choose the failure fallback.
     */
    private boolean isLoadingMore;
    /**
     * Cache entry read in loadCachedDoctors, reused by the doctor request's failure callbacks as
     * the fallback list.
     */
    private CacheObject docCache;
    private Button viewAllButton;

    /**
     * Advert cache key, shared by all cities, unlike the doctor key below, which is prefixed with
     * the city id.
     */
    private final String adviceCacheKey = "ADVICE_ADV_ARRAY";
    private final String cityDocCacheKey = "SAVE_CITY_DOC";
    private boolean wasVisible;
    private long previousTouchTime;
    private long lastTouchTime;
    /**
     * Boxed flag set true after a successful pull-up page; initData uses it to decide whether to
     * re-add the footer.
     */
    private Boolean hasMore;


    @Override
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.c_, null);
        listView = (ListView) rootView.findViewById(R.id.u7);
        //listview的头部布局
        headerView = View.inflate(activity, R.layout.co, null);
        //listview的底部布局，查看所有知名医生
        footerView = View.inflate(activity, R.layout.c7, null);
        findDoctorLayout = (RelativeLayout) headerView.findViewById(R.id.vn);
        hotSearchLayout = (RelativeLayout) headerView.findViewById(R.id.vu);
        titleText = (TextView) hotSearchLayout.findViewById(R.id.vv);
        subtitleText = (TextView) hotSearchLayout.findViewById(R.id.vw);
        viewAllButton = (Button) footerView.findViewById(R.id.u2);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.ro);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.ik);

        // Pull distance in pixels from screen density, e.g. a density of 2.0 gives 200.
        int yDistance = (int) this.getResources().getDisplayMetrics().density * 100;
        refreshLayout.setmRefreshYDis(yDistance);
        refreshLayout.setEnabled(true);
        // BOTH allows pull-down refresh and pull-up paging; the callbacks later narrow this to TOP
        // when no more pages are expected.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setupDefaults();
        refreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the host activity here and unregistered in onDestroy, so the receiver
        // lives as long as this fragment instance, not its view.
        locationReceiver = new LocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_changed");
        activity.registerReceiver(locationReceiver, intentFilter);
        // Page index 1 is compared with MainActivity.getCurrentTab to tell whether this tab is
        // showing.
        setPageIndex(1);
    }

    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing hasMore stops initData from re-adding the footer; the footer is also
            // removed right away because the new city's list starts from its first page.
            hasMore = false;
            isLoadingMore = false;
            listView.removeFooterView(footerView);
            StatusViewUtils.showLoadingView(rootView);
            refreshDoctors();//执行刷新动作
            // Re-enables pull-up paging in case an earlier empty or exhausted result had limited
            // the layout to TOP.
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);//刷新view初始化
        }
    }

    @Override
    public void initData() {
        subtitleText.setVisibility(View.VISIBLE);
        titleText.setText("名医堂");
        subtitleText.setText("热搜知名医生");
        viewAllButton.setText("查看所有知名医生");
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Routes the four header shortcuts to onClick below; the footer button is wired separately
        // because it lives in footerView.
        AppUtil.setOnClickListenersByIds(this, headerView, new int[]{R.id.vj, R.id.vl,
                R.id.vn, R.id.vu});
        viewAllButton.setOnClickListener(this);

        isFirstLoad = true;
        isLoadingMore = false;
        // The view is rebuilt on each initData, so the banner is restored from whatever
        // adviceArray currently holds, even before any request.
        restoreAdviceHeader();
        // A null adapter means no data has been loaded for this fragment yet; otherwise the view
        // was recreated and the existing list and paging state are reattached without a request.
        if (doctorAdapter == null) {
            //请求数据
            hasMore = false;
            loadCachedDoctors();

        } else {
            listView.setAdapter(doctorAdapter);
            if (hasMore) {
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                // Removing before adding keeps the footer from being attached twice.
                listView.removeFooterView(footerView);
                listView.addFooterView(footerView);
            }

            if (doctorList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                // With no doctors, only pull-down refresh is offered.
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }
        }


        //父容器的触摸监听
        MainActivity.TouchListener touchListener = new MainActivity.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                lastTouchTime = System.currentTimeMillis();
                // Only ever enables refreshing: touches 300 ms apart leave the state as it is,
                // while a gap of 600 ms turns it on.
                if (lastTouchTime - previousTouchTime > 500) {
                    refreshLayout.setEnabled(true);
                }
                previousTouchTime = lastTouchTime;

            }
        };

        ((MainActivity) getActivity()).addTouchListener(touchListener);
    }

    /**
     * 加载网络数据之前首先检查有无缓存，没有缓存就立刻请求网络，或者缓存过期也立刻请求网络，如果有缓存并且
     * 没有到过期时间，就立刻加载缓存中的数据
     */
    private void loadCachedDoctors() {

        // The doctor cache key is the city id followed by cityDocCacheKey, so each city keeps its
        // own entry; appending "" does not change the string.
        String cacheKey = LocationUtil.getLocationCityId(activity);
        String cacheString = new StringBuilder().append(cacheKey)
                .append(cityDocCacheKey).append("").toString();

        // 取出缓存的推荐医生列表
        docCache = CacheManager.getInstance(activity).getCacheObject(
                AppUtil.buildCacheKey("", cacheString, false));
        if (docCache != null) {
            if (!docCache.isOutOfDate()) {//没过期，直接加载该缓存数据列表

                // Adverts are read from cache only when the doctor cache is fresh, so a stale
                // doctor cache also triggers a fresh advert request.
                adviceArray = CacheManager
                        .getInstance(activity)
                        .getJsonArray(AppUtil.buildCacheKey("", adviceCacheKey, false));
                if (adviceArray != null) {
                    // The header is taken out and re-added after the banner is built, so it stays
                    // the last header in the list.
                    listView.removeHeaderView(headerView);
                    loadAdvFromJson(adviceArray, listView, refreshLayout, "咨询");
                    listView.addHeaderView(headerView);
                }

                // The cached object is the list saved by onDestroy, so it holds at most five
                // doctors.
                doctorList = (ArrayList<DoctorInfo>) docCache.getObject();
                if (doctorList != null && doctorList.size() > 0) {
                    doctorAdapter = new DoctorListAdapter(doctorList);
                    listView.setAdapter(doctorAdapter);
                } else {
                    StatusViewUtils.showLoadingView(rootView);//缓存列表为空,需刷新
                    refreshDoctors();
                }
            } else {
                StatusViewUtils.showLoadingView(rootView);//过期,需刷新
                refreshDoctors();
            }
        } else if (PreferenceUtils.getBoolean(activity, adviceFlagKey, false)) {
            StatusViewUtils.showLoadingView(rootView);
            refreshDoctors();//没有缓存,刷新加载
        } else {
            StatusViewUtils.showLoadingView(rootView);//第一次进入,需要刷新
            PreferenceUtils.putBoolean(activity, adviceFlagKey, true);
            refreshDoctors();
        }

    }

    private void refreshDoctors() {
        // The two requests are independent; the first doctor page is offset 0 with five items, the
        // same page a pull-down reload asks for.
        requestAdvice();
        requestDoctorPage(0, 5);
    }

    //请求咨询广告
    private void requestAdvice() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("blockType", 5);
        param.put("cityId", LocationUtil.getLocationCityId(activity));
        JsonCallback callback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject jsonRootObj, JSONObject jsonObjectData, String msg) {
                adviceArray = jsonObjectData.optJSONArray("data");
                // Set even when the response has no array; onDestroy then saves adviceArray as it
                // stands.
                adviceLoaded = true;
                if (adviceArray != null) {
                    loadAdvFromJson(adviceArray, listView, refreshLayout, "咨询");
                    // Re-adding the header after loadAdvFromJson keeps it below anything
                    // loadAdvFromJson places in the list.
                    listView.removeHeaderView(headerView);
                    listView.addHeaderView(headerView);

                    // Auto-scroll starts only when this tab is current; the null check covers a
                    // response arriving after the fragment has left its activity, since this runs
                    // as an asynchronous callback.
                    if (getActivity() != null
                            && ((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
                        getAdvViewPager().startAutoScroll();
                    }
                }
            }

            // An advert response without data, or a failed one, leaves the banner with its
            // previous content.
            @Override
            public void onSuccess(JSONObject jsonRootObj, String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        };
        RequestConfig config = new RequestConfig().setParams(param).setTag(tag).setCallback(callback);
        HttpManager.getInstance(activity).queryHomeInfoByCity(config);
    }

    //联网请求新数据
    private void requestDoctorPage(int startIndex, int pageSize) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("cityId", LocationUtil.getLocationCityId(activity));
        param.put("startIndex", startIndex);
        param.put("pageSize", pageSize);
        JsonCallback callback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject jsonRootObj, JSONObject jsonObjectData, String msg) {

                StatusViewUtils.hideStatusView(rootView);
                JSONArray docInfoJSONArray = jsonObjectData
                        .optJSONArray("data");
                // Any data object counts, even an empty array, so onDestroy will then save the
                // (possibly empty) list.
                requestDone = true;

                if (docInfoJSONArray != null && docInfoJSONArray.length() > 0) {

                    // A first-page result replaces the list; the footer is dropped because paging
                    // starts over.
                    if (!isLoadingMore) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.removeFooterView(footerView);
                        // A null list cannot back the old adapter, so the adapter is discarded and
                        // rebuilt below over the new list.
                        if (doctorList == null) {
                            doctorList = new ArrayList<DoctorInfo>();
                            doctorAdapter = null;
                        }
                        // Cleared in place so an existing adapter sees the new contents through
                        // notifyDataSetChanged.
                        doctorList.clear();
                        GetEntity.getDocInfoList(jsonObjectData, doctorList);
                        if (doctorAdapter != null) {
                            doctorAdapter.notifyDataSetChanged();
                        } else {
                            doctorAdapter = new DoctorListAdapter(doctorList);
                            listView.setAdapter(doctorAdapter);
                        }
                    } else {
                        // Pull-up result: up to five more doctors are appended, e.g. 5 shown plus
                        // a full page gives 10, and the footer returns to the end of the list.
                        GetEntity.getDocInfoList(jsonObjectData, doctorList);
                        listView.removeFooterView(footerView);
                        listView.addFooterView(footerView);
                        hasMore = true;
                        if (doctorAdapter != null) {
                            doctorAdapter.notifyDataSetChanged();
                        }
                    }

                } else {

                    // An empty pull-up page only shows a toast and keeps the current list.
                    if (isLoadingMore) {
                        hasMore = false;
                        ToastUtils.show("没有更多数据了");

                    } else {
                        // An empty first page shows the empty layout over a fresh adapter on an
                        // empty list.
                        if (doctorList != null) {
                            doctorList.clear();
                        } else {
                            doctorList = new ArrayList<DoctorInfo>();
                        }
                        doctorAdapter = new DoctorListAdapter(doctorList);
                        listView.setAdapter(doctorAdapter);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Either empty case leaves only pull-down refresh available.
                    refreshLayout
                            .setDirection(SwipyRefreshLayoutDirection.TOP);

                }

                // Stops the spinner whichever branch ran above.
                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onSuccess(JSONObject jsonRootObj, String msg) {
                StatusViewUtils.hideStatusView(rootView);
                refreshLayout.setRefreshing(false);
                // When the response has no data object or the request fails on a first load, the
                // list falls back to the cached doctors read in loadCachedDoctors, if a cache
                // object was found.
                if (docCache != null && !isLoadingMore) {
                    doctorList = (ArrayList<DoctorInfo>) docCache.getObject();
                    doctorAdapter = new DoctorListAdapter(doctorList);
                    listView.setAdapter(doctorAdapter);
                } else {
                    // During a pull-up, or with no cache entry, the list keeps its current
                    // contents under a new adapter.
                    showCachedDoctors();
                }
            }

            @Override
            public void onError(String msg) {
                StatusViewUtils.hideStatusView(rootView);
                refreshLayout.setRefreshing(false);
                // Same fallback as onSuccess: the cached list on a first-page request, otherwise
                // the current list.
                if (docCache != null && !isLoadingMore) {
                    doctorList = (ArrayList<DoctorInfo>) docCache.getObject();
                    doctorAdapter = new DoctorListAdapter(doctorList);
                    listView.setAdapter(doctorAdapter);
                } else {
                    showCachedDoctors();
                }
            }
        };
        RequestConfig config = new RequestConfig();
        // The built-in loading display is turned off because this fragment shows its own loading
        // view through StatusViewUtils.
        config.setParams(param).setCallback(callback).setShowLoading(false).setView(rootView)
                .setTag(tag).setActivity(getActivity()).setNeedLogin(false);
        HttpManager.getInstance(getActivity()).queryRecommendDoctorsList(config, isLoadingMore);

    }

    private void showCachedDoctors() {
        // Builds a new adapter over doctorList as it stands and limits refresh to pull-down; it
        // shows the empty layout when the list is empty but never hides it.
        doctorAdapter = new DoctorListAdapter(doctorList);
        listView.setAdapter(doctorAdapter);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        if (doctorList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void restoreAdviceHeader() {
        // Same remove, load, re-add order as in the request callbacks, so the shortcut header
        // stays last among the headers.
        listView.removeHeaderView(headerView);
        loadAdvFromJson(adviceArray, listView, refreshLayout, "咨询");
        listView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        // The header shortcuts and the footer button share this handler; the vu header area and
        // the u2 footer button both open the famous-doctor list.
        switch (v.getId()) {
            case R.id.vj:
                ActivityNavigator.startActivity(activity, CaptureActivity.class);
                break;

            case R.id.vl:
                // SEARCH_TYPE and DOC_TYPE are read by SearchActivity to configure the search.
                bundle = new Bundle();
                bundle.putInt("SEARCH_TYPE", 2);
                bundle.putInt("DOC_TYPE", 1);
                ActivityNavigator.startActivityWithBundle(activity, SearchActivity.class, bundle);
                break;
            case R.id.vn:
                ActivityNavigator.startActivity(activity, FindDoctorActivity.class);
                break;
            case R.id.vu:
                openFamousDoctors();
                break;
            case R.id.u2:
                openFamousDoctors();
                break;
            default:
                break;
        }

    }

    private void openFamousDoctors() {
        ActivityNavigator.startActivity(activity, FamousDoctorActivity.class);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // Pull-down reloads both adverts and the first page, and brings pull-up paging
                // back.
                isLoadingMore = false;
                requestAdvice();
                requestDoctorPage(0, 5);
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                break;
            case BOTTOM:
                // Pull-up always asks for offset 5 with five items, then limits the layout to TOP,
                // so one extra page can be loaded per refresh cycle.
                isLoadingMore = true;
                requestDoctorPage(5, 5);
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the current tab reports being shown, so other tabs that resume along with the
        // activity stay silent.
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
            onPageShow();
        }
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
        // The page code is set before onPageShow; wasVisible makes sure onPageHide only follows a
        // matching show.
        if (isVisibleToUser) {
            setPageCode("ZX1000");
            wasVisible = true;
            onPageShow();
        } else if (wasVisible) {
            onPageHide();
            wasVisible = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        activity.unregisterReceiver(locationReceiver);
        List<DoctorInfo> tempList = new ArrayList<>();
        // At most the first five doctors are cached, e.g. 8 loaded gives 5 saved, and 3 loaded
        // gives all 3.
        if (doctorList != null && doctorList.size() >= 5) {
            tempList.addAll(doctorList.subList(0, 5));
        } else if (doctorList != null) {
            tempList.addAll(doctorList);
        }

        // Without a doctor response in this session the old cache entry is kept, so a fallback
        // list is never written back over it.
        if (requestDone) {
            String cacheKey = LocationUtil.getLocationCityId(activity);
            String cacheString = new StringBuilder().append(cacheKey)
                    .append(cityDocCacheKey).append("").toString();
            CacheManager.getInstance(activity).save(
                    AppUtil.buildCacheKey("", cacheString, false), tempList);
        }
        if (adviceLoaded) {
            CacheManager.getInstance(activity).save(
                    AppUtil.buildCacheKey("", adviceCacheKey, false),
                    adviceArray);
        }
    }

    /**
     * Binds one DoctorInfo to a DoctorItem row; tapping the row opens that doctor's home page.
     */
    class DoctorHolder extends ViewHolder<DoctorInfo> implements View.OnClickListener {

        private DoctorItem doctorItem;
        private DoctorInfo doctorInfo;
        private int position;

        @Override
        public void bindView() {
            doctorInfo = getData();
            doctorItem.setData(doctorInfo);
            // Re-read on every bind because the list recycles holders for other rows.
            position = getPosition();
            doctorItem.setOnClickListener(this);
        }

        @Override
        public View createView() {
            doctorItem = new DoctorItem(activity, 0);
            return doctorItem;
        }

        @Override
        public void onClick(View v) {
            LogUtils.e("position:" + getPosition());
            Bundle bundle = new Bundle();
            // DoctorId and Doctor_Type are the bundle keys read by DoctorHomePageActivity.
            bundle.putString("DoctorId", doctorInfo.getDoctorId());
            bundle.putInt("Doctor_Type", doctorInfo.getDoctorType());
            ActivityNavigator.startActivityWithBundle(activity, DoctorHomePageActivity.class, bundle);
        }
    }

    /**
     * Adapter over the shared doctor list; it creates a new DoctorHolder for each row view it
     * builds.
     */
    private class DoctorListAdapter extends ListBaseAdapter {

        public DoctorListAdapter(List mData) {
            super(mData);
        }

        @Override
        public ViewHolder getHolder() {
            return new DoctorHolder();
        }

    }
}
