/*
 * Lets the user pick a city for the doctor search. The CityFlags extra selects the city type and
 * page code. Cities are first read from a cache under a type-specific key, and are fetched from
 * the server through BespeakRequests only when the cache yields none. A pull refresh clears that
 * cache and fetches again. The adapter starts with the city whose id matches cityID in
 * hk_styy_rearch.txt checked.
 */
package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.util.CacheUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.entity.IndexInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.BespeakRequests;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 智慧医院搜索页-选择城市
 */
public class SmartSearchCityActivity extends BaseActivity implements MListView.OnXListViewListener {
    MListView listView;
    CityListAdapter adapter;
    List<IndexInfo> cities;
    /**
     * Receives cached or fetched cities, which showCities then appends to cities.
     */
    List<IndexInfo> newCities;
    boolean refreshing = false;
    boolean canLoadMore = true;
    /**
     * Read from the shared preferences file; 0 when no city is stored.
     */
    long selectedCityId;
    String cityName;
    /**
     * Set by the adapter to the name of the city whose id matches selectedCityId.
     */
    String selectedCityName;

    /**
     * Any flag other than 3 or 4 leaves cityType at 0 and flagCode null; type 0 then uses the
     * smart-hospital cache key, because only type 1 selects the remote one.
     */
    private int flag = -1;
    private int cityType;
    private String flagCode;
    private Button backButton;
    private Button confirmButton;
    private Handler handler = new CityHandler(this);
    private View.OnClickListener clickListener = new CityClickListener(this);

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_bottom);
        initViews();
        setupListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    /**
     * 下拉刷新回调函数
     */
    @Override
    public void onRefresh() {
        if (!refreshing) {
            refreshing = true;
            // Clears only the cache for the current type, so that fetchCities stores fresh data
            // under the same key.
            if (cityType == 1) {
                // 远程会诊
                CacheUtil.clearCache(this, "HK_YY_REMOTE_CITY");
            } else {
                // 智慧医院
                CacheUtil.clearCache(this, "HK_YY_SMART_CITY");
            }
            fetchCities();
        }
    }

    /**
     * 上拉加载更多回调函数
     */
    @Override
    public void onLoadMore() {
        // do nothing
    }

    /**
     * 初始化用户界面
     */
    private void initViews() {
        setTextById(R.id.topMenuTitle, "选择城市");
        setTextById(R.id.btnTopMore, "确定");
        showView(R.id.btnTopMore);
        setClickListener(R.id.btn_back);
        backButton = (Button) findViewById(R.id.btn_back);
        confirmButton = (Button) findViewById(R.id.btnTopMore);

        listView = (MListView) findViewById(R.id.lv);
        flag = getIntent().getIntExtra("CityFlags", -1);
        cities = new ArrayList<IndexInfo>();
        newCities = new ArrayList<IndexInfo>();
        SharedPreferences prefs = getSharedPreferences("hk_styy_rearch.txt", MODE_PRIVATE);
        selectedCityId = prefs.getLong("cityID", 0);
        cityName = prefs.getString("cityName", "");

        switch (flag) {
            case 3:
                cityType = 2;
                flagCode = "ZHYY1300";
                break;
            case 4:
                cityType = 1;
                flagCode = "YCYS1600";
                break;
            default:
                break;
        }
        loadCities();
    }

    /**
     * 设置事件监听
     */
    private void setupListeners() {
        confirmButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new CityItemClickListener(this));
    }

    final void retryConnection() {
        ActivityUtils.showRetryDialog(this, new CityNetworkCallback(this));
    }

    /**
     * 加载城市数据
     */
    private void loadCities() {
        String strData = "";
        if (cityType == 1) {
            strData = CacheUtil.readCache(this, "HK_YY_REMOTE_CITY", 2);
        } else {
            strData = CacheUtil.readCache(this, "HK_YY_SMART_CITY", 2);
        }
        // Parses only when the cache gives a non-empty string that converts to a JSON array.
        if (StringUtils.isNotEmpty(strData)) {
            JSONArray jsonArray = CacheUtil.toJsonArray(strData);
            if (jsonArray != null) {
                newCities.addAll(BespeakRequests.parseCities(jsonArray));
            }
        }
        // Cached cities are shown at once; with none, the screen goes to the network check and the
        // server request.
        if (newCities.size() > 0) {
            showCities();
        } else {
            checkAndFetchCities();
        }
    }

    /**
     * 先确认网络连接是否正常
     */
    private void checkAndFetchCities() {
        // Fetches only when checkNetwork returns true; otherwise the callback handles the retry
        // path.
        if (ActivityUtils.checkNetwork(this, new CityFetchCallback(this))) {
            fetchCities();
        }
    }

    /**
     * 从服务端获取城市数据
     */
    final void fetchCities() {
        // Passes newCities as the list to fill and the handler for the reply, together with the
        // type and page code chosen in initViews.
        pendingRequest = BespeakRequests.requestCities(this, 0, 0, newCities, 4000, handler, cityType,
                flagCode, false, true);
    }

    /**
     * 显示城市数据
     */
    final void showCities() {
        listView.hideLoadMoreButton();
        // Appends to cities and builds a new adapter over it, so the checked states are recomputed
        // from selectedCityId each time.
        cities.addAll(newCities);
        adapter = new CityListAdapter(cities, this);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setXListViewListener(this);
    }

    /**
     * Ends the refresh animation and leaves the load-more button hidden.
     */
    final void resetLoadState() {
        listView.finishRefresh();
        listView.showLoadMoreButton();
        listView.hideLoadMoreButton();
    }

    /**
     * 城市列表Adapter
     */
    class CityListAdapter extends BaseAdapter {
        private Context context;
        private List<IndexInfo> cities = new ArrayList<IndexInfo>();
        /**
         * Maps each row position to whether its radio button is checked.
         */
        public Map<Integer, Boolean> checkedStates;

        public CityListAdapter(List<IndexInfo> cities, Context context) {
            this.cities = cities;
            this.context = context;
            initCheckedStates();
        }

        // 根据预选城市ID，设置状态
        private void initCheckedStates() {
            checkedStates = new HashMap<Integer, Boolean>();
            IndexInfo city;
            for (int i = 0; i < cities.size(); i++) {
                city = cities.get(i);
                if (city.getId() == selectedCityId) {
                    selectedCityName = city.getName();
                    checkedStates.put(i, true);
                } else {
                    checkedStates.put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IndexInfo city = cities.get(position);
            CityViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_rdo, parent, false);
                viewHolder = new CityViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_value);
                viewHolder.radio = (RadioButton) convertView.findViewById(R.id.rdo_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
                convertView.setTag(viewHolder);
            }
            viewHolder.nameText.setText(city.getName());
            // Every position present when the adapter was built has an entry, because
            // initCheckedStates fills one per city.
            viewHolder.radio.setChecked(checkedStates.get(position));

            return convertView;
        }
    }

    static class CityViewHolder {
        TextView nameText;
        RadioButton radio;
    }
}
