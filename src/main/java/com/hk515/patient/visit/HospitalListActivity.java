/*
 * Shows a paged list of hospitals for the current city, with a district filter and a sort filter
 * above the list, and opens SecondarySelectionActivity when a hospital is tapped. resetDataReady
 * wires the two option bars, starts the first page request, and fills the district bar either from
 * cache or from an area-list request. Every hospital request goes through loadHospitals, whose
 * callback rebuilds or extends the shared hospitalList, sets which swipe directions are allowed,
 * and then calls updateFooterView. The loadingMore flag, set before each request, tells that
 * callback whether to replace the list or append to it. District and sort choices are kept in
 * fields so refreshes and later pages reuse them, and the district options are written back to
 * cache in onDestroy.
 */
package com.hk515.patient.visit;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.hk515.patient.R;
import com.hk515.patient.advice.SearchActivity;
import com.hk515.patient.advice.SecondarySelectionActivity;
import com.hk515.patient.base.BaseHospitalListAdapter;
import com.hk515.patient.base.SortBaseActivity;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.statistics.EventTracker;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.CacheManager;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.TopOptionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院列表
 *
 */
public class HospitalListActivity extends SortBaseActivity implements SwipyRefreshLayout.OnRefreshListener, TitleBar.ImageClickListener {
    /**
     * Intent extra key read as a boolean; true makes requests ask for hot hospitals (isHot 1),
     * while false or an absent key gives -1.
     */
    public static String hotHospitalExtraKey = "IS_HOT_HOSPITAL";
    private BaseHospitalListAdapter adapter;
    private ArrayList<HospitalInfo> hospitalList = new ArrayList<>();
    private View footerView;  //列表无数据时添加的底部View
    /**
     * True only for a pull-up page request; onSuccess appends the page when it is set and replaces
     * the list otherwise.
     */
    private boolean loadingMore = false;

    /**
     * District filter sent with every hospital request; 0 is the start value and also the id of
     * the whole-city option.
     */
    private int districtId = 0;
    private int cityId;
    /**
     * Cached district options for this city; kept so the area request's failure paths can fall
     * back to them even when they are out of date.
     */
    private CacheObject cacheObject;
    /**
     * 1 for hot hospitals, -1 otherwise; loadHospitals also uses it to pick hospitalType.
     */
    private int hotFlag;
    /**
     * Sort mode parsed from the second bar's option id, either 0 or 1.
     */
    private int orderBy;
    private Boolean requestSucceeded = false;
    private String listCacheKeyName = "HospitalListKey";
    private String sortCacheKeySuffix = "firstSortListKey";
    private TopOptionBar.ItemSelectListener areaOptionListener;
    /**
     * Set only when the area request succeeds; onDestroy writes the options to cache only then, so
     * options that came from cache are not saved again.
     */
    private boolean areaLoaded;

    @Override
    protected void resetDataReady() {
        setPageCode("YYLB1000");
        showThirdBar = false;
        isRequestSuccess = false;
        titleBar.setTextTitle("所有医院");
        titleBar.showRightIcon();
        titleBar.setImageClickListener(this);
        // A zero-height, non-selectable header; it shifts list positions by one, which the item
        // click handler undoes with position - 1.
        View headerView = new View(this);
        footerView = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 0);
        headerView.setLayoutParams(params);
        listView.addHeaderView(headerView, null, false);
        filterItems = new ArrayList<>();
        filterItems.add(new OptionItem("0", "智能排序"));
        filterItems.add(new OptionItem("1", "医院等级"));
        // Choosing a sort stores its id as orderBy and reloads from the first page, keeping the
        // current district.
        secondOptionBar.setOptionItems(filterItems, bottomView, new TopOptionBar.ItemSelectListener() {
            @Override
            public void onItemSelected(String id) {
                EventTracker.getInstance().onEvent("JZ110022");
                orderBy = Integer.parseInt(id);
                DialogUtils.showLoading(HospitalListActivity.this);
                reloadHospitals();
            }
        });
        // Both touch listeners only log a tracking event on press and return false, so the bar
        // still handles the touch itself.
        firstOptionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EventTracker.getInstance().onEvent("JZ110011");
                }
                return false;
            }
        });
        secondOptionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EventTracker.getInstance().onEvent("JZ110021");
                }
                return false;
            }
        });
        // The city id is parsed to an int here for the cache key, while loadHospitals reads it
        // again from CityUtils as its string form.
        cityId = Integer.parseInt(CityUtils.getCityId(this));
        Bundle bundle = getIntent().getExtras();
        // Without extras no hospital request is made and no refresh listener is set.
        if (bundle != null) {
            if (bundle.getBoolean(hotHospitalExtraKey)) {
                hotFlag = 1;
            } else {
                hotFlag = -1;
            }
            orderBy = 0;
            DialogUtils.showLoading(this);
            // First page: start index 0, page size 20, with the loading dialog shown.
            loadHospitals(0, 20, districtId, true, hotFlag, orderBy);
            // District options come from the cache entry when it is present and not out of date; a
            // missing or stale entry triggers the area request, which can still fall back to the
            // stale entry if it fails.
            if (sortItems == null) {
                cacheObject = CacheManager.get(DensityUtils.getAppContext()).getCacheObject(CacheKeyUtils.buildKey("", cityId + sortCacheKeySuffix, false));
                if (cacheObject != null) {
                    if (!cacheObject.isOutOfDate()) {
                        firstOptionBar.setVisibility(View.VISIBLE);
                        sortItems = (ArrayList) cacheObject.getObject();
                        firstOptionBar.setOptionItems(sortItems, bottomView, new TopOptionBar.ItemSelectListener() {
                            @Override
                            public void onItemSelected(String id) {
                                districtId = Integer.parseInt(id);
                                reloadHospitals();
                            }
                        });
                    } else {
                        loadAreaOptions(cityId);
                    }
                } else {
                    loadAreaOptions(cityId);
                }
            }
            refreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * Runs after every successful hospital response. With data, it drops the empty-list footer and
     * enables item clicks. With no data, it removes and then re-adds the footer so at most one
     * copy is attached, and it disables clicks.
     */
    private void updateFooterView() {
        if (hospitalList != null && hospitalList.size() > 0) {
            listView.removeFooterView(footerView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // Position counts the header, so the first hospital sits at position 1 and
                    // maps to index 0.
                    bundle.putString("HOS_ID", hospitalList.get(position - 1).getHospitalId());
                    bundle.putInt("TYPE_KEY", 1);
                    bundle.putString("HOS_NAME", hospitalList.get(position - 1).getHospitalName());
                    IntentUtils.startActivity((Activity) HospitalListActivity.this, SecondarySelectionActivity.class, bundle);
                }
            });
        } else {
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView, null, false);
            listView.setOnItemClickListener(null);
        }
    }

    /**
     * 加载医院数据
     *
     * @param startIndex      起始下角标
     * @param pageSize        每页最大数量
     * @param districtId      行政地区ID
     * @param isDialogVisible 是否显示Dialog
     */
    private void loadHospitals(final int startIndex, int pageSize, int districtId, boolean isDialogVisible, int hotFlag, int orderBy) {
        // The city id is read from CityUtils again rather than from the field. hospitalType
        // defaults to 2 and is overwritten with 0 when hotFlag is 1.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cityId", CityUtils.getCityId(HospitalListActivity.this));
        params.put("districtId", districtId);
        params.put("hospitalService", 0);
        params.put("isHot", hotFlag);
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        params.put("orderBy", orderBy);
        params.put("hospitalType", 2);
        if (hotFlag == 1) {
            params.put("hospitalType", 0);
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject headersObject, JSONObject rootObject, String errorMsg) {
                requestSucceeded = true;
                JSONArray hosNearbyJsonArray = rootObject.optJSONArray("data");
                // A page shorter than 20 cannot be followed by another, so only pull-down stays
                // enabled. A full page of 20 enables both directions, and the next pull-up then
                // asks from startIndex 20.
                if (hosNearbyJsonArray != null && hosNearbyJsonArray.length() > 0) {
                    if (!loadingMore) {
                        hospitalList.clear();
                        // GetEntity parses the root object into hospitalList, and a new adapter is
                        // set each time a first page arrives.
                        GetEntity.getHotHospitalList(rootObject, hospitalList);
                        adapter = new BaseHospitalListAdapter(hospitalList, HospitalListActivity.this);
                        listView.setAdapter(adapter);
                        if (hospitalList.size() < 20) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        }
                    } else {
                        GetEntity.getHotHospitalList(rootObject, hospitalList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty page during load-more only shows a "no more data" toast and keeps
                    // the list. An empty first page clears the list and shows the no-data view. In
                    // both cases pull-up is switched off.
                    if (loadingMore) {
                        ToastUtils.show("没有更多数据了");
                    } else {
                        if (hospitalList != null) {
                            hospitalList.clear();
                        }
                        DialogUtils.showNoData(HospitalListActivity.this);
                    }
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }
                // The footer and click state must follow every list change, and the refresh
                // spinner is stopped last.
                updateFooterView();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(JSONObject headersObject, String errorMsg) {
                // A failure leaves the list and footer untouched and only stops the refresh
                // spinner.
                requestSucceeded = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String message) {
                requestSucceeded = false;
                refreshLayout.setRefreshing(false);
            }
        };
        RequestBuilder builder = new RequestBuilder();
        builder.setContext(this)
                .setLoadingView(findViewById(R.id.a2c))
                .setCallback(callback)
                .setParams(params);
        // isDialogVisible is passed on to RequestManager; swipe refreshes pass false because the
        // swipe spinner already shows progress.
        RequestManager.getInstance(this).getHospitalList(builder, isDialogVisible);

    }

    /**
     * 加载区域数据
     *
     * @param cityId 城市ID
     */
    private void loadAreaOptions(int cityId) {
        // Areas are requested with the city id as parentId.
        final Map<String, Object> params = new HashMap<>();
        params.put("parentId", cityId);
        // A single listener is shared by the success path and both fallback paths, so picking a
        // district behaves the same whatever the source of the options.
        areaOptionListener = new TopOptionBar.ItemSelectListener() {
            @Override
            public void onItemSelected(String id) {
                EventTracker.getInstance().onEvent("JZ110012");
                districtId = Integer.parseInt(id);
                reloadHospitals();
            }
        };
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject headersObject, JSONObject rootObject, String errorMsg) {
                JSONArray simpleAreaBeanList = rootObject.optJSONArray("data");
                areaLoaded = true;
                // The options start with a whole-city entry with id 0, followed by one entry per
                // returned area. A null data array leaves the bar hidden and sortItems unchanged.
                if (simpleAreaBeanList != null) {
                    firstOptionBar.setVisibility(View.VISIBLE);
                    sortItems = new ArrayList<>();
                    sortItems.add(new OptionItem("0", "全城"));
                    for (int i = 0; i < simpleAreaBeanList.length(); i++) {
                        JSONObject areaObject = simpleAreaBeanList.optJSONObject(i);
                        sortItems.add(new OptionItem(areaObject.optString("areaId"), areaObject.optString("areaName")));
                    }
                    firstOptionBar.setOptionItems(sortItems, bottomView, areaOptionListener);
                }
            }

            @Override
            public void onFailure(JSONObject l, String errorMsg) {
                // On failure, cached options are used even if they are out of date; with no cache
                // entry, the bar stays as it was.
                if (cacheObject != null) {
                    firstOptionBar.setVisibility(View.VISIBLE);
                    sortItems = (ArrayList) cacheObject.getObject();
                    firstOptionBar.setOptionItems(sortItems, bottomView, areaOptionListener);
                }
            }

            @Override
            public void onError(String message) {
                if (cacheObject != null) {
                    firstOptionBar.setVisibility(View.VISIBLE);
                    sortItems = (ArrayList) cacheObject.getObject();
                    firstOptionBar.setOptionItems(sortItems, bottomView, areaOptionListener);
                }
            }
        };
        RequestBuilder builder = new RequestBuilder();
        builder.setContext(this)
                .setParams(params)
                .setCallback(callback);
        RequestManager.getInstance(this).getAreaList(builder);
    }

    /**
     * 筛选之后重新加载数据
     */
    private void reloadHospitals() {
        // cancelRequest from the base class runs before the new first-page request. The list is
        // then treated as a fresh load, with both swipe directions allowed until the response
        // narrows them.
        DialogUtils.showLoading(this);
        cancelRequest();
        loadHospitals(0, 20, districtId, true, hotFlag, orderBy);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        loadingMore = false;
    }

    @Override
    public void onBackClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved only when the list holds more than the whole-city entry and came from a successful
        // area request. The key combines the city id with the suffix, so each city gets its own
        // entry.
        if (sortItems != null && sortItems.size() > 1 && areaLoaded) {
            CacheManager.get(this).put(CacheKeyUtils.buildKey("", cityId + sortCacheKeySuffix, false), sortItems);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pull-down reloads the first 20 items. Pull-up asks for the next 20, starting at the
        // current list size, for example 40 after two full pages. Neither shows the loading
        // dialog.
        switch (direction) {
            case TOP:
                loadingMore = false;
                loadHospitals(0, 20, districtId, false, hotFlag, orderBy);
                break;
            case BOTTOM:
                loadingMore = true;
                loadHospitals(hospitalList.size(), 20, districtId, false, hotFlag, orderBy);
                break;
        }
    }

    @Override
    public void onSearchClick() {
        // Search opens SearchActivity with SEARCH_TYPE set to 1.
        EventTracker.getInstance().onEvent("JZ110031");
        Bundle bundle = new Bundle();
        bundle.putInt("SEARCH_TYPE", 1);
        IntentUtils.startActivity((Activity) this, SearchActivity.class, bundle);
    }
}
