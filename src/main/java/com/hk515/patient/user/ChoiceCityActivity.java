/*
 * Shows a city list and marks the previously saved city. The CityFlags extra picks the source: 1,
 * 3 and 5 use the province city list (cache key HK_YY_BASIS_CITY_ plus provinceId, fetched via
 * CityApi), and every other value uses the quick city list (HK_YY_QUICK_CITY, via QuickCityApi).
 * Cached data is shown at once; otherwise a request is sent whose reply arrives through
 * responseHandler. The previous choice comes from a preferences file chosen by the same flag. Back
 * navigation returns to ChoiceProvinceActivity for the province flows and simply finishes
 * otherwise.
 */
package com.hk515.patient.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import com.hk515.entity.CityInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.api.CityApi;
import com.hk515.patient.api.QuickCityApi;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 选择城市
 *
 */
@SuppressWarnings("deprecation")
public class ChoiceCityActivity extends BaseActivity implements MListView.OnXListViewListener {
    /**
     * -1 when the extra is absent, which takes the quick city path and loads no saved selection.
     */
    int cityFlags = -1;
    /**
     * Part of the province cache key, so each province has its own cached list; defaults to 0.
     */
    long provinceId;
    long selectedCityId;
    /**
     * Filled either from the search preferences or, in initCheckedStates, from the matching item's
     * name.
     */
    String selectedCityName;
    String provinceName;
    String cityName;
    private SharedPreferences preferences;
    private Button confirmButton;
    private Button backButton;
    MListView listView;
    CityAdapter adapter;
    /**
     * The list the adapter shows; cachedCities holds the parsed data that is copied into it.
     */
    List<CityInfo> displayedCities;
    List<CityInfo> cachedCities;

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_bottom);
        initViews();
        bindListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // super.onKeyDown is skipped for back, so default back handling does not run; goBack
        // chooses the destination.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * onRefresh ignores pulls while this is true; this class only ever sets it.
     */
    boolean isLoading = false;

    @Override
    public void onRefresh() {
        if (isLoading) {

        } else {
            isLoading = true;

            // Only the province cache is cleared here; the quick city cache is cleared inside
            // fetchCities on every fetch.
            if (cityFlags == 1 || cityFlags == 3 || cityFlags == 5) {
                CacheUtil.clearCache(this, "HK_YY_BASIS_CITY_" + provinceId);
            }

            fetchCities();

        }

    }

    @Override
    public void onLoadMore() {

    }

    private void fetchCities() {
        if (cityFlags != 1 && cityFlags != 3 && cityFlags != 5) {
            CacheUtil.clearCache(this, "HK_YY_QUICK_HOSPITAL_", "HK_YY_QUICK_CITY");
            // The quick list request is kept in pendingRequestB and the province request in
            // pendingRequest. Both pass cachedCities and responseHandler to the API.
            pendingRequestB = QuickCityApi.requestCities(this, cachedCities, 5001, responseHandler, "KSGH1200");
        } else {
            pendingRequest = CityApi.requestCities(this, provinceId, cachedCities, "", 1004, responseHandler);
        }
    }

    final void retryFetch() {
        ActivityUtils.showLoading(this);
        fetchCities();
    }

    final void showNetworkErrorDialog() {
        ActivityUtils.showRetryDialog(this, new RetryDialogClickListener(this));
    }

    /**
     * Reads the cache for the current source into cachedCities. If nothing usable is found, it
     * shows loading and fetches instead.
     */
    private void loadCachedCities() {


        String cacheData;
        if (cityFlags != 1 && cityFlags != 3 && cityFlags != 5) {
            cacheData = CacheUtil.readCache(this, "HK_YY_QUICK_CITY", Context.MODE_PRIVATE);
            if (StringUtils.isNotEmpty(cacheData)) {
                JSONArray cachedItems = CacheUtil.toJsonArray(cacheData);
                if (cachedItems != null) {
                    cachedCities.addAll(QuickCityApi.parseCities(cachedItems));
                }
            }
        } else {
            cacheData = CacheUtil.readCache(this, "HK_YY_BASIS_CITY_" + provinceId, Context.MODE_PRIVATE);
            if (StringUtils.isNotEmpty(cacheData)) {
                JSONArray cachedItems = CacheUtil.toJsonArray(cacheData);
                if (cachedItems != null) {
                    cachedCities.addAll(CityApi.parseCities(cachedItems));
                }
            }
        }


        if (cachedCities.size() > 0) {
            setupAdapter();
        } else {
            retryFetch();
        }
    }


    private void initViews() {
        setTextById(R.id.topMenuTitle, "选择城市");
        setTextById(R.id.btnTopMore, "确定");
        showView(R.id.btnTopMore);
        backButton = (Button) findViewById(R.id.btn_back);
        confirmButton = (Button) findViewById(R.id.btnTopMore);

        listView = (MListView) findViewById(R.id.lv);

        Intent intent = getIntent();
        cityFlags = intent.getIntExtra("CityFlags", -1);
        provinceId = intent.getLongExtra("provinceID", 0);
        provinceName = intent.getStringExtra("provinceName");

        displayedCities = new ArrayList<>();
        cachedCities = new ArrayList<>();
        // Local variable that hides the field. Flags 1 and 3 read the register file, 2 and 4 the
        // search file, and 5 the dossier file; other flags read none, leaving selectedCityId 0 and
        // cityName null.
        SharedPreferences preferences = null;
        switch (cityFlags) {

            case 1:
                preferences = getSharedPreferences("hk_yy_register.txt", Context.MODE_PRIVATE);
                break;
            case 2:
                // Also sets selectedCityName and the field preferences; the id and cityName are
                // then read again from the same file below.
                loadSearchCityPrefs();
                preferences = getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE);
                break;
            case 3:

                preferences = getSharedPreferences("hk_yy_register.txt", Context.MODE_PRIVATE);
                break;
            case 4:
                loadSearchCityPrefs();
                preferences = getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE);
                break;
            case 5:

                preferences = getSharedPreferences("hk_yy_dossier.txt", Context.MODE_PRIVATE);
                break;
        }
        if (preferences != null) {
            selectedCityId = preferences.getLong("cityID", 0);
            cityName = preferences.getString("cityName", "");
        }
        // Runs last because it needs the lists, provinceId and the saved selection in place.
        loadCachedCities();
    }

    final void setupAdapter() {
        // Appends, so it relies on displayedCities being empty when first called.
        displayedCities.addAll(cachedCities);
        adapter = new CityAdapter(displayedCities, this);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setXListViewListener(this);
        listView.setNoMoreData();
    }


    final void finishListLoading() {
        listView.finishRefresh();
        listView.showLoadMoreButton();
        listView.setNoMoreData();
    }

    class CityAdapter extends BaseAdapter {
        private Context context;
        private List<CityInfo> items = new ArrayList<>();
        //用户保存已经选择项的对应的位置的状态
        public Map<Integer, Boolean> checkedStates;


        public CityAdapter(List<CityInfo> items, Context context) {
            this.items = items;
            this.context = context;
            initCheckedStates();
        }


        /**
         * Unlike the certificate list, the selected name is taken from the matching item. If
         * several items share the id, each is checked and the last one's name is kept.
         */
        private void initCheckedStates() {
            checkedStates = new HashMap<>();
            CityInfo item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item.getCityID() == selectedCityId) {
                    selectedCityName = item.getCityName();

                    checkedStates.put(i, true);
                } else {
                    //设置默认的选择项
                    checkedStates.put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }


        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            CityInfo item = items.get(position);

            View view;
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater _LayoutInflater = LayoutInflater.from(context);
                // Inflated against the parent without attaching, so the root's layout parameters
                // are kept.
                view = _LayoutInflater.inflate(R.layout.lv_item_rdo, parent, false);

                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.txt_value);
                holder.radioButton = (RadioButton) view.findViewById(R.id.rdo_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
                view.setTag(holder);
            }

            holder.nameText.setText(item.getCityName());
            // Positions beyond the map keep the recycled radio button's previous state.
            if (checkedStates.size() > position) {
                holder.radioButton.setChecked(checkedStates.get(position));
            }
            return view;
        }

    }

    static class ViewHolder {
        TextView nameText;
        RadioButton radioButton;
    }

    /**
     * Reads the saved search-city name and id into the fields, so they are set before
     * initCheckedStates runs.
     */
    private void loadSearchCityPrefs() {
        preferences = getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE);
        selectedCityName = preferences.getString("cityName", "");
        selectedCityId = preferences.getLong("cityID", 0);


    }

    /**
     * Field initializers run at construction, so this exists before initViews can trigger
     * fetchCities.
     */
    private Handler responseHandler = new CityResponseHandler(this);


    private void bindListeners() {

        // The on-screen back button goes through a listener, while the hardware back key calls
        // goBack directly.
        backButton.setOnClickListener(new BackClickListener(this));

        confirmButton.setOnClickListener(new CityConfirmClickListener(this));
        listView.setOnItemClickListener(new CityItemClickListener(this));
    }

    /**
     * The province flows restart ChoiceProvinceActivity with the same flag before finishing; both
     * paths finish and play the exit animation.
     */
    final void goBack() {
        if (cityFlags == 1 || cityFlags == 3 || cityFlags == 5) {
            Intent intent = new Intent(this, ChoiceProvinceActivity.class);
            intent.putExtra("CityFlags", cityFlags);
            startActivity(intent);
            finish();
            applyExitAnimation();
        } else {
            finish();
            applyExitAnimation();
        }
    }
}
