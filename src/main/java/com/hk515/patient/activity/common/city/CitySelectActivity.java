/*
 * Presents a city picker with the located city, up to three recently chosen cities, up to twelve
 * hot cities and a letter-grouped list driven by a side letter bar. On start it reads recent
 * cities from SharedPreferences. If the local city table has rows and was refreshed within seven
 * days, it reads that table on a background task and fetches only the hot cities; otherwise it
 * downloads the full list, saves it to the database and records the refresh time. A one-shot AMap
 * location fix is matched against the loaded cities and shown on the header button. A Handler
 * polls static database flags so that UI steps wait until background database work has ended.
 */
package com.hk515.patient.activity.common.city;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.activity.visit.common.SearchActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.PinnedSectionListView;
import com.hk515.patient.common.view.uiView.SlideBar;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.event.LocationSelectEvent;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择：定位城市、最近访问城市、热门城市及按首字母分组的城市列表
 */
public class CitySelectActivity extends BaseActivity implements AMapLocationListener, SlideBar.OnTouchLetterChangeListener {
    /**
     * Set to false when saveCitiesToDb starts and back to true in the save task's onPostExecute;
     * it is static, so its value outlives this activity instance, and the handler waits on it.
     */
    public static boolean dbSynced = true;
    /**
     * True only while loadCitiesFromDb runs on the background thread; the handler uses it to delay
     * hiding the status view and matching the located city.
     */
    private static boolean dbBusy = false;
    /**
     * Caps the recent list in addRecentCity; maxHotCities below caps the buttons in showHotCities.
     */
    private final int maxRecentCities = 3;
    private final int maxHotCities = 12;
    /**
     * Request mode 1 means query; mode 0 means save and is written as a literal in CityDbRequest
     * and onDbRequestDone.
     */
    private final int modePrimary = 1;
    private final int modeSecondary = 2;
    private final int searchType = 3;
    /**
     * Starts as the text "null" and is replaced by the AMap city name on a successful fix;
     * updateLocatedCity places it inside a regex.
     */
    private String locatedCityName = "null";
    /**
     * Holds the city matched from the location fix or returned by search; the location button acts
     * on it once a fix exists.
     */
    private City selectedCity;
    /**
     * The choice handed to finishWithSelection, set just before it is called.
     */
    private City pendingCity;
    private AMapLocationClient locationClient;
    private PinnedSectionListView cityListView;
    private TextView letterHint;
    private SlideBar sideBar;
    private boolean cityLoaded = false;
    private boolean cityIdMode = false;
    private boolean locationReady = false;
    private boolean pickCityMode = false;
    /**
     * Stays 0, which equals RESULT_CANCELED, until a tap sets RESULT_OK; finishWithSelection
     * branches on it.
     */
    private int resultCode = 0;
    private String[] indexLetters;
    /**
     * A TreeMap, so groups iterate in natural String order, for example "#" (code 35) sorts before
     * "A" (code 65). This single map is filled by the network callback or by the database query,
     * and updateLocatedCity and the adapter read it.
     */
    private Map<String, List<City>> cityGroups = new TreeMap<>();
    private TitleBar titleBar;
    /**
     * Both requests wrap the same cityGroups instance, so a query fills the map the UI reads, and
     * a save writes out whatever the network callback put there.
     */
    private CityDbRequest saveRequest = new CityDbRequest(cityGroups, 0);
    private CityDbRequest queryRequest = new CityDbRequest(cityGroups, 1);
    /**
     * One task instance is shared by saves and queries; callers check its status before calling
     * execute.
     */
    private CityDbTask dbTask = new CityDbTask();
    private DbUtils dbUtils;
    private CityListAdapter cityAdapter;
    private GridLayout recentCityGrid, hotCityGrid;
    private RelativeLayout recentCityContainer;
    private Button locationButton;
    private List<City> recentCities;
    /**
     * Links each header button (recent or hot) to its City so that cityClickListener can look up
     * the tapped city.
     */
    private Map<View, City> viewCityMap;
    /**
     * Message 1 hides the status view once no query runs and the last save is done, retrying every
     * 1000 ms. Message 2 starts the database query once the task is not running, retrying every
     * 1000 ms. Message 3 matches the located city once the database is idle, retrying every 500
     * ms.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dbBusy == false && dbSynced) {
                        StatusViewUtils.hideStatusView(CitySelectActivity.this);
                    } else {
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    if (AsyncTask.Status.RUNNING != dbTask.getStatus()) {
                        dbTask.execute(queryRequest);
                    } else {
                        sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 3:
                    if (dbBusy == false && dbSynced) {
                        updateLocatedCity();
                    } else {
                        sendEmptyMessageDelayed(3, 500);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds the recent-city count from the previous showRecentCities call; 0 tells that method the
     * recent grid still needs its first batch of buttons.
     */
    private int lastHotCount = 0;
    private final int requestCodeSearch = 100;
    /**
     * Opens search with type 3; in cityId mode it also flags the intent and registers this
     * activity with the application under the name "ChangeProfile".
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CitySelectActivity.this, SearchActivity.class);
            intent.putExtra("SEARCH_TYPE", searchType);
            if (cityIdMode) {
                intent.putExtra("ChangeProfile", cityIdMode);
                SysApplication.getInstance().addNamedActivity("ChangeProfile", CitySelectActivity.this);
            }
            startActivityForResult(intent, requestCodeSearch);
        }
    };
    /**
     * Serves the recent and hot buttons; a missing or not-yet-open city is ignored silently.
     * Default mode stores the city as the location city and as the newest recent city, while the
     * other modes return it through finishWithSelection.
     */
    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            City city = viewCityMap.get(v);
            if (city != null && city.isServiceOpen()) {
                if (!cityIdMode && !pickCityMode) {
                    DataReportManager.getInstance().reportAction("");
                    addRecentCity(city);
                    saveRecentCities();
                    LocationUtil.saveLocationCity(CitySelectActivity.this, city);
                    finish();
                } else {
                    resultCode = RESULT_OK;
                    pendingCity = city;
                    finishWithSelection();
                }
            }
        }
    };
    /**
     * Header and letter rows are not City instances and are ignored. Pick and cityId modes return
     * any city, open or not. In default mode an open city is saved; a closed one shows a toast,
     * and either way the screen finishes.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppLogger.debug(position + "");
            if (cityListView.getItemAtPosition(position) instanceof City) {
                City clickCity = (City) cityListView.getItemAtPosition(position);
                AppLogger.debug(clickCity.getName() + "");
                if (cityIdMode || pickCityMode) {
                    resultCode = RESULT_OK;
                    pendingCity = clickCity;
                    finishWithSelection();
                } else {
                    DataReportManager.getInstance().reportAction("");
                    if (clickCity.isServiceOpen()) {
                        LocationUtil.saveLocationCity(CitySelectActivity.this, clickCity);
                        addRecentCity(clickCity);
                        saveRecentCities();
                    } else if (!clickCity.isServiceOpen()) {
                        ToastUtils.show("城市正在开通中");
                    }
                    finish();
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The database must not close under a running task. While the task runs, the flag makes
     * onDbRequestDone close it afterwards; if the task already finished, it closes here; if it
     * never started, it is left open.
     */
    @Override
    protected void onDestroy() {
        AppLogger.debug(getClass().getSimpleName() + "");
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        if (dbUtils != null) {
            if (dbTask.getStatus() == AsyncTask.Status.RUNNING) {
                dbTask.closeDbWhenDone = true;
            } else if (dbTask.getStatus() == AsyncTask.Status.FINISHED) {
                dbUtils.close();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!locationReady && locationClient != null && !cityIdMode) {
            if (hasFocus) {
                AppLogger.debug("---自动定位开始");
                locationButton.setText(getString(R.string.h2));
                locationClient.startLocation();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Wires the views and the side letter bar, adds the list header and prepares the location
     * client without starting it.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.fp);
        setPageCode("");
        titleBar = (TitleBar) findViewById(R.id.ck);
        cityListView = (PinnedSectionListView) findViewById(R.id.gy);
        sideBar = (SlideBar) findViewById(R.id.gz);
        letterHint = (TextView) findViewById(R.id.h0);
        View searchLayout = findViewById(R.id.gx);
        Button searchButton = (Button) searchLayout.findViewById(R.id.wn);
        searchButton.setOnClickListener(searchClickListener);
        sideBar.setOnTouchLetterChangeListener(this);
        cityListView.setShadowVisible(false);
        cityListView.setOnItemClickListener(itemClickListener);

        initHeaderViews();

        // These 27 keys drive the per-letter database queries and are handed to GetEntity when
        // parsing the network list.
        String[] mLetters = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"};
        indexLetters = mLetters;
        // Battery-saving mode with once-location; the client starts only from onWindowFocusChanged
        // or the location button.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mOption.setOnceLocation(true);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(mOption);
    }

    @Override
    public void initData() {
        dbTask.closeDbWhenDone = false;
        recentCities = new LinkedList<>();
        pickCityMode = getIntent().getBooleanExtra("PickCity", false);
        cityIdMode = getIntent().getStringExtra("cityId") != null;
        // In cityId mode neither the title nor the back button is set, and finish also skips its
        // exit animation.
        if (!cityIdMode) {
            if (!pickCityMode) {
                titleBar.setTextTitle("" + LocationUtil.getLocationCityName(CitySelectActivity.this).replace("", ""));
            }
            titleBar.showBackButton();
            titleBar.setBackAnimation(R.anim.q, R.anim.a4);
        }
        loadRecentCities();
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int and is widened to long
        // for the comparison.
        boolean cacheFresh = isCacheFresh(7 * 24 * 60 * 60 * 1000);
        showRecentCities(recentCities);
        try {
            dbUtils = DbUtils.create(UiUtil.getContext());
            // Counts as loaded only when the table exists and holds at least one row; any
            // exception from creating or reading the database counts as not loaded.
            cityLoaded = dbUtils.tableIsExist(City.class) && dbUtils.count(City.class) > 0;
        } catch (Exception e) {
            cityLoaded = false;
        }
        if (cityLoaded && cacheFresh) {
            uiHandler.sendEmptyMessage(2);
            requestHotCities();
        } else {
            requestCityList(cityGroups);
        }
    }

    /**
     * Compares now against the stored refresh time. A missing key yields 0, so the difference is
     * the full epoch time in milliseconds, far above seven days, and the cache reads as stale.
     */
    private boolean isCacheFresh(long maxInterval) {
        boolean freshEnough;
        SharedPreferences prefs = getSharedPreferences("Location_Shared_Preferences", 0);
        long lastUpdate = prefs.getLong("Last_Update_City_Time", 0);
        long now = System.currentTimeMillis();
        freshEnough = (now - lastUpdate) <= maxInterval;
        return freshEnough;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (RESULT_OK == resultCode) {
            if (requestCode == requestCodeSearch && intent != null) {
                selectedCity = (City) intent.getSerializableExtra("CityEntity");
                if (!cityIdMode && !pickCityMode) {
                    LocationUtil.saveLocationCity(CitySelectActivity.this, selectedCity);
                }
                addRecentCity(selectedCity);
                saveRecentCities();

                if (pickCityMode) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("City_Obj", selectedCity);
                    setResult(resultCode, resultIntent);
                }
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void finish() {
        super.finish();
        if (!cityIdMode) {
            overridePendingTransition(R.anim.q, R.anim.a4);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The header is added before any adapter is set, since setAdapter is called later by the
     * network callback or the query task. Because of it, list position 0 is the header and every
     * adapter row is shifted by one.
     */
    private void initHeaderViews() {
        View header = View.inflate(getBaseContext(), R.layout.cj, null);
        viewCityMap = new HashMap<>();
        cityListView.addHeaderView(header);
        locationButton = (Button) header.findViewById(R.id.v6);
        recentCityGrid = (GridLayout) header.findViewById(R.id.v8);
        hotCityGrid = (GridLayout) header.findViewById(R.id.v_);
        recentCityContainer = (RelativeLayout) header.findViewById(R.id.a9p);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a fix the button retries location. After one it acts on selectedCity, and
                // a null or not-yet-open match shows the toast instead of choosing.
                if (!locationReady) {
                    locationButton.setText(getString(R.string.h2));
                    locationClient.startLocation();
                } else {
                    if (selectedCity != null && selectedCity.isServiceOpen()) {
                        if (!cityIdMode && !pickCityMode) {
                            addRecentCity(selectedCity);
                            saveRecentCities();
                            LocationUtil.saveLocationCity(CitySelectActivity.this, selectedCity);
                            finish();
                        } else {
                            resultCode = RESULT_OK;
                            pendingCity = selectedCity;
                            finishWithSelection();
                        }
                    } else {
                        ToastUtils.show("城市正在开通中");
                    }
                }
            }
        });
    }

    /**
     * Queues message 1 so the status view hides once database work is done. Each inflate into the
     * grid appends one button, so child i is the button just added, provided the grid started
     * empty; at most twelve cities are shown.
     */
    private void showHotCities(List<City> hotCities) {
        AppLogger.debug(hotCities.size() + "");
        uiHandler.sendEmptyMessage(1);
        for (int i = 0; i < hotCities.size() && i < this.maxHotCities; i++) {
            getLayoutInflater().inflate(R.layout.d4, hotCityGrid);
            Button btn = (Button) hotCityGrid.getChildAt(i);
            viewCityMap.put(btn, hotCities.get(i));
            btn.setText(hotCities.get(i).getName().replace("", ""));
            btn.setOnClickListener(cityClickListener);
        }
    }

    /**
     * Looks for an equal entry so the stored instance is kept, moves it to the front and trims to
     * three. Example: [A, B, C] plus D gives [D, A, B, C], then [D, A, B]; [A, B, C] plus B gives
     * [B, A, C] with no trim.
     */
    private void addRecentCity(City city) {
        City target = null;
        for (City cityItem : recentCities) {
            if (city.equals(cityItem)) {
                target = cityItem;
                break;
            }
        }
        if (target != null) {
            city = target;
        }
        recentCities.remove(city);
        recentCities.add(0, city);
        if (recentCities.size() > maxRecentCities) {
            recentCities = recentCities.subList(0, maxRecentCities);
        }
        showRecentCities(recentCities);
    }

    /**
     * Hides the section when the list is empty. On the first non-empty call it inflates one button
     * per city; later it adds at most one button, which is enough because addRecentCity grows the
     * list by one at most. Example: two saved cities make two buttons; choosing a new city gives
     * three cities, and since the grid holds two, one more is inflated. Buttons are then rebound
     * to the cities in list order.
     */
    private void showRecentCities(List<City> cities) {
        int cityCount = cities.size();
        if (cityCount == 0) {
            recentCityContainer.setVisibility(View.GONE);
        } else {
            recentCityContainer.setVisibility(View.VISIBLE);
            if (lastHotCount == 0) {
                for (int i = 0; i < cityCount; i++) {
                    getLayoutInflater().inflate(R.layout.d4, recentCityGrid);
                }
            } else {
                if (recentCityGrid.getChildCount() < cityCount) {
                    getLayoutInflater().inflate(R.layout.d4, recentCityGrid);
                }
            }
            for (int i = 0; i < recentCityGrid.getChildCount(); i++) {
                Button btn = (Button) recentCityGrid.getChildAt(i);
                City city = cities.get(i);
                btn.setText(city.getName().replace("", ""));
                viewCityMap.put(btn, city);
                btn.setOnClickListener(cityClickListener);
            }
            lastHotCount = cityCount;
        }
    }

    /**
     * Serializes the recent list through LocationUtil.toJson and commits it synchronously under
     * "RecentCity", which loadRecentCities reads back.
     */
    private void saveRecentCities() {
        JSONArray jsonArray = new JSONArray();
        for (City city : recentCities) {
            jsonArray.put(LocationUtil.toJson(city));
        }
        String jsonStr = jsonArray.toString();
        AppLogger.debug("------saveRecentCityToSP:" + jsonArray);
        getSharedPreferences("Location_Shared_Preferences", 0)
                .edit().putString("RecentCity", jsonStr).commit();
    }

    /**
     * An empty or unparseable stored string leaves recentCities empty; parse errors are only
     * logged.
     */
    private void loadRecentCities() {
        JSONArray jsonArray = null;
        String jsonStr = getSharedPreferences("Location_Shared_Preferences", 0).getString("RecentCity", "");
        AppLogger.debug("------getRecentCityFromSP:" + jsonStr);
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                jsonArray = new JSONArray(jsonStr);
            } catch (JSONException e) {
                AppLogger.error("从SharedPreferences解析最近城市列表出错：" + e + "JsonStr：" + jsonStr);
            }
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                City city = parseCity(jsonArray.optJSONObject(i));
                recentCities.add(city);
            }
        }
    }

    /**
     * Used on the cached path. It reads the "data" array from jsonData, logs a warning if it is
     * missing, and shows no loading indicator.
     */
    private void requestHotCities() {
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse, String message) {

            }

            @Override
            public void onSuccessWithData(JSONObject jsonResponse, JSONObject jsonData, String message) {
                JSONArray jsonDataHotCityList = jsonData.optJSONArray("data");
                if (jsonDataHotCityList != null) {
                    List<City> hotCityList = new ArrayList<>();
                    GetEntity.getHotCityEntity(jsonDataHotCityList, hotCityList);
                    showHotCities(hotCityList);
                } else {
                    AppLogger.warn("返回数据有误！");
                }
            }

            @Override
            public void onError(String message) {

            }
        };
        RequestConfig config = new RequestConfig();
        config.setActivity(this);
        config.setShowLoading(false);
        config.setCallback(callback);
        config.setView(findViewById(R.id.a2c));
        HttpManager.getInstance(this).getHotCityList(config);
    }

    /**
     * 请求城市列表
     */
    private void requestCityList(final Map<String, List<City>> cities) {
        final RequestConfig config = new RequestConfig();
        final JsonCallback requestCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse, String message) {

            }

            @Override
            public void onSuccessWithData(JSONObject jsonResponse, JSONObject jsonData, String message) {
                if (jsonResponse != null) {
                    JSONObject jsonDataCity = jsonResponse.optJSONObject("dictionaryCity");
                    JSONObject jsonDataOpenCity = jsonResponse.optJSONObject("dictionaryOpenCity");
                    JSONArray jsonDataHotCityList = jsonResponse.optJSONArray("hotCityList");
                    if (jsonDataCity != null && jsonDataOpenCity != null && jsonDataHotCityList != null) {
                        // The same response is parsed into the map twice, once with the flag true
                        // and once with false.
                        GetEntity.getCityEntity(jsonResponse, cities, indexLetters, true);
                        GetEntity.getCityEntity(jsonResponse, cities, indexLetters, false);

                        // A "!" key in the filled map is treated as no data, and the empty view is
                        // shown instead of the list.
                        if (cities.containsKey("!")) {
                            StatusViewUtils.showEmptyView(CitySelectActivity.this);
                        } else {
                            // The save starts only when the task is not already running, yet the
                            // refresh time below is written either way. After that, the adapter is
                            // built, the located city is matched and the hot cities are shown.
                            if (AsyncTask.Status.RUNNING != dbTask.getStatus()) {
                                dbTask.execute(saveRequest);
                            }
                            getSharedPreferences("Location_Shared_Preferences", 0).edit().putLong("Last_Update_City_Time", System.currentTimeMillis()).commit();

                            List<City> hotCityList = new ArrayList<>();
                            GetEntity.getHotCityEntity(jsonDataHotCityList, hotCityList);
                            AppLogger.debug(cities.size() + "");
                            cityAdapter = new CityListAdapter(CitySelectActivity.this, cities);
                            cityListView.setAdapter(cityAdapter);
                            updateLocatedCity();
                            showHotCities(hotCityList);
                        }
                    } else {
                        ToastUtils.show("返回数据有误");
                    }
                }
            }

            @Override
            public void onError(String message) {

            }
        };
        config.setActivity(this);
        config.setCallback(requestCallback);
        config.setView(findViewById(R.id.a2c));
        config.setShowLoading(false);
        HttpManager.getInstance(this).getCityList(config);
    }

    /**
     * Runs on the background thread through CityDbRequest mode 0. It drops the City table, then
     * saves every group's cities in one transaction. Failures are only logged, and dbSynced stays
     * false until onDbRequestDone sees mode 0.
     */
    private void saveCitiesToDb(Map<String, List<City>> cities) {
        dbSynced = false;
        List<City> allCities = new ArrayList<>();
        try {
            if (dbUtils == null) {
                dbUtils = DbUtils.create(UiUtil.getContext());
            }
            dbUtils.dropTable(City.class);
        } catch (Exception e) {
            AppLogger.error("数据库出错：" + e);
        }
        long startTime = System.currentTimeMillis();
        for (Map.Entry<String, List<City>> entry : cities.entrySet()) {
            allCities.addAll(entry.getValue());
        }
        try {
            dbUtils.configAllowTransaction(true);
            dbUtils.saveBindingIdAll(allCities);
        } catch (Exception e) {
            AppLogger.error("数据库Save数据出错：" + e);
        }
        AppLogger.debug(System.currentTimeMillis() - startTime + "");
    }

    @SuppressWarnings("unchecked")
    private void loadCitiesFromDb(Map<String, List<City>> cities) {
        dbBusy = true;
        try {
            if (dbUtils == null) {
                dbUtils = DbUtils.create(UiUtil.getContext());
            }
        } catch (Exception e) {
            AppLogger.error("数据库出错：" + e);
        }
        for (String letter : indexLetters) {
            List<City> letterCities = null;
            try {
                if (cityIdMode) {
                    letterCities = dbUtils.findAll(Selector.from(City.class).where("firstPY", "=", letter));
                } else {
                    letterCities = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("isServiceOpen", "=", true).and("firstPY", "=", letter)));
                }
            } catch (DbException e) {
                AppLogger.error("数据库FindAll出错：" + e);
            }
            if (letterCities != null && letterCities.size() > 0) {
                cities.put(letter, letterCities);
            }
        }
        dbBusy = false;
    }

    /**
     * 选择地区完成，设置结果后关闭界面
     */
    private void finishWithSelection() {
        if (cityIdMode || pickCityMode) {
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
            } else if (pendingCity != null) {
                if (pickCityMode) {
                    Intent intent = getIntent();
                    intent.putExtra("cityId", pendingCity.getId());
                    intent.putExtra("City_Obj", pendingCity);
                    setResult(resultCode, intent);
                }
                if (cityIdMode) {
                    LocationSelectEvent event = new LocationSelectEvent(pendingCity);
                    EventBus.getDefault().post(event);
                }
            }
            finish();
        }
    }

    @Override
    public void onLetterChanged(boolean show, String letter) {
        if (cityAdapter != null) {
            if (show && isRequestSuccess) {
                letterHint.setVisibility(View.VISIBLE);
                letterHint.setText(letter);
                int letterPosition = cityAdapter.getLetterPosition(letter);
                if (letterPosition != -1) {
                    cityListView.setSelection(letterPosition);
                }
            } else {
                letterHint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                AppLogger.debug("");
                locatedCityName = amapLocation.getCity();
                locationReady = true;
                uiHandler.sendEmptyMessage(3);
            } else {
                if (cityIdMode || pickCityMode) {
                    ToastUtils.show("定位失败，请手动选择城市");
                }
                AppLogger.error("AmapError location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Wraps the located name as ".*name.*" and scans every group, so a city whose name contains it
     * matches, and the last match in TreeMap order wins. Example: a located name "Foo" matches a
     * city named "Foo City". With a match, the plain name is shown. With a fix but no match,
     * highlighted text is shown. With neither, the button text is cleared.
     */
    private void updateLocatedCity() {
        AppLogger.debug("");
        String highlightText;
        String locationText = "";
        String regex = ".*" + locatedCityName + ".*";
        for (Map.Entry<String, List<City>> cityMapItem : cityGroups.entrySet()) {
            List<City> citiesItem = cityMapItem.getValue();
            for (City city : citiesItem) {
                if (city.getName().matches(regex)) {
                    selectedCity = city;
                }
            }
        }
        if (selectedCity != null) {
            AppLogger.debug("" + selectedCity.getName());
            locationText = locatedCityName.replace("", "");
        } else if (locationReady) {
            locationText = locatedCityName.replace("", "") + "";
            AppLogger.debug("定位成功映射失败：cityEntity为null");
            highlightText = AppUtil.highlightText(CitySelectActivity.this, locationText + "", "", R.color.c0).toString();
            locationButton.setText(highlightText);
            return;
        }
        locationButton.setText(locationText);
    }

    /**
     * Returns null for a null object; missing keys fall back to the opt defaults of an empty
     * string, false or 0.
     */
    private City parseCity(JSONObject jsonHospCity) {
        City cityEntity = new City();
        if (jsonHospCity != null) {
            cityEntity.setId(jsonHospCity.optString(""));
            cityEntity.setFirstPY(jsonHospCity.optString("firstPY"));
            cityEntity.setIsServiceOpen(jsonHospCity.optBoolean("isServiceOpen"));
            cityEntity.setName(jsonHospCity.optString("name"));
            cityEntity.setParentId(jsonHospCity.optString("parentId"));
            cityEntity.setSequence(jsonHospCity.optInt("sequence"));
        } else {
            cityEntity = null;
        }
        return cityEntity;
    }

    /**
     * A single instance serves both modes. onDestroy may set closeDbWhenDone so that the database
     * closes after the running work ends.
     */
    private class CityDbTask extends AsyncTask<CityDbRequest, Void, Map<String, List<City>>> {
        boolean closeDbWhenDone = false;
        private CityDbRequest request;

        @Override
        protected Map<String, List<City>> doInBackground(CityDbRequest... requests) {
            return runDbRequest(requests);
        }

        @Override
        protected void onPostExecute(Map<String, List<City>> cities) {
            onDbRequestDone(cities);
        }

        /**
         * Only the first request is used. Its shared map is returned so that onPostExecute
         * receives the same instance the request filled.
         */
        protected Map<String, List<City>> runDbRequest(CityDbRequest... requests) {
            request = requests[0];
            AppLogger.debug("------开始数据库操作：" + request.getMode());
            request.runOn();
            return request.getCityMap();
        }

        /**
         * A query (mode 1) builds a new adapter from the loaded map, and a save (mode 0) marks the
         * database as synced for the handler. The close flag is honoured last, after the results
         * are used.
         */
        protected void onDbRequestDone(Map<String, List<City>> cities) {
            AppLogger.debug("------完成数据库操作：" + request.getMode());
            if (modePrimary == request.getMode()) {
                cityAdapter = new CityListAdapter(CitySelectActivity.this, cities);
                cityListView.setAdapter(cityAdapter);
            } else if (request.getMode() == 0) {
                dbSynced = true;
            }
            if (dbUtils != null && closeDbWhenDone) {
                dbUtils.close();
            }
        }
    }

    /**
     * 数据库操作任务
     */
    private class CityDbRequest {
        private Map<String, List<City>> cityMap;
        private int mode;

        public CityDbRequest(Map<String, List<City>> cityMap, int mode) {
            this.cityMap = cityMap;
            this.mode = mode;
        }

        public Map<String, List<City>> getCityMap() {
            return cityMap;
        }

        public int getMode() {
            return mode;
        }

        public void runOn() {
            if (mode == 0) {//存储
                saveCitiesToDb(cityMap);
            } else if (modePrimary == mode) {//查询
                loadCitiesFromDb(cityMap);
            }
        }
    }

    /**
     * Flattens the letter groups into one row list of letter strings and City objects. Letter rows
     * have view type 0 and are the pinned section headers.
     */
    private class CityListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private Map<String, List<City>> groups;
        private Map<String, Integer> sectionPositions;
        private List<Object> rows;
        private Context context;

        public CityListAdapter(Context context, Map<String, List<City>> cities) {
            this.groups = cities;
            this.context = context;
            buildRows();
        }

        public int getLetterPosition(String letter) {
            Integer position = sectionPositions.get(letter);
            return position != null ? position : -1;
        }

        /**
         * Each group adds its letter and then its cities (all of them in cityId mode, only open
         * ones otherwise); a letter with no rows after it is removed. The stored position is the
         * rows index of the group's first city, and because of the single header view, that list
         * position is the letter row itself. Example: A=[a1 open, a2 closed], B=[b1 closed] in
         * default mode gives rows ["A", a1] and A maps to 1.
         */
        private void buildRows() {
            sectionPositions = new HashMap<>();
            rows = new ArrayList<>();
            for (Map.Entry<String, List<City>> group : groups.entrySet()) {
                rows.add(group.getKey());
                int oldSize = rows.size();
                if (cityIdMode) {
                    rows.addAll(group.getValue());
                } else {
                    for (City city : group.getValue()) {
                        if (city.isServiceOpen()) {
                            rows.add(city);
                        }
                    }
                }
                if (oldSize == rows.size()) {
                    rows.remove(rows.size() - 1);
                } else {
                    sectionPositions.put(group.getKey(), oldSize);
                }
            }
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 0;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // City ids must be numeric strings for Long.valueOf; letter rows report -1.
            return rows.get(position) instanceof City ? Long.valueOf(((City) rows.get(position)).getId()) : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) View.inflate(CitySelectActivity.this, R.layout.d5, null);
            }
            if (getItemViewType(position) == 0) {
                textView.setText((String) rows.get(position));
                textView.setBackgroundResource(R.color.l);
            } else {
                textView.setText(((City) rows.get(position)).getName().replace("", ""));
                textView.setTextColor(getResources().getColor(R.color.c1));
                textView.setBackgroundResource(R.drawable.cn);
            }
            return textView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof City ? 1 : 0;
        }
    }
}
