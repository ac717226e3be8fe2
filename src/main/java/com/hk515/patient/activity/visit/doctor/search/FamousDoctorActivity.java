/*
 * Shows a paged list of doctors filtered by city and department. onLoadReset sets up the list and
 * starts the city and department lookups together, and each success fills one filter bar. The
 * second lookup to finish calls loadDoctorsIfReady, which cancels loadHandler's one-second
 * fallback check and requests the first page. Changing either filter resets paging and reloads
 * from index 0, pull-down reloads the first page, and pull-up appends the next 20. loadingMore and
 * noMoreData are shared by onRefresh, reloadDoctors and doctorCallback, and decide whether a
 * response replaces or extends doctors, the list the adapter shows.
 */
package com.hk515.patient.activity.visit.doctor.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.hk515.patient.activity.base.SortBaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.visit.common.SearchActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.DoctorItem;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.view.uiView.TopOptionBar;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalDepartment;
import com.hk515.patient.entity.OptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FamousDoctorActivity extends SortBaseActivity implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    private final int defaultIndex = 0;
    private final int altIndex = 1;
    private List<City> cities = new ArrayList<City>();
    private List<HospitalDepartment> departments = new ArrayList<HospitalDepartment>();
    /**
     * Backs doctorAdapter directly; it is cleared and refilled in place so the adapter keeps
     * seeing the same list.
     */
    private List<DoctorInfo> doctors = new ArrayList<DoctorInfo>();
    /**
     * Starts as the located city's id, then follows the first filter bar; it is sent with every
     * doctor request.
     */
    private String cityId;
    /**
     * Null until a department is picked; choosing the all-departments option sets it to the empty
     * string.
     */
    private String departmentId;
    private DoctorListAdapter doctorAdapter;
    /**
     * Set when a page returns fewer than 20 items, or none while loading more; cleared by a top
     * refresh or reloadDoctors.
     */
    private boolean noMoreData = false;
    /**
     * Set by a bottom refresh and makes doctorCallback append instead of replace; it stays set
     * until a top refresh or a filter change clears it.
     */
    private boolean loadingMore = false;
    /**
     * Set only by successful city and department callbacks; both must be true before the first
     * doctor page is requested.
     */
    private boolean cityLoaded = false;
    private boolean departmentLoaded = false;

    @Override
    protected void onLoadReset() {
        setPageCode("MYT1000");
        showFilterBar = false;
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        // Adds a zero-height header once; the guard keeps repeated onLoadReset calls from stacking
        // headers.
        if(listView.getHeaderViewsCount() == 0){
            View view = new View(this);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT , 0));
            listView.addHeaderView(view);
        }

        doctorAdapter = new DoctorListAdapter(doctors);
        listView.setAdapter(doctorAdapter);

        cityId = LocationUtil.getLocationCityId(this);
        StatusViewUtils.showLoadingView(this);
        //加载城市列表
        loadCities();
        //加载科室列表
        loadDepartments();
        //延时确认是否加载好
        loadHandler.sendEmptyMessageDelayed(0, 1000);

        titleBar.setTextTitle("名医堂");
        titleBar.showRightFirstIcon();
        titleBar.setImageClickListener(new TitleBar.OnImageClickListener() {
            @Override
            public void onRightFirstIconClick() {
                Bundle bundle = new Bundle();
                bundle.putInt("DOC_TYPE", 1);
                bundle.putInt("SEARCH_TYPE", 2);
                ActivityNavigator.startActivity((Activity) FamousDoctorActivity.this, SearchActivity.class, bundle);
            }

            @Override
            public void onRightSecondIconClick() {
            }
        });
    }

    /**
     * Message 0 is the fallback check scheduled one second after the lookups start. If both
     * filters have loaded, it loads the first page; if the network is down, it checks again every
     * second; otherwise it shows a retry view that restarts both lookups and the check. Because
     * the lookups' onError methods do nothing, this check is the only path that surfaces a failed
     * lookup. A lookup slower than a second also lands on the retry view, though its later success
     * still loads doctors.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (cityLoaded && departmentLoaded) {
                        loadDoctors(0, 20);
                    } else {
                        if (AppUtil.isNetworkUnavailable(getApplicationContext())) {
                            sendEmptyMessageDelayed(0, 1000);
                        } else {
                            StatusViewUtils.showRetryView(FamousDoctorActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadCities();
                                    loadDepartments();
                                    sendEmptyMessageDelayed(0, 1000);
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the page window and both current filters, and passes loadingMore on to the request
     * method; every reply goes to doctorCallback.
     */
    private void loadDoctors(int startIndex, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        params.put("cityId", cityId);
        params.put("departmentId", departmentId);

        RequestConfig config = new RequestConfig();
        config.setParams(params).setActivity(this).setCallback(doctorCallback);
        HttpManager.getInstance(this).queryRecommendDoctorsList(config, loadingMore);
    }

    private void loadCities() {
        RequestConfig config = new RequestConfig();
        config.setActivity(this).setCallback(cityCallback);
        HttpManager.getInstance(this).queryCityList(config);
    }

    private void loadDepartments() {
        RequestConfig config = new RequestConfig();
        config.setActivity(this).setCallback(departmentCallback);
        HttpManager.getInstance(this).queryDepartmentList(config);
    }

    private JsonCallback cityCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response, String message) {

        }

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
            /*解析城市列表*/
            cities.clear();
            // cities is cleared first so a retried lookup does not duplicate entries.
            GetEntity.getOptionCityList(data, cities);

            List<OptionItem> options = new ArrayList<>();
            City localCity = new City();
            localCity.setId(LocationUtil.getLocationCityId(FamousDoctorActivity.this));
            localCity.setName(LocationUtil.getLocationCityName(FamousDoctorActivity.this));

            // Drops any server city that City.equals reports as equal to the located one, so that
            // city appears only once.
            for (City city : cities) {
                if (!localCity.equals(city)) {
                    options.add(new OptionItem(city.getId(), city.getName()));
                }
            }

            // Puts the located city at index 1 after removing its duplicate from the server list,
            // or at index 0 when no other city is present.
            int localIndex = Math.min(1, options.size());
            // Example: a server list A, B, C with located city B leaves A, C, and inserting at
            // index 1 gives A, B, C. An empty server list gives just B, at index 0.
            options.add(localIndex, new OptionItem(localCity.getId(), localCity.getName()));

            firstBar.setIsFirst(false);
            firstBar.setTempItemId(localCity.getId());
            /*firstBar 初始化*/
            firstBar.setOptionsWithPosition(options, emptyView, localIndex, new TopOptionBar.OptionIdListener() {
                @Override
                public void onOptionIdChanged(String currentId) {
                    // Picking a city cancels any pending request and restarts paging from 0 with
                    // the new city.
                    cityId = currentId;
                    cancelRequest();
                    reloadDoctors();
                }
            });
            cityLoaded = true;
            // Whichever of the two lookups finishes last triggers the first doctor page.
            loadDoctorsIfReady();
        }

        @Override
        public void onError(String errorNo) {

        }
    };

    private JsonCallback departmentCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response, String message) {
        }

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
            departments.clear();
            GetEntity.getOptionDepList(data, departments);

            List<OptionItem> options = new ArrayList<>();
            for (HospitalDepartment department : departments) {
                options.add(new OptionItem(department.getProfessionalDepartmentId(), department.getProfessionalDepartmentName()));
            }
            // The all-departments entry, with id "", is always first, so departmentId becomes ""
            // when it is picked.
            options.add(0, new OptionItem("", "全部科室"));

            secondBar.setOptions(options, emptyView, new TopOptionBar.OptionIdListener() {

                @Override
                public void onOptionIdChanged(String currentId) {
                    departmentId = currentId;
                    cancelRequest();
                    reloadDoctors();
                }
            });
            departmentLoaded = true;
            loadDoctorsIfReady();
        }

        @Override
        public void onError(String errorNo) {

        }
    };

    private JsonCallback doctorCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response, String message) {
            // A reply without a data object is treated like a failure and offers a retry.
            StatusViewUtils.showErrorView(FamousDoctorActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retries from the current count when loading more, and from 0 for a failed
                    // first page.
                    loadDoctors(loadingMore ? doctors.size() : 0, 20);
                }
            });
        }

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
            LogUtils.AppLogger.debug("------response: " + data);
            List<DoctorInfo> list = new ArrayList<DoctorInfo>();
            GetEntity.getDocInfoList(data, list);
            StatusViewUtils.hideStatusView(FamousDoctorActivity.this);

            // Example with 45 doctors: the pages at 0 and 20 return 20 each, and the page at 40
            // returns 5, which sets noMoreData so further pull-ups only show a toast.
            if (list.size() > 0) {
                if (!loadingMore) {
                    doctors.clear();
                }
                doctors.addAll(list);
                doctorAdapter.notifyDataSetChanged();

                if (list.size() < 20) {
                    noMoreData = true;
                }
            } else {
                // An empty first page shows the empty view; an empty later page only marks the end
                // of the list.
                if (!loadingMore) {
                    StatusViewUtils.showEmptyView(FamousDoctorActivity.this);
                } else {
                    noMoreData = true;
                    ToastUtils.show("没有更多数据");
                }
            }
            // Stops the spinner for both top and bottom refreshes.
            refreshLayout.setRefreshing(false);
            loadHandler.sendEmptyMessage(1);
        }

        @Override
        public void onError(String errorNo) {
            StatusViewUtils.showErrorView(FamousDoctorActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadDoctors(loadingMore ? doctors.size() : 0, 20);
                }
            });
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Reads through the ListView's adapter rather than doctorAdapter so the header offset is
        // applied: position 1 is doctors[0].
        DoctorInfo doctorInfo = (DoctorInfo) listView.getAdapter().getItem(position);
        bundle.putString("DoctorId", doctorInfo.getDoctorId());
        bundle.putInt("Doctor_Type", doctorInfo.getDoctorType());
        ActivityNavigator.startActivity((Activity) this, DoctorHomePageActivity.class, bundle);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                loadingMore = false;
                noMoreData = false;
                loadDoctors(0, 20);
                break;
            case BOTTOM:
                // At the known end no request is sent, so the spinner has to be stopped here.
                if (noMoreData) {
                    ToastUtils.show("没有更多数据");
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingMore = true;
                    // Example: with 40 doctors loaded, the next request uses startIndex 40 and
                    // pageSize 20.
                    int count = doctors.size();
                    // Requests the next page of 20 starting after the loaded items.
                    loadDoctors(count, 20);
                }
                break;
            default:
                break;
        }
    }

    private void loadDoctorsIfReady() {
        if (cityLoaded && departmentLoaded) {
            // Removing message 0 stops the fallback check from requesting the same first page a
            // second time.
            loadHandler.removeMessages(0);
            loadDoctors(0, 20);
        }
    }

    /**
     * Runs after a filter change: shows the loading view and clears both paging flags so the
     * response replaces the list.
     */
    private void reloadDoctors() {
        StatusViewUtils.showLoadingView(this);
        loadingMore = false;
        noMoreData = false;
        loadDoctors(0, 20);
    }

    /**
     * Feeds the shared doctors list to the list view, with one DoctorViewHolder per row.
     */
    private class DoctorListAdapter extends ListBaseAdapter<DoctorInfo> {

        public DoctorListAdapter(List<DoctorInfo> list) {
            super(list);
        }

        @Override
        public ViewHolder<DoctorInfo> getHolder() {
            return new DoctorViewHolder();
        }
    }

    private class DoctorViewHolder extends ViewHolder<DoctorInfo> {

        private DoctorItem doctorItem;

        @Override
        public View createView() {
            // Each row view is a DoctorItem, which bindView then fills from that row's DoctorInfo.
            doctorItem = new DoctorItem(FamousDoctorActivity.this, 0);
            return doctorItem;
        }

        @Override
        public void bindView() {
            DoctorInfo doctorInfo = getData();
            doctorItem.setData(doctorInfo);
        }
    }
}
