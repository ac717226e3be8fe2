/*
 * Shows the hospitals of the user's current city in a list that supports pull-to-refresh and
 * load-more. Each page request goes through requestHospitals, which sets a 1-based index window
 * and passes it with the shared hospitals list and the handler to
 * BespeakRequests.requestHospitals. onResume reads the session city, clears the list when the city
 * differs from cityId, and loads the first page whenever the list is empty. HospitalListAdapter
 * draws rows from a list of HospitalInfo, and HospitalViewHolder caches each row's child views.
 */
package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.entity.CityInfo;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.BespeakRequests;
import com.hk515.view.MListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 智慧医院-查医院
 */
public class SmartHospitalActivity extends BaseActivity implements MListView.OnXListViewListener {

    /**
     * Left empty; the views are set up by initViews, which onCreate calls.
     */
    @Override
    protected void initView() {
    }

    /**
     * City whose hospitals fill the list. It starts at 0, so the first resume with a city whose ID
     * is not 0 takes the city-change branch.
     */
    long cityId;
    MListView listView;
    /**
     * Created in initViews and passed to every request as the list to fill, so it must exist
     * before onResume runs.
     */
    List<HospitalInfo> hospitals;
    /**
     * Replaced with a new empty list on each load-more before the request is sent.
     */
    List<HospitalInfo> newHospitals;
    List<String> labels;
    List<String> names;
    View footerView;
    boolean refreshing = false; // 正在下拉刷新
    boolean resumed = false; // 页面处于前台
    boolean canLoadMore = true; // 是否可加载更多
    boolean autoLoad = true;
    HospitalListAdapter adapter = null; // 列表Adapter
    /**
     * The start and end of the 1-based, 20-item window set by requestHospitals.
     */
    private int startIndex;
    private int endIndex;
    DoctorInfo doctorInfo = new DoctorInfo();
    /**
     * Set to 2 in initViews and passed unchanged to every request.
     */
    private int listType;
    private CityInfo city;
    private LayoutInflater inflater;
    private View emptyView;
    private View headerView;
    private ImageView hospitalImage;
    private ImageView sourceImage;
    private ImageView loadingView;
    /**
     * Passed to each request as its handler.
     */
    Handler handler = new HospitalHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sliding_center_list);
        setPageName("ZHYY1000");
        // initViews must run first, because setupListeners attaches listeners to loadingView and
        // listView, which initViews finds.
        initViews();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The city is read again on every resume so that a change made while the page was hidden
        // is picked up.
        city = userSession.getCity();
        if (city != null && city.getCityID() != cityId) {
            cityId = city.getCityID();
            // Removes the previous city's hospitals, and notifies the adapter if one exists so its
            // rows match the emptied list.
            hospitals.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // True on first display, after a city change, or when earlier loads left the list empty.
        if (hospitals.size() <= 0) {
            loadHospitals();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * 初始化信息
     */
    private void initViews() {
        this.doctorInfo = new DoctorInfo();
        this.listType = 2;
        loadingView = (ImageView) findViewById(R.id.gifview01);
        hospitals = new ArrayList<HospitalInfo>();
        listView = (MListView) findViewById(R.id.lv);

        inflater = LayoutInflater.from(this);
        // Inflated with no parent; its empty-state view starts hidden.
        headerView = inflater.inflate(R.layout.hospital_add, null);
        emptyView = headerView.findViewById(R.id.hos_txt);
        emptyView.setVisibility(View.GONE);

        hospitalImage = (ImageView) headerView.findViewById(R.id.img_hospital);
        sourceImage = (ImageView) headerView.findViewById(R.id.img_src);
        hospitalImage.setClickable(false);
        // The image fills the width, and its height is the value getScreenWidth returns.
        sourceImage.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                getScreenWidth(this)));
    }

    private void loadHospitals() {
        // The request is sent only when checkNetwork returns true.
        if (ActivityUtils.checkNetwork(this, new HospitalNetworkCallback(this))) {
            requestHospitals(this, hospitals, cityId, 4000);
        }
    }

    /**
     * Unlike onRefresh, this clears the list and shows progress before asking for the first page
     * with type 4000. The city is read again, but cityId is kept when the session has no city.
     */
    public void refreshHospitals() {
        city = userSession.getCity();
        if (city != null) {
            cityId = city.getCityID();
        }
        refreshing = true;
        listView.hideLoadMoreButton();
        hospitals.clear();
        ActivityUtils.showProgress(this);
        requestHospitals(this, hospitals, cityId, 4000);
    }

    /**
     * 初始化事件监听
     */
    public void setupListeners() {
        loadingView.setOnClickListener(new HospitalImageClickListener(this));
        listView.setOnItemClickListener(new HospitalItemClickListener(this));
    }

    /**
     * 请求医院列表数据
     */
    public void requestHospitals(Context context, List<HospitalInfo> list, long cityId, int requestType) {
        // Types 1 and 4000 ask for items 1–20. Type 2 continues after the loaded items: with 25
        // items it asks for 26–45. Any other type reuses the previous window.
        switch (requestType) {
            case 1:
            case 4000:
                startIndex = 1;
                endIndex = 20;
                break;
            case 2:
                startIndex = list.size() + 1;
                endIndex = startIndex + 20 - 1;
                break;
            default:
                break;
        }
        // Set back to true before every request.
        canLoadMore = true;
        // The request is stored in pendingRequestB, and onStop calls releasePendingRequests.
        pendingRequestB = BespeakRequests.requestHospitals(this, cityId, startIndex, endIndex, requestType, handler,
                list, newHospitals, listType, "ZHYY1000");
    }

    final void retryConnection() {
        ActivityUtils.showRetryDialog(this, new HospitalLocationCallback(this));
    }

    // 下拉刷新回调函数
    @Override
    public void onRefresh() {
        if (!StringUtils.isNetworkUnavailable(this)) {
            requestHospitals(this, hospitals, cityId, 1);
        } else {
            showToast(getString(R.string.not_network));
            // Stops the pull-to-refresh indicator, since no request will finish it.
            listView.finishRefresh();
        }
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        if (!StringUtils.isNetworkUnavailable(this)) {
            // The loading footer is shown only when a request is actually sent.
            listView.showLoadingFooter();
            newHospitals = new ArrayList<HospitalInfo>();
            requestHospitals(this, hospitals, cityId, 2);
        } else {
            showToast(getString(R.string.not_network));
            // Shows the load-more button again so the user can retry once a connection is
            // available.
            listView.showLoadMoreButton();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    /**
     * 医院列表Adapter
     */
    class HospitalListAdapter extends BaseAdapter {

        private Context context;
        protected List<HospitalInfo> hospitals;

        public HospitalListAdapter(Context context, List<HospitalInfo> hospitals) {
            this.context = context;
            this.hospitals = hospitals;
        }

        @Override
        public int getCount() {
            return hospitals.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HospitalInfo hospital;
            // An empty list gives a blank HospitalInfo, so the row can still be bound.
            if (hospitals.size() > 0) {
                hospital = hospitals.get(position);
            } else {
                hospital = new HospitalInfo();
            }

            HospitalViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. A recycled view takes its
            // holder from its tag.
            if (convertView == null) {
                viewHolder = new HospitalViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.new_gh_hoslist, parent, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.hoslist_img);
                viewHolder.titleLayout = convertView.findViewById(R.id.hos_title);
                viewHolder.name = (TextView) convertView.findViewById(R.id.hoslist_name);
                viewHolder.doctorCount = (TextView) convertView.findViewById(R.id.hoslist_doc);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HospitalViewHolder) convertView.getTag();
            }

            // The image is tagged with the icon URL and shows the placeholder first. The check
            // below passes only when that URL is not null, so the loader is called only for a real
            // URL.
            viewHolder.image.setTag(hospital.getSmallHospitalIcon());
            viewHolder.image.setImageResource(R.drawable.city_loading);
            if (viewHolder.image.getTag() != null
                    && viewHolder.image.getTag().equals(hospital.getSmallHospitalIcon())) {
                DisplayImageOptions options = createRgb565Options();
                ImageLoader.getInstance().displayImage(hospital.getSmallHospitalIcon(), viewHolder.image, options);
            }
            // The title layout is shown only when the hospital level equals this fixed string. It
            // is hidden otherwise, so a recycled row cannot keep an old state.
            if (StringUtils.isNotEmpty(hospital.getHospitalLevel())
                    && hospital.getHospitalLevel().equals("\u4e09\u7ea7\u7532\u7b49")) {
                viewHolder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleLayout.setVisibility(View.GONE);
            }
            viewHolder.name.setText(hospital.getHospitalName());
            viewHolder.doctorCount.setVisibility(View.VISIBLE);
            // The doctor count is concatenated as-is before the label.
            viewHolder.doctorCount.setText(hospital.getHosDoctorCount() + " 位医生 ");
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not call findViewById again on recycled rows.
     */
    static class HospitalViewHolder {
        private ImageView image;
        private View titleLayout;
        private TextView name;
        private TextView doctorCount;
    }

}
