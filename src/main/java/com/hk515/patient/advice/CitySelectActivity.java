/*
 * Shows a city picker: a header with a location button and grids of recent and hot cities, above a
 * pinned A–Z list with a letter slide bar. When a local database copy exists and the last download
 * is at most seven days old, the list is read from the database and only hot cities are fetched.
 * Otherwise the full list is downloaded, shown, and saved to the database in the background. A
 * one-shot location fix is matched to the loaded cities by name. A chosen city becomes the current
 * and a recent city, or, when launched with "PickCity" or "CityId", is returned as a result or
 * posted as an event. The static flags sDbReady and sDbBusy, polled by uiHandler, hold UI steps
 * back until database work is done.
 */
package com.hk515.patient.advice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.hk515.patient.analytics.EventTracker;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.SysApplication;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.event.LocationSelectEvent;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.PinnedSectionListView;
import com.hk515.patient.view.SlideBar;
import com.hk515.patient.view.TitleBar;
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
 * Receives the one-shot location fix through onLocationChanged and slide-bar touches through
 * onTouchLetterChanged.
 */
public class CitySelectActivity extends BaseActivity implements AMapLocationListener, SlideBar.TouchLetterListener {

    private PinnedSectionListView listView;
    private SlideBar slideBar;
    private TextView hintView;
    private CityListAdapter adapter;

    /**
     * Keyed by section letter and kept in natural String order, so "#" sorts before "A". The
     * network path and both database operations fill this same map.
     */
    private Map<String, List<City>> cityGroups = new TreeMap<String, List<City>>();
    /**
     * Most recent first, at most maxRecentCount entries. After trimming, it becomes a subList view
     * of the earlier list.
     */
    private List<City> recentCities;

    private String[] sectionLetters;
    private GridLayout recentCityGrid;
    private RelativeLayout recentContainer;
    private Button locationButton;
    private GridLayout hotCityGrid;
    private TitleBar titleBar;
    private AMapLocationClient locationClient;

    private City locatedCity;
    /**
     * Holds the text "null" until a successful fix replaces it with the fix's city name.
     */
    private String currentCityName = "null";
    private boolean hasLocalCities = false;
    /**
     * True when the launcher passed a "CityId" extra. In this mode the list includes cities whose
     * service is not open, auto-location is skipped, and the choice is posted through EventBus.
     */
    private boolean cityIdProvided = false;
    private boolean locationSucceeded = false;
    /**
     * Set from the "PickCity" extra. In this mode the chosen city is handed back through
     * setResult.
     */
    private boolean pickCityMode = false;
    /**
     * Switched to RESULT_OK just before finishWithSelection when a city is chosen, so finishing
     * without a choice reports a cancel.
     */
    private int resultCode = Activity.RESULT_CANCELED;

    private final int maxRecentCount = 3;
    private final int maxHotCount = 12;
    /**
     * What codes for uiHandler messages: modeLocal dismisses the dialog, modeHot starts the
     * database query, modeAll maps the located city.
     */
    private final int modeLocal = 1;
    private final int modeHot = 2;
    private final int modeAll = 3;

    /**
     * Both operations wrap cityGroups itself, so a query fills the same map that mapLocatedCity
     * later scans.
     */
    private CityDbOperation saveOperation = new CityDbOperation(cityGroups, CityDbOperation.MODE_SAVE);
    private CityDbOperation queryOperation = new CityDbOperation(cityGroups, CityDbOperation.MODE_QUERY);
    /**
     * One task instance is shared by the save and query paths, and both check its status before
     * calling execute.
     */
    private CityDbTask dbTask = new CityDbTask();
    /**
     * Each message re-posts itself after a delay until its condition holds, so work that depends
     * on the database waits without blocking the UI thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case modeLocal:
                    // The dialog is dismissed only when no query is running and no save is
                    // pending; otherwise the check repeats every 1000 ms.
                    if (!sDbBusy && sDbReady)
                        DialogUtils.dismiss(CitySelectActivity.this);
                    else
                        this.sendEmptyMessageDelayed(modeLocal, 1000);
                    break;
                case modeHot:
                    // Starts the query when the task is not running; while it runs, the check
                    // repeats every 1000 ms.
                    if (AsyncTask.Status.RUNNING != dbTask.getStatus())
                        dbTask.execute(queryOperation);
                    else
                        this.sendEmptyMessageDelayed(modeHot, 1000);
                    break;
                case modeAll:
                    // Mapping reads cityGroups, so it waits in 500 ms steps until the database is
                    // idle and ready.
                    if (!sDbBusy && sDbReady)
                        mapLocatedCity();
                    else
                        this.sendEmptyMessageDelayed(modeAll, 500);
                    break;
            }
        }
    };

    /**
     * Set false by saveCitiesToDb and back to true in onOperationDone on the UI thread. Because it
     * is static, its value carries over to later instances of this activity.
     */
    public static boolean sDbReady = true;
    /**
     * True only while loadCitiesFromDb is running.
     */
    private static boolean sDbBusy = false;

    /**
     * Number of recent cities at the last showRecentCities call. Zero means the recent grid has
     * not been filled yet.
     */
    private int lastHotCount = 0;
    /**
     * Maps each hot and recent button to its city, for cityClickListener to look up.
     */
    private Map<View, City> viewCityMap;
    private City selectedCity;
    private final int requestCodeSearch = 100;

    @Override protected void onStart() {
        super.onStart();
        // A save left running by an earlier instance leaves sDbReady false. Hot-city dismissal
        // and location mapping check that flag, so they wait for it.
    }

    @Override protected void onDestroy() {
        LogUtils.debug(getClass().getSimpleName() + "进入 onDestroy 方法");
        if (null != this.locationClient) {
            this.locationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {

        // Auto-location starts on each focus gain until a fix succeeds, and never in "CityId"
        // mode. The button shows the locating text meanwhile.
        if (!locationSucceeded && locationClient != null && !cityIdProvided && hasFocus) {
            LogUtils.debug("---自动定位开始");
            locationButton.setText(getString(R.string.h2));
            locationClient.startLocation();
        }
        super.onWindowFocusChanged(hasFocus);

    }

    @Override protected void initView() {
        this.setContentView(R.layout.fe);
        setPageCode("XZCS1000");
        titleBar = (TitleBar) findViewById(R.id.ck);
        listView = (PinnedSectionListView) findViewById(R.id.gy);
        slideBar = (SlideBar) findViewById(R.id.gz);
        hintView = (TextView) findViewById(R.id.h0);
        final View headerView = findViewById(R.id.gx);

        // Search opens SearchActivity with type 3, and its result returns through onActivityResult
        // under requestCodeSearch.
        Button searchButton = (Button) headerView.findViewById(R.id.wn);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent searchIntent = new Intent(CitySelectActivity.this, SearchActivity.class);
                searchIntent.putExtra("SEARCH_TYPE", 3);
                if (cityIdProvided) {
                    searchIntent.putExtra("ChangeProfile", cityIdProvided);
                    // In "CityId" mode this activity joins the "ChangeProfile" group, and the
                    // search screen is told the mode.
                    SysApplication.getInstance().addActivityToGroup("ChangeProfile", CitySelectActivity.this);
                }
                CitySelectActivity.this.startActivityForResult(searchIntent, requestCodeSearch);
            }
        });

        slideBar.setOnTouchLetterChangeListener(this);
        listView.setShadowVisible(false);
        listView.setOnItemClickListener(itemClickListener);

        bindHeaderViews();

        // The 27 section keys, queried in this order by loadCitiesFromDb and used by GetEntity to
        // group downloaded cities.
        sectionLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

        // Battery-saving mode with a single fix per start. The client is only configured here; it
        // is started on focus or by the location button.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setOnceLocation(true);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(mLocationOption);
    }

    @Override
    public void initData() {
        recentCities = new LinkedList<City>();

        pickCityMode = getIntent().getBooleanExtra("PickCity", false);
        cityIdProvided = getIntent().getStringExtra("CityId") != null;
        if (!cityIdProvided) {
            if (!pickCityMode)
                titleBar.setTextTitle("当前城市 - " + CityUtils.getCurrentCityName(this).replace("市", ""));
            titleBar.setBackIcon();
            titleBar.setBackAnimation(R.anim.q, R.anim.a4);
        }

        loadRecentCities();

        // One week in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000.
        boolean locationCached = isLocationCacheFresh(7 * 24 * 60 * 60 * 1000);
        showRecentCities(recentCities);

        DbUtils dbUtils = DbUtils.create(this);
        try {
            // True only when the City table exists and holds at least one row. A DbException
            // leaves it false, which forces a full download.
            hasLocalCities = dbUtils.tableIsExist(City.class) && dbUtils.count(City.class) > 0;
        } catch (DbException e) {
            LogUtils.error("数据库tableIsExist出错：" + e);
        }

        // The database path needs both a local copy and a fresh stamp. modeHot queues the query
        // while hot cities come from the network; otherwise everything is downloaded.
        if (hasLocalCities && locationCached) {
            uiHandler.sendEmptyMessage(modeHot);
            requestHotCities();
        } else {
            requestCityList(cityGroups);
        }
    }

    private boolean isLocationCacheFresh(long timeSpan) {
        long lastUpdateTime = getSharedPreferences("Location_Shared_Preferences", MODE_PRIVATE).getLong("Last_Update_City_Time", 0);
        // A missing stamp reads as 0, so the difference is the whole epoch time and the result is
        // false. A stamp from 3 days ago gives 259,200,000 ≤ 604,800,000, so the result is true.
        return (System.currentTimeMillis() - lastUpdateTime) <= timeSpan;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Search result: the city becomes recent, and current outside pick and "CityId" modes.
        // In pick mode it is also returned under "City_Obj".
        if (Activity.RESULT_OK == resultCode && requestCode == requestCodeSearch && data != null) {
            // The city picked in search also becomes locatedCity, which the location button reads
            // if the screen stays open.
            locatedCity = (City) data.getSerializableExtra("CityEntity");
            if (!cityIdProvided && !pickCityMode)
                CityUtils.saveCurrentCity(CitySelectActivity.this, locatedCity);
            addRecentCity(locatedCity);
            saveRecentCities();

            if (pickCityMode) {
                Intent cityData = new Intent();
                cityData.putExtra("City_Obj", locatedCity);
                setResult(resultCode, cityData);
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void finish() {
        super.finish();
        // The same exit animation initData sets on the title bar, which it also applies only
        // without "CityId".
        if (!cityIdProvided)
            overridePendingTransition(R.anim.q, R.anim.a4);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The back key is handled here by finish and is not passed on to the superclass.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 绑定UI
     */
    private void bindHeaderViews() {
        // The header is the list's only header view, so each list position is one more than the
        // adapter index.
        View view = View.inflate(this.getBaseContext(), R.layout.cj, null);
        viewCityMap = new HashMap<View, City>();
        listView.addHeaderView(view);

        locationButton = (Button) view.findViewById(R.id.v6);
        recentCityGrid = (GridLayout) view.findViewById(R.id.v8);
        hotCityGrid = (GridLayout) view.findViewById(R.id.v_);

        recentContainer = (RelativeLayout) view.findViewById(R.id.a5a);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Three states: before a fix, the button retries location; a fix with no matched
                // open city shows a toast; otherwise the matched city is chosen.
                if (!locationSucceeded) {
                    locationButton.setText(getString(R.string.h2));
                    locationClient.startLocation();
                } else if (locatedCity == null || !locatedCity.isServiceOpen()) {
                    ToastUtils.show("城市正在开通中");
                } else {
                    // In result modes, the city goes back to the caller. Otherwise it is stored as
                    // a recent and current city, and the screen closes.
                    if (cityIdProvided || pickCityMode) {
                        CitySelectActivity.this.resultCode = Activity.RESULT_OK;
                        selectedCity = locatedCity;
                        finishWithSelection();
                    } else {
                        addRecentCity(locatedCity);
                        saveRecentCities();
                        CityUtils.saveCurrentCity(CitySelectActivity.this, locatedCity);
                        finish();
                    }
                }
            }
        });
    }

    private void showHotCities(List<City> hotList) {
        LogUtils.debug("------进入updateHeader，热门城市容量：" + hotList.size());
        // Queues dismissal of the dialog, which waits for any database work to finish.
        uiHandler.sendEmptyMessage(modeLocal);
        for (int i = 0; i < hotList.size(); i++) {
            // At most maxHotCount buttons: a list of 15 gives 12.
            if (i >= maxHotCount)
                break;
            // Each inflate appends one button to the grid, and child i is paired with hotList
            // entry i.
            getLayoutInflater().inflate(R.layout.d4, hotCityGrid);
            Button button = (Button) hotCityGrid.getChildAt(i);

            viewCityMap.put(button, hotList.get(i));
            button.setText(hotList.get(i).getName().replace("市", ""));
            button.setOnClickListener(cityClickListener);
        }
    }

    private void addRecentCity(City newCity) {
        // Reuses the stored instance equal to newCity, so the remove below drops the old entry and
        // no duplicate is added.
        City favorite = null;
        for (City cachedCity : recentCities) {
            if (newCity.equals(cachedCity)) {
                favorite = cachedCity;
                break;
            }
        }
        if (favorite != null)
            newCity = favorite;

        // Move-to-front with a cap: [A,B,C] plus D gives [D,A,B,C], trimmed to [D,A,B]; [A,B,C]
        // plus B gives [B,A,C].
        recentCities.remove(newCity);
        recentCities.add(0, newCity);
        if (recentCities.size() > maxRecentCount)
            recentCities = recentCities.subList(0, maxRecentCount);
        showRecentCities(recentCities);
    }

    private void showRecentCities(List<City> recentList) {
        int recentCount = recentList.size();
        // With no recent cities, the whole recent section is hidden.
        if (recentCount == 0) {
            recentContainer.setVisibility(View.GONE);
            return;
        } else {
            recentContainer.setVisibility(View.VISIBLE);
        }

        // The first fill inflates one button per city. Later calls add at most one, which matches
        // addRecentCity growing the list by one at most.
        if (lastHotCount == 0) {
            for (int i = 0; i < recentCount; i++)
                getLayoutInflater().inflate(R.layout.d4, recentCityGrid);
        } else if (recentCityGrid.getChildCount() < recentCount) {
            getLayoutInflater().inflate(R.layout.d4, recentCityGrid);
        }

        // Buttons are rebound by index, so button j always shows recentList entry j in its current
        // order.
        for (int j = 0; j < recentCityGrid.getChildCount(); j++) {
            Button recentButton = (Button) recentCityGrid.getChildAt(j);
            City targetCity = recentList.get(j);
            recentButton.setText(targetCity.getName().replace("市", ""));

            viewCityMap.put(recentButton, targetCity);
            recentButton.setOnClickListener(cityClickListener);
        }
        lastHotCount = recentCount;
    }

    private void saveRecentCities() {
        JSONArray cities = new JSONArray();
        for (City city : recentCities) {
            cities.put(CityUtils.toJson(city));
        }
        LogUtils.debug("------saveRecentCityToSP:" + cities);
        // commit writes synchronously, so the list is stored before finish runs.
        getSharedPreferences("Location_Shared_Preferences", MODE_PRIVATE)
                .edit().putString("RecentCity", cities.toString()).commit();
    }

    private void loadRecentCities() {
        // The list is stored as a JSON array string. A missing key reads as an empty string, which
        // is skipped.
        String cityStr = getSharedPreferences("Location_Shared_Preferences", MODE_PRIVATE).getString("RecentCity", "");
        LogUtils.debug("------getRecentCityFromSP:" + cityStr);
        JSONArray jsonArray = null;
        if (!StringUtils.isEmpty(cityStr)) {
            try {
                // A malformed string is only logged, and recentCities stays empty.
                jsonArray = new JSONArray(cityStr);
            } catch (JSONException e) {
                LogUtils.error("从SharedPreferences解析最近城市列表出错：" + e + "JsonStr：" + cityStr);
            }
        }

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                City city = parseRecentCity(jsonArray.optJSONObject(i));
                recentCities.add(city);
            }
        }
    }

    private void requestHotCities() {
        ResponseCallback rc = new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject json, JSONObject packedJson, String msgErr) {

                // Hot cities are read from the "data" array. When it is absent, a warning is
                // logged and the hot grid stays empty.
                JSONArray hotCityValues = packedJson.optJSONArray("data");

                if (hotCityValues != null) {
                    ArrayList<City> hotCities = new ArrayList<City>();
                    GetEntity.getHotCityEntity(hotCityValues, hotCities);
                    showHotCities(hotCities);
                } else {
                    LogUtils.warn("返回数据有误！");
                }

            }

            // Failures and errors are ignored, so the hot grid just stays empty.
            @Override
            public void onFailure(JSONObject json, String msgErr) {
            }

            @Override
            public void onError(String code) {
            }
        };

        RequestBuilder rb = new RequestBuilder();
        rb.setContext(this);
        rb.setShowLoading(false);
        rb.setCallback(rc);
        rb.setLoadingView(findViewById(R.id.a2c));
        RequestManager.getInstance(this).getHotCities(rb);

    }

    private void requestCityList(final Map<String, List<City>> groups) {

        ResponseCallback rc = new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject json, JSONObject packedJson, String msgErr) {
                JSONObject dictionaryCity = json.optJSONObject("dictionaryCity");
                JSONObject dictionaryOpenCity = json.optJSONObject("dictionaryOpenCity");
                JSONArray hotCityValues = json.optJSONArray("hotCityList");
                // All three keys must be present; otherwise only a toast is shown and nothing is
                // stored.
                if (dictionaryCity != null && dictionaryOpenCity != null && hotCityValues != null) {
                    GetEntity.getCityEntity(json, groups, sectionLetters, true);
                    GetEntity.getCityEntity(json, groups, sectionLetters, false);
                    // A "!" key in the filled groups shows an error dialog and skips saving, the
                    // stamp, and all display.
                    if (groups.containsKey("!")) {
                        DialogUtils.showError(CitySelectActivity.this);
                    } else {
                        // Saves this same groups map on the background task. sDbReady stays false
                        // until the save completes.
                        if (AsyncTask.Status.RUNNING != dbTask.getStatus())
                            dbTask.execute(saveOperation);

                        // Stamps the download time, so for the next seven days a launch takes the
                        // database path.
                        getSharedPreferences("Location_Shared_Preferences", MODE_PRIVATE)
                                .edit().putLong("Last_Update_City_Time", System.currentTimeMillis()).commit();

                        ArrayList<City> hotCities = new ArrayList<City>();
                        GetEntity.getHotCityEntity(hotCityValues, hotCities);

                        LogUtils.debug("----共有 " + groups.size() + " 组城市");
                        adapter = new CityListAdapter(CitySelectActivity.this, groups);
                        listView.setAdapter(adapter);
                        // Called directly here, because cityGroups is already filled from the
                        // response.
                        mapLocatedCity();
                        showHotCities(hotCities);
                    }
                } else {
                    ToastUtils.show("返回数据有误");
                }

            }

            @Override
            public void onFailure(JSONObject json, String msgErr) {

            }

            @Override
            public void onError(String code) {

            }
        };

        RequestBuilder rb = new RequestBuilder();
        rb.setContext(this);
        rb.setCallback(rc);
        rb.setLoadingView(findViewById(R.id.a2c));
        rb.setShowLoading(false);
        RequestManager.getInstance(this).getCityList(rb);
    }

    private void saveCitiesToDb(Map<String, List<City>> groups) {
        // Cleared before any database work, so handler steps that check it wait until
        // onOperationDone sets it again.
        sDbReady = false;
        List<City> cities = new ArrayList<City>();
        DbUtils dbUtils = DbUtils.create(this);
        try {
            // The table is replaced as a whole. A failed drop is logged, and the save still goes
            // ahead.
            dbUtils.dropTable(City.class);
        } catch (DbException e) {
            LogUtils.error("数据库Drop出错：" + e);
        }
        dbUtils.configAllowTransaction(true);
        long startTime = System.currentTimeMillis();

        // Flattens every section into one list for a single batch save.
        for (Map.Entry<String, List<City>> item : groups.entrySet()) {
            cities.addAll(item.getValue());
        }
        try {
            dbUtils.saveBindingIdAll(cities);
        } catch (DbException e) {
            LogUtils.error("数据库Save数据出错：" + e);
        }
        dbUtils.close();
        LogUtils.debug("存储耗时：" + (System.currentTimeMillis() - startTime));
    }

    private void loadCitiesFromDb(Map<String, List<City>> groups) {
        // Marks a query as running, so dialog dismissal and location mapping wait until it ends.
        sDbBusy = true;
        List<City> citiesInDb;
        DbUtils dbUtils = DbUtils.create(this);

        for (String key : sectionLetters) {
            citiesInDb = null;
            try {
                // In "CityId" mode every city is loaded; otherwise only cities with isServiceOpen
                // true.
                if (cityIdProvided)
                    citiesInDb = dbUtils.findAll(Selector.from(City.class).where("firstPY", "=", key));
                else
                    citiesInDb = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("isServiceOpen", "=", true).and("firstPY", "=", key)));
            } catch (DbException e) {
                LogUtils.error("数据库FindAll出错：" + e);
            }
            // Letters with no cities get no map entry, so they produce no section in the list.
            if (citiesInDb != null && citiesInDb.size() > 0)
                groups.put(key, citiesInDb);
        }
        dbUtils.close();
        // DbExceptions are caught inside the loop, so this line is reached after failed queries
        // too.
        sDbBusy = false;
    }

    private void finishWithSelection() {
        // Does nothing outside "CityId" and pick modes.
        if (cityIdProvided || pickCityMode) {
            if (resultCode == Activity.RESULT_CANCELED) {
                this.setResult(Activity.RESULT_CANCELED);
            } else if (selectedCity != null) {
                if (pickCityMode) {
                    // The launching intent is reused as the result data, with the id and the city
                    // added.
                    Intent cityData = getIntent();
                    cityData.putExtra("CityId", selectedCity.getId());
                    cityData.putExtra("City_Obj", selectedCity);
                    setResult(resultCode, cityData);
                }

                if (cityIdProvided) {
                    // In "CityId" mode, the choice is posted to the default EventBus instead of
                    // being returned as a result.
                    LocationSelectEvent event = new LocationSelectEvent(selectedCity);
                    EventBus.getDefault().post(event);
                }
            }
            this.finish();
        }
    }

    /**
     * database operation: saves or queries the grouped cities
     */
    private class CityDbOperation {
        public static final int MODE_SAVE = 0;
        public static final int MODE_QUERY = 1;

        private int mode;
        private Map<String, List<City>> map;

        public CityDbOperation(Map<String, List<City>> map, int mode) {
            this.map = map;
            this.mode = mode;
        }

        public Map<String, List<City>> getMap() {
            return this.map;
        }

        public int getMode() {
            return this.mode;
        }

        /**
         * Runs on the calling thread, which is the task's background thread.
         */
        public void execute() {
            if (mode == MODE_SAVE)
                saveCitiesToDb(map);
            else if (MODE_QUERY == mode)
                loadCitiesFromDb(map);

        }

    }

    /**
     * database operation task
     *
     */
    private class CityDbTask extends AsyncTask<CityDbOperation, Void, Map<String, List<City>>> {

        /**
         * Kept so that onOperationDone, on the UI thread, can tell which mode finished.
         */
        private CityDbOperation operation;

        @Override
        protected Map<String, List<City>> doInBackground(CityDbOperation... params) {
            return runOperation(params);
        }

        @Override
        protected void onPostExecute(Map<String, List<City>> result) {
            onOperationDone(result);
        }

        protected Map<String, List<City>> runOperation(CityDbOperation... operations) {
            // Only the first operation passed is run.
            operation = operations[0];
            LogUtils.debug("------开始数据库操作：" + operation.getMode());
            operation.execute();
            return operation.getMap();
        }

        protected void onOperationDone(Map<String, List<City>> map) {
            LogUtils.debug("------完成数据库操作：" + operation.getMode());
            // A query result becomes a new list adapter. A finished save releases the sDbReady
            // flag.
            if (CityDbOperation.MODE_QUERY == operation.getMode()) {
                adapter = new CityListAdapter(CitySelectActivity.this, map);
                listView.setAdapter(adapter);
            } else if (operation.getMode() == CityDbOperation.MODE_SAVE) {
                sDbReady = true;
            }
        }

    }

    /**
     * event listener
     *
     */
    private View.OnClickListener cityClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only hot and recent buttons are in the map. A city whose service is not open is
            // ignored without any message.
            City city = viewCityMap.get(v);
            if (city != null && city.isServiceOpen()) {
                if (!cityIdProvided && !pickCityMode) {
                    EventTracker.getInstance().onEvent("JZ100012");
                    addRecentCity(city);
                    saveRecentCities();
                    CityUtils.saveCurrentCity(CitySelectActivity.this, city);
                    CitySelectActivity.this.finish();
                } else {
                    CitySelectActivity.this.resultCode = Activity.RESULT_OK;
                    selectedCity = city;
                    finishWithSelection();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.debug("------点击位置：" + position);
            // Section title rows and the header view do not give a City item, so clicks on them
            // are ignored.
            if (listView.getItemAtPosition(position) instanceof City) {
                City city = (City) listView.getItemAtPosition(position);
                LogUtils.debug("------点击城市名称：" + city.getName());
                if (!cityIdProvided && !pickCityMode) {
                    EventTracker.getInstance().onEvent("JZ100012");
                    // In normal mode, a closed city shows a toast and the screen still closes,
                    // without storing that city.
                    if (city.isServiceOpen()) {
                        CityUtils.saveCurrentCity(CitySelectActivity.this, city);
                        addRecentCity(city);
                        saveRecentCities();
                    } else if (!city.isServiceOpen()) {
                        ToastUtils.show("城市正在开通中");
                    }
                    CitySelectActivity.this.finish();
                } else {
                    // Closed cities reach this branch only in "CityId" mode, since only that mode
                    // lists them.
                    CitySelectActivity.this.resultCode = Activity.RESULT_OK;
                    selectedCity = city;
                    finishWithSelection();
                }
            }
        }
    };

    @Override
    public void onTouchLetterChanged(boolean isTouch, String letter) {
        if (isTouch && isRequestSuccess) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(letter);
            // getSectionPosition returns -1 for letters that have no section, and the list is left
            // where it is.
            int position = adapter.getSectionPosition(letter);
            if (position != -1) {
                listView.setSelection(position);
            }
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        if (null != loc) {
            // An error code of 0 means the fix succeeded.
            if (loc.getErrorCode() == 0) {
                LogUtils.debug("----SDK定位成功");
                currentCityName = loc.getCity();
                locationSucceeded = true;
                // Goes through the handler, so mapping waits for any database save or query.
                uiHandler.sendEmptyMessage(modeAll);
            } else {
                // The failure toast is shown only in result modes; normal mode just logs the
                // error.
                if (cityIdProvided || pickCityMode)
                    ToastUtils.show("定位失败，请手动选择城市");
                LogUtils.error("AmapError location Error, ErrCode:" + loc.getErrorCode() + ", errInfo:" + loc.getErrorInfo());
            }
        }
    }

    private void mapLocatedCity() {
        LogUtils.debug("---进入定位城市映射");

        // Substring match: a fix of "深圳市" builds ".*深圳市.*", which matches a city named "深圳市".
        String pattern = ".*" + currentCityName + ".*";
        for (Map.Entry<String, List<City>> listCity : cityGroups.entrySet()) {
            for (City city : listCity.getValue()) {
                // Every match overwrites the previous one, so the last match in sorted section
                // order wins.
                if (city.getName().matches(pattern))
                    locatedCity = city;
            }
        }

        String selectText = "正在定位中";
        if (locatedCity != null) {
            LogUtils.debug("存储定位城市映射结果：" + locatedCity.getName());
            // The button shows the fix's city name with "市" removed, not the matched city's name.
            selectText = currentCityName.replace("市", "");
        } else if (locationSucceeded) {
            // A fix with no matching open city shows the name plus the notice, with the bracketed
            // part passed for highlighting in color c0.
            String textToFormat = currentCityName.replace("市", "") + " ( 该城市暂未开通服务 )";
            LogUtils.debug("定位成功映射失败：cityEntity为null");
            selectText = CacheKeyUtils
                    .highlight(this, textToFormat + " ", "( 该城市暂未开通服务 )", R.color.c0)
                    .toString();
        }

        locationButton.setText(selectText);
    }

    /**
     * Flattens the groups into one list where a String section title is followed by its cities.
     * Titles are view type 0 and are pinned.
     */
    private class CityListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private Context context;
        private List<Object> items;
        private Map<String, Integer> sectionPositions;
        private Map<String, List<City>> groups;

        public CityListAdapter(Context context, Map<String, List<City>> groups) {
            this.groups = groups;
            this.context = context;
            buildItems();
        }

        public int getSectionPosition(String index) {
            Integer token = sectionPositions.get(index);
            return token != null ? token.intValue() : -1;
        }

        private void buildItems() {
            sectionPositions = new HashMap<String, Integer>();
            items = new ArrayList<Object>();
            int position;

            for (Map.Entry<String, List<City>> city : groups.entrySet()) {
                items.add(city.getKey());
                // Index of the section's first city. With the header in front, it equals the list
                // position of the title row: with 2 cities in "A", items are ["A",c1,c2] and A
                // maps to 1; then "B" is at index 3 and maps to 4.
                position = items.size();

                // Only "CityId" mode lists closed cities; other modes keep open cities only.
                if (cityIdProvided) {
                    items.addAll(city.getValue());
                } else {
                    for (City cityEntity : city.getValue()) {
                        if (cityEntity.isServiceOpen())
                            items.add(cityEntity);
                    }
                }

                // A section with no cities left loses its title and gets no position entry.
                if (position == items.size()) {
                    items.remove(items.size() - 1);
                } else {
                    sectionPositions.put(city.getKey(), position);
                }

            }
        }

        @Override
        public boolean isItemViewTypePinned(int type) {
            return type == 0;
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
            // City ids are stored as strings and parsed to a long here; title rows return -1.
            return items.get(position) instanceof City ? Long.valueOf(((City) items.get(position)).getId()) : -1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled views are reused and restyled below for their row type.
            if (view == null) {
                view = View.inflate(CitySelectActivity.this, R.layout.d5, null);
            }
            TextView textView = (TextView) view;

            if (getItemViewType(position) == 0) {
                textView.setText((String) items.get(position));
                textView.setBackgroundResource(R.color.l);
            } else {
                textView.setText(((City) items.get(position)).getName().replace("市", ""));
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
            return items.get(position) instanceof City ? 1 : 0;
        }
    }

    /**
     * Builds a City from one stored JSON object, using the opt defaults for missing fields. A null
     * object gives null.
     */
    private City parseRecentCity(JSONObject json) {
        City city = new City();
        if (null != json) {

            city.setId(json.optString("id"));
            city.setFirstPY(json.optString("firstPY"));
            city.setIsServiceOpen(json.optBoolean("isServiceOpen"));
            city.setName(json.optString("name"));
            city.setParentId(json.optString("parentId"));
            city.setSequence(json.optInt("sequence"));

        } else {
            city = null;
        }
        return city;
    }

}
