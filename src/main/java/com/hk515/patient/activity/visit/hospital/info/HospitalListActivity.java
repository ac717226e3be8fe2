/*
 * Shows a paged list of hospitals for the device's location city, filtered by district through the
 * first option bar and sorted through the second, optionally limited to hot hospitals. onLoadReset
 * builds both bars and requests the first page of 20. It loads district options from an unexpired
 * cache entry or, failing that, from the network. District or sort changes go through reload, and
 * pulls go through onRefresh; both call loadHospitals, whose callback replaces hospitalList or
 * appends to it depending on isLoadingMore, then rebinds item clicks. District options fetched
 * from the network are written back to the cache in onDestroy, keyed by city id.
 */
package com.hk515.patient.activity.visit.hospital.info;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.SortBaseActivity;
import com.hk515.patient.activity.base.adapter.BaseHospitalListAdapter;
import com.hk515.patient.activity.visit.common.SearchActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.view.uiView.TopOptionBar.OptionIdListener;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.OptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院列表页面
 */
public class HospitalListActivity extends SortBaseActivity implements SwipyRefreshLayout.OnRefreshListener, TitleBar.OnImageClickListener {

    /**
     * Name of the boolean intent extra; true sets hotFlag to 1, false or missing sets it to -1.
     */
    public static String KEY_IS_HOT_HOSPITAL = "IS_HOT_HOSPITAL";

    /**
     * Shared with the adapter; append mode adds to this same list, so notifyDataSetChanged is
     * enough to show the new rows.
     */
    private ArrayList<HospitalInfo> hospitalList = new ArrayList<>();
    /**
     * Empty placeholder footer that is present only while the list has no rows.
     */
    private View footerView;
    private BaseHospitalListAdapter hospitalAdapter;
    /**
     * True while a bottom pull is in flight; the success callback reads it to append rather than
     * replace, and it is also handed to queryHospitals.
     */
    private boolean isLoadingMore = false;
    /**
     * 0 selects the whole city, matching the id of the first district option.
     */
    private int districtId = 0;
    private Boolean requestSuccess = false;
    private String hospitalListCacheKey = "HospitalListKey";
    /**
     * Appended to the city id to form the district cache key, so each city keeps its own entry,
     * e.g. city 5 gives "5firstSortListKey".
     */
    private String districtListCacheKey = "firstSortListKey";
    private OptionIdListener areaOptionListener;
    private CacheObject cacheObject;
    /**
     * Set only when the network district request returns data, so onDestroy writes back only lists
     * fetched from the network, not ones read from the cache.
     */
    private boolean areaLoaded;
    private int hotFlag;
    private int sortOrder; // 0表示智能排序，1表示医院等级
    private int cityId;

    @Override
    protected void onLoadReset() {

        setPageCode("YYLB1000");
        showFilterBar = false;
        isRequestSuccess = false;

        titleBar.setTextTitle("所有医院");
        titleBar.showRightFirstIcon();
        titleBar.setImageClickListener(this);

        // Zero-height, non-selectable header that shifts every adapter position by one; the item
        // click handler relies on this and subtracts 1.
        View headerView = new View(this);
        footerView = new View(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0));
        listView.addHeaderView(headerView, null, false);

        // Option ids are parsed straight into sortOrder, so they must stay numeric: "0" and "1"
        // become 0 and 1.
        secondOptions = new ArrayList<>();
        secondOptions.add(new OptionItem("0", "智能排序"));
        secondOptions.add(new OptionItem("1", "医院等级"));
        secondBar.setOptions(secondOptions, emptyView, new OptionIdListener() {
            @Override
            public void onOptionIdChanged(String id) {
                DataReportManager.getInstance().reportAction("JZ110022");
                sortOrder = Integer.parseInt(id);
                StatusViewUtils.showLoadingView(HospitalListActivity.this);
                reload();
            }
        });

        // Returning false only records the touch; the bar still receives the event and handles it.
        firstBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DataReportManager.getInstance().reportAction("JZ110011");
                }
                return false;
            }
        });

        secondBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DataReportManager.getInstance().reportAction("JZ110021");

                }
                return false;
            }
        });

        // Parsed once and used for the district request and cache key; a non-numeric city id
        // throws NumberFormatException here.
        cityId = Integer.parseInt(LocationUtil.getLocationCityId(this));

        // 根据不同的标识，判断是否热门医院
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, no request starts and the refresh listener is never attached.
        if (bundle != null) {
            boolean isHotHospital = bundle.getBoolean(KEY_IS_HOT_HOSPITAL);
            hotFlag = isHotHospital ? 1 : -1;
            sortOrder = 0;

            StatusViewUtils.showLoadingView(this);
            loadHospitals(0, 20, districtId, true, hotFlag, sortOrder);

            // 第一次加载区县列表
            if (firstOptions == null) {
                // The cache is used only while not out of date; a stale or missing entry falls
                // back to loadDistricts, which can still reuse the stale entry if the request
                // fails.
                cacheObject = CacheManager.getInstance(UiUtil.getContext()).get(AppUtil.buildCacheKey("", cityId + districtListCacheKey, false));
                if (cacheObject != null) {
                    if (!cacheObject.isOutOfDate()) {
                        firstBar.setVisibility(View.VISIBLE);
                        firstOptions = (ArrayList<OptionItem>) cacheObject.getObject();
                        // The chosen district id replaces districtId and triggers a first-page
                        // reload.
                        firstBar.setOptions(firstOptions, emptyView, new OptionIdListener() {
                            @Override
                            public void onOptionIdChanged(String optionId) {
                                districtId = Integer.parseInt(optionId);
                                reload();
                            }
                        });
                    } else {
                        loadDistricts(cityId);
                    }
                } else {
                    loadDistricts(cityId);
                }
            }
            // 设置列表的下拉刷新与上拉加载的监听
            refreshLayout.setOnRefreshListener(this);
        }

    }

    /**
     * listView Item的点击事件
     */
    private void bindItemClick() {
        // Called after every data response. A non-empty list drops the footer and enables clicks.
        // An empty list re-adds the footer and removes the click handler; removing first keeps the
        // footer from being added twice.
        if (hospitalList != null && hospitalList.size() > 0) {
            listView.removeFooterView(footerView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position - 1 undoes the header offset: tapping the first hospital gives
                    // position 1, which reads index 0.
                    if (hospitalList.get(position - 1) != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("HOS_ID", hospitalList.get(position - 1).getHospitalId());
                        // Hot mode opens the hospital home page directly. Otherwise a hospital
                        // with virtual branches opens the multi-hospital page with its name and
                        // city; any other hospital opens the secondary selection page with
                        // TYPE_KEY 1.
                        if (1 == hotFlag) {
                            ActivityNavigator.startActivity(HospitalListActivity.this, HospitalHomeActivity.class, bundle);
                        } else {
                            // 多虚院
                            if (hospitalList.get(position - 1).isHasVirtualBranchHospital()) {
                                bundle.putString("HOS_ID", hospitalList.get(position - 1).getHospitalId());
                                bundle.putString("title", hospitalList.get(position - 1).getHospitalName());
                                bundle.putInt("CITY_ID", hospitalList.get(position - 1).getCityId());
                                ActivityNavigator.startActivity(HospitalListActivity.this, MultiHospitalActivity.class, bundle);
                            } else {
                                bundle.putInt("TYPE_KEY", 1);

                                bundle.putString("HOS_NAME", hospitalList.get(position - 1).getHospitalName());
                                bundle.putInt("CITY_ID", hospitalList.get(position - 1).getCityId());
                                ActivityNavigator.startActivity(HospitalListActivity.this, SecondarySelectionActivity.class, bundle);
                            }
                        }
                    }
                }
            });
        } else {
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView, null, false);
            listView.setOnItemClickListener(null);
        }
    }

    /**
     * 加载医院
     *
     * @param startIndex
     * @param pageSize
     * @param districtId
     * @param cacheEnabled
     * @param isHot        是否为热门医院 -1：不是  1：是
     * @param orderBy      获取医院排序的方式 0智能排序,1医院等级
     */
    private void loadHospitals(final int startIndex, final int pageSize, final int districtId, boolean cacheEnabled, int isHot, int orderBy) {
        // cityId is read again from the location util here, not from the cached field.
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", LocationUtil.getLocationCityId(this));
        params.put("districtId", districtId);
        params.put("hospitalService", 0);
        params.put("isHot", isHot);
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        params.put("orderBy", orderBy);
        // hospitalType defaults to 2 and becomes 0 only for the hot list.
        params.put("hospitalType", 2);
        if (isHot == 1) {
            params.put("hospitalType", 0);
        }

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String errorMessage) {
                requestSuccess = true;
                JSONArray hospitalArray = data.optJSONArray("data");
                if (hospitalArray != null && hospitalArray.length() > 0) {
                    // 上报医院页数
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    params.put("CITY_ID", LocationUtil.getLocationCityId(UiUtil.getContext()));
                    params.put("AREA_ID", districtId);
                    // The page number is derived from the offset: startIndex 40 with pageSize 20
                    // reports page 2.
                    params.put("PAGE_INDEX", startIndex / pageSize);
                    params.put("PAGE_SIZE", hospitalArray.length());
                    DataReportManager.getInstance().reportActionWithParams("JZ110041", params);

                    // Replace mode clears the list and builds a fresh adapter. Fewer rows than
                    // pageSize means no further page exists, so only the top pull stays enabled:
                    // 13 rows with page size 20 gives TOP.
                    if (!isLoadingMore) {
                        hospitalList.clear();
                        GetEntity.getHotHospitalList(data, hospitalList);
                        hospitalAdapter = new BaseHospitalListAdapter(hospitalList, HospitalListActivity.this, true);
                        listView.setAdapter(hospitalAdapter);
                        if (hospitalList.size() < pageSize) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        }

                    } else {
                        // Append mode counts only the rows this page added to decide whether the
                        // bottom pull should be disabled; the adapter is created if none exists
                        // yet.
                        int oldCount = hospitalList.size();
                        GetEntity.getHotHospitalList(data, hospitalList);
                        int addedCount = hospitalList.size() - oldCount;

                        if (addedCount < pageSize) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }

                        if (hospitalAdapter == null) {
                            hospitalAdapter = new BaseHospitalListAdapter(hospitalList, HospitalListActivity.this, true);
                            listView.setAdapter(hospitalAdapter);
                        } else {
                            hospitalAdapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    if (isLoadingMore) {
                        ToastUtils.show("没有更多数据了");
                    } else {
                        if (hospitalList != null) {
                            hospitalList.clear();
                        }
                        StatusViewUtils.showEmptyView(HospitalListActivity.this);
                    }
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }

                // Runs after both branches, so the footer and click state always match the list
                // before the spinner stops.
                bindItemClick();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject response, String errorMessage) {
                requestSuccess = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                requestSuccess = false;
                refreshLayout.setRefreshing(false);
            }
        };
        RequestConfig requestConfig = new RequestConfig().setActivity(this).setView(findViewById(R.id.a2c)).setCallback(callback).setParams(params);
        HttpManager.getInstance(this).queryHospitals(requestConfig, isLoadingMore);
    }

    /**
     * 加载区县列表
     *
     * @param parentId
     */
    private void loadDistricts(int parentId) {
        // parentId is the city id, so the returned areas are that city's districts.
        Map<String, Object> params = new HashMap<>();
        params.put("parentId", parentId);

        // Kept in a field so the fallback branches below can attach the same listener.
        areaOptionListener = new OptionIdListener() {
            @Override
            public void onOptionIdChanged(String optionId) {
                DataReportManager.getInstance().reportAction("JZ110012");
                districtId = Integer.parseInt(optionId);
                reload();
            }
        };

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String errorMessage) {
                JSONArray districtArray = data.optJSONArray("data");
                // Set even if the array is missing, so onDestroy may still cache whatever
                // firstOptions holds.
                areaLoaded = true;
                if (districtArray != null) {
                    firstBar.setVisibility(View.VISIBLE);
                    // A whole-city entry with id "0" comes first, then each area's id and name;
                    // ids are later passed to parseInt, so they must be numeric.
                    firstOptions = new ArrayList<>();
                    firstOptions.add(new OptionItem("0", "全城"));

                    for (int i = 0; i < districtArray.length(); i++) {
                        JSONObject districtObject = districtArray.optJSONObject(i);
                        firstOptions.add(new OptionItem(districtObject.optString("areaId"), districtObject.optString("areaName")));
                    }

                    firstBar.setOptions(firstOptions, emptyView, areaOptionListener);
                }
            }

            @Override
            public void onSuccess(JSONObject response, String errorMessage) {
                // Falls back to the cached entry, possibly expired; if there was no cache entry,
                // the bar stays hidden.
                if (cacheObject != null) {
                    firstBar.setVisibility(View.VISIBLE);
                    firstOptions = (ArrayList<OptionItem>) cacheObject.getObject();
                    firstBar.setOptions(firstOptions, emptyView, areaOptionListener);
                }
            }

            @Override
            public void onError(String error) {
                if (cacheObject != null) {
                    firstBar.setVisibility(View.VISIBLE);
                    firstOptions = (ArrayList<OptionItem>) cacheObject.getObject();
                    firstBar.setOptions(firstOptions, emptyView, areaOptionListener);
                }
            }
        };

        RequestConfig requestConfig = new RequestConfig().setActivity(this).setParams(params).setCallback(callback);
        HttpManager.getInstance(this).getChildAreaListByParentId(requestConfig);
    }

    /**
     * 重新加载
     */
    private void reload() {
        // Cancels pending requests so a late reply from the old filter cannot overwrite the new
        // list. It forces replace mode and re-enables both pull directions, since the new filter
        // may have more pages.
        StatusViewUtils.showLoadingView(this);
        cancelRequest();
        isLoadingMore = false;
        loadHospitals(0, 20, districtId, true, hotFlag, sortOrder);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Caches only lists from the network that hold more than the whole-city entry.
        if (firstOptions != null && firstOptions.size() > 1 && areaLoaded) {
            CacheManager.getInstance(this).put(AppUtil.buildCacheKey("", cityId + districtListCacheKey, false), firstOptions);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP reloads from offset 0 and replaces the list. BOTTOM appends from the current row
        // count, e.g. 40 rows loaded requests startIndex 40.
        switch (direction) {
            case TOP:
                isLoadingMore = false;
                loadHospitals(0, 20, districtId, true, hotFlag, sortOrder);
                break;

            case BOTTOM:
                isLoadingMore = true;
                loadHospitals(hospitalList.size(), 20, districtId, true, hotFlag, sortOrder);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightFirstIconClick() {
        DataReportManager.getInstance().reportAction("JZ110031");
        Bundle bundle = new Bundle();
        // SEARCH_TYPE 1 is passed to the search page as the kind of search to run.
        bundle.putInt("SEARCH_TYPE", 1);
        ActivityNavigator.startActivity(HospitalListActivity.this, SearchActivity.class, bundle);
    }

    @Override
    public void onRightSecondIconClick() {

    }

}
