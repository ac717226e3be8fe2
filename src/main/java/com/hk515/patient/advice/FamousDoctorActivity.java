/*
 * Shows a paged list of doctors filtered by a city bar and a department bar. resetDataReady sets
 * up the list and adapter, starts the city and department lookups, and starts the handler polling.
 * The first page of 20 is requested only once both lookup callbacks have filled their bars.
 * Pulling down reloads from offset 0, and pulling up appends from the current list size. Picking a
 * new city or department cancels the pending request and reloads. The loadingMore and noMoreData
 * flags decide whether doctorCallback replaces or appends rows and whether more pages are
 * requested.
 */
package com.hk515.patient.advice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.SortBaseActivity;
import com.hk515.patient.request.RequestBuilder;
import com.hk515.patient.request.RequestManager;
import com.hk515.patient.request.ResponseCallback;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalDepartment;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.DoctorItem;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.TopOptionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专家列表页
 *
 */
public class FamousDoctorActivity extends SortBaseActivity implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    private final int initialStartIndex = 0, initialPageStep = 1;
    /**
     * Both values are sent with every doctor request. cityId starts as the stored city and changes
     * when a city is picked. departmentId stays null until a department is picked, and becomes ""
     * when the all-departments item is picked.
     */
    private String cityId, departmentId;

    private List<City> cityList = new ArrayList<>();
    private List<HospitalDepartment> departmentList = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so clearing or adding here followed by
     * notifyDataSetChanged redraws the rows. Its size is also the start offset of the next page.
     */
    private List<DoctorInfo> doctorList = new ArrayList<>();

    private DoctorListAdapter adapter;

    /**
     * Set when a page returns fewer than 20 doctors, or none while loading more. Cleared on
     * pull-down and on reload.
     */
    private boolean noMoreData = false;
    /**
     * True while appending a page. doctorCallback reads it to decide between appending and
     * replacing, and it is also passed to getFamousDoctorList.
     */
    private boolean loadingMore = false;


    /**
     * Written by the lookup callbacks on the UI side and read by the handler's polling message.
     */
    private boolean cityLoaded = false, departmentLoaded = false;
    /**
     * Set by either lookup's onError or onFail, and cleared only by the reload view's click.
     */
    private boolean lookupFailed = false;

    /**
     * Created during field initialisation, so it posts to the thread that builds the activity.
     * Only message 0 has a case.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The first doctor page is requested only after both the city and department
                    // bars are filled. Until then, this message re-checks once per second while
                    // the lookups are pending or the network is down, and offers a reload view
                    // after a lookup fails, which restarts both lookups and the polling.
                    if (cityLoaded && departmentLoaded) {
                        loadDoctors(initialStartIndex, 20);
                    } else {
                        // While the network is down, polling continues even after a failure. For
                        // example, if lookupFailed is true and the network is up, the reload view
                        // is shown and polling stops until the click.
                        if (!CacheKeyUtils.isNetworkAvailable(getApplicationContext()) || !lookupFailed) {
                            sendEmptyMessageDelayed(0, 1000);
                        } else {
                            DialogUtils.hideLoading(FamousDoctorActivity.this);
                            DialogUtils.showReloadView(FamousDoctorActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lookupFailed = false;
                                    loadCities();
                                    loadDepartments();
                                    sendEmptyMessageDelayed(0, 1000);
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void resetDataReady() {
        setPageCode("MYT1000");
        showThirdBar = false;

        refreshLayout.setOnRefreshListener(this);

        listView.setOnItemClickListener(this);
        // resetDataReady can run more than once, so the zero-height placeholder header is added
        // only if none exists yet. Without this check, headers would stack up.
        if (listView.getHeaderViewsCount() ==0) {
            View placeHolder = new View(this);
            placeHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            listView.addHeaderView(placeHolder);
        }
        adapter = new DoctorListAdapter(doctorList);
        listView.setAdapter(adapter);

        // cityId is read before the lookups start, so the first doctor request uses the stored
        // city even before the city bar exists.
        cityId = CityUtils.getCityId(this);
        // The loading dialog stays up until a doctor response arrives or the handler shows the
        // reload view.
        DialogUtils.showLoading(this);
        loadCities();
        loadDepartments();
        handler.sendEmptyMessage(0);

        titleBar.setTextTitle("名医堂");
        titleBar.showRightIcon();
        titleBar.setImageClickListener(new TitleBar.ImageClickListener() {
            @Override
            public void onImageClick() {
                Bundle bundle = new Bundle();
                bundle.putInt("DOC_TYPE", 1);
                bundle.putInt("SEARCH_TYPE", 2);
                IntentUtils.startActivity((Activity) FamousDoctorActivity.this, SearchActivity.class, bundle);
            }

            @Override
            public void onSecondClick() {

            }
        });
    }

    /**
     * Builds one page request. The fixed page size of 20 is also the threshold doctorCallback uses
     * to decide that no pages remain.
     */
    private void loadDoctors(int startIndex, int pageSize) {
        Map<String, Object> requestDataMap = new HashMap<>();
        requestDataMap.put("startIndex", startIndex);
        requestDataMap.put("pageSize", pageSize);
        requestDataMap.put("cityId", cityId);
        requestDataMap.put("departmentId", departmentId);
        RequestBuilder dRequestBuilder = new RequestBuilder();
        dRequestBuilder
            .setParams(requestDataMap)
            .setContext(FamousDoctorActivity.this)
            .setCallback(doctorCallback);

        RequestManager.getInstance(this).getFamousDoctorList(dRequestBuilder, loadingMore);
    }

    /**
     * 加载可用城市列表
     */
    private void loadCities() {
        RequestBuilder dRequestBuilder = new RequestBuilder();
        dRequestBuilder.setContext(this)
                .setCallback(cityCallback);
        RequestManager.getInstance(this).getCityList(dRequestBuilder);
    }

    private void loadDepartments() {
        RequestBuilder dRequestBuilder = new RequestBuilder();
        dRequestBuilder.setContext(this)
                .setCallback(departmentCallback);
        RequestManager.getInstance(this).getDepartmentList(dRequestBuilder);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Because a header view sits at position 0, the ListView's wrapped adapter is used rather
        // than adapter. Position 1 therefore maps to doctorList index 0.
        DoctorInfo info = (DoctorInfo) listView.getAdapter().getItem(position);
        bundle.putString("DoctorId", info.getDoctorId());
        bundle.putInt("Doctor_Type", info.getDoctorType());

        IntentUtils.startActivity((Activity) this, DoctorHomePageActivity.class, bundle);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                loadingMore = false;
                noMoreData = false;
                loadDoctors(initialStartIndex, 20);
                break;
            // For example, with 40 doctors already shown, the next request starts at index 40.
            // When noMoreData is set, only the spinner is stopped and no request is sent.
            case BOTTOM:
                if (noMoreData) {
                    ToastUtils.show("没有更多数据");
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingMore = true;
                    int startIndex = doctorList.size();
                    loadDoctors(startIndex, 20);
                }
                break;
        }
    }

    /**去掉当前数据，重新加载*/
    private void reload() {
        DialogUtils.showLoading(this);
        loadingMore = false;
        noMoreData = false;
        loadDoctors(initialStartIndex, 20);
    }

    /**
     * Fills the city bar. The stored current city is dropped from the server list wherever it
     * appears and then reinserted near the top. For example, a server list [A, B, cur] becomes [A,
     * B], then [A, cur, B], with index 1 selected.
     */
    private ResponseCallback cityCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject header, JSONObject data, String error) {
            cityList.clear();
            GetEntity.getOptionCityList(data, cityList);
            List<OptionItem> optionItemList = new ArrayList<>();

            City curCity = new City();
            curCity.setId(CityUtils.getCityId(FamousDoctorActivity.this));
            curCity.setName(CityUtils.getCityName(FamousDoctorActivity.this));
            for (City city : cityList) {
                if (!curCity.equals(city)) {
                    optionItemList.add(new OptionItem(city.getId(), city.getName()));
                }
            }
            // The current city goes at index 1, after the first item from the server list, or at
            // index 0 when no other city is in the list.
            int curIndex = Math.min(1, optionItemList.size());
            optionItemList.add(curIndex, new OptionItem(curCity.getId(), curCity.getName()));

            firstOptionBar.setIsFirst(false);
            firstOptionBar.setTempItemId(curCity.getId());
            // The selection index matches the slot where the current city was inserted.
            firstOptionBar.setOptionsWithSelection(optionItemList, bottomView, curIndex, new TopOptionBar.ItemSelectListener() {
                @Override
                public void onItemSelect(String selectedId) {
                    cityId = selectedId;
                    cancelRequest();
                    reload();
                }
            });

            // Set only after the bar is populated, so the handler never requests doctors before
            // the city options exist.
            cityLoaded = true;
        }

        @Override
        public void onError(JSONObject header, String error) {
            lookupFailed = true;
        }

        @Override
        public void onFail(String error) {
            lookupFailed = true;
        }

    };


    /**
     * 医院科室回调
     * */
    private ResponseCallback departmentCallback = new ResponseCallback() {
        // Fills the department bar in server order, with an all-departments item whose id is ""
        // placed first after the loop.
        @Override
        public void onSuccess(JSONObject header, JSONObject data, String error) {
            departmentList.clear();
            GetEntity.getOptionDepList(data, departmentList);
            List<OptionItem> optionItems = new ArrayList<OptionItem>();
            for (HospitalDepartment dep : departmentList) {
                optionItems.add(new OptionItem(dep.getProfessionalDepartmentId(), dep.getProfessionalDepartmentName()));
            }
            // 加入全部科室
            optionItems.add(0, new OptionItem("", "全部科室"));
            secondOptionBar.setOptions(optionItems, bottomView, new TopOptionBar.ItemSelectListener() {
                @Override
                public void onItemSelect(String selectedId) {
                    departmentId = selectedId;
                    cancelRequest();
                    reload();
                }
            });

            // Together with cityLoaded, this lets the handler's next tick send the first doctor
            // request.
            departmentLoaded = true;
        }

        @Override
        public void onError(JSONObject header, String error) {
            lookupFailed = true;
        }

        @Override
        public void onFail(String error) {
            lookupFailed = true;
        }
    };

    /**
     * Merges one page of doctors into doctorList according to loadingMore. Errors show a retry
     * view that repeats the same offset.
     */
    private ResponseCallback doctorCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject header, JSONObject data, String error) {
            LogUtils.debug("------response: " + data);
            List<DoctorInfo> doctors = new ArrayList<>();
            GetEntity.getDocInfoList(data, doctors);

            DialogUtils.hideLoading(FamousDoctorActivity.this);

            // For example, an append that returns 7 doctors after 20 leaves 27 rows and sets
            // noMoreData, because 7 < 20.
            if (doctors.size() > 0) {
                if (!loadingMore) {
                    doctorList.clear();
                }
                doctorList.addAll(doctors);

                adapter.notifyDataSetChanged();
                if (doctors.size() < 20) {
                    noMoreData = true;
                }

            } else {
                // An empty first page leaves doctorList untouched and shows the empty view. An
                // empty append only marks the end.
                if (!loadingMore) {
                    DialogUtils.showEmptyView(FamousDoctorActivity.this);
                } else {
                    noMoreData = true;
                    ToastUtils.show("没有更多数据");
                }
            }

            // Stops whichever spinner, top or bottom, triggered this request.
            refreshLayout.setRefreshing(false);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onError(JSONObject header, String error) {
            // The retry offset is computed at click time from the current flags and list size.
            DialogUtils.showErrorView(FamousDoctorActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry continues from the current list size when loading more, and
                    // from 0 for a failed first page.
                    loadDoctors(loadingMore ? doctorList.size() : initialStartIndex, 20);
                }
            });
        }

        @Override
        public void onFail(String error) {
            DialogUtils.showErrorView(FamousDoctorActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDoctors(loadingMore ? doctorList.size() : initialStartIndex, 20);
                }
            });
        }
    };


    /**
     * Hands ListBaseAdapter a new DoctorInfoHolder through getHolder, backed by the shared
     * doctorList.
     */
    private class DoctorListAdapter extends ListBaseAdapter<DoctorInfo> {

        public DoctorListAdapter(List<DoctorInfo> list) {
            super(list);
        }

        @Override
        public BaseViewHolder<DoctorInfo> getHolder() {
            return new DoctorInfoHolder();
        }
    }

    /**
     * initView must run before refreshView, because it creates the DoctorItem row view that
     * refreshView fills with the holder's current DoctorInfo.
     */
    private class DoctorInfoHolder extends BaseViewHolder<DoctorInfo> {
        private DoctorItem doctorItem;
        @Override
        public void refreshView() {
            DoctorInfo info = getData();
            doctorItem.setData(info);
        }

        @Override
        public View initView() {
            doctorItem = new DoctorItem(FamousDoctorActivity.this, 0);
            return doctorItem;
        }
    }
}
