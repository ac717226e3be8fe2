/*
 * Runs one search screen whose behaviour is picked by the SEARCH_TYPE extra: hospitals (1) and
 * doctors (2) are queried from the server page by page, cities (3) are matched in a local
 * database, and type 4 only sets a hint and turns off pull refresh. Pressing the keyboard's search
 * action stores the keyword in that type's history and calls loadSearchResults from index 0 with
 * 20 items. A bottom pull asks for the next page, using the current list size as the start index,
 * and a top pull reloads from 0. The flags loadingMore and noMoreData are shared by the refresh
 * listener, the search triggers and the response callback. They decide whether a response replaces
 * the list, appends to it or stops further bottom pulls. When the field is empty, the list shows
 * keyword history instead, with a footer that clears it.
 */
package com.hk515.patient.activity.visit.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.activity.base.adapter.BaseDoctorListAdapter;
import com.hk515.patient.activity.base.adapter.BaseHospitalListAdapter;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.utils.userrecord.UserRecordStore;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.event.LocationSelectEvent;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 独立出来的供各种搜索使用的Activity
 * 可以跳转到指定详情界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
    /** 回退按钮 */
    private TextView backButton;
    /** 搜索框 */
    private EditText searchEdit;
    /** 搜索结果列表 */
    private MyListView resultListView;
    /** 空时显示 */
    private TextView emptyTextView;
    /** 关键字历史列表 */
    private List<String> keywordList;
    /** 将要查询的关键字 */
    private String keyword;
    /** 关键字适配器 */
    private KeywordAdapter keywordAdapter;
    /** 关键字历史记录 */
    private UserRecordStore keywordHistory;
    /** 搜索类型：1-医院，2-医生 */
    private int searchType;
    /** 医生类型，决定解析的医生列表字段 */
    private int doctorType;
    /** 当前展示为关键字历史 */
    private boolean showingHistory = true;
    /** 是否已添加footerView */
    private boolean footerAdded = false;
    /** 清空搜索历史记录 */
    private View footerView;

    /** 展示的无结果的View */
    private RelativeLayout emptyLayout;
    /** 刷新布局 */
    private SwipyRefreshLayout refreshLayout;
    /** loading more 标记 */
    private Boolean loadingMore = false;
    /** 医院列表数据 */
    private ArrayList<HospitalInfo> hospitalList;
    /** 医生列表数据 */
    private List<DoctorInfo> doctorList;
    /** 是否没有更多数据 */
    private boolean noMoreData;
    /** 医院列表适配器 */
    private BaseHospitalListAdapter hospitalAdapter;
    /** 医生列表适配器 */
    private BaseDoctorListAdapter doctorAdapter;
    /** 城市列表适配器 */
    private CityAdapter cityAdapter;
    /** 城市数据库是否可用标记 */
    private final int cityCheckWhat = 100;

    @Override
    protected void initView() {
        setContentView(R.layout.bf);
        backButton = (TextView) findViewById(R.id.rn);
        searchEdit = (EditText) findViewById(R.id.rm);
        resultListView = (MyListView) findViewById(R.id.gb);
        emptyTextView = (TextView) findViewById(R.id.rq);
        // Inflated without a parent so it can be added to and removed from the list as a footer
        // many times; only showHistory attaches it.
        footerView = View.inflate(this, R.layout.c6, null);
        emptyLayout = (RelativeLayout) findViewById(R.id.ro);


        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);
        refreshLayout.setEnabled(true);
        // BOTH lets a top pull reload the first page and a bottom pull fetch the next one; the
        // direction is narrowed to TOP once the last page is reached.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setupDefaults();
        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void initData() {
        // Without extras searchType stays 0, so none of the type branches run: no hint, no history
        // is saved or shown, and loadSearchResults sends no request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchType = bundle.getInt("SEARCH_TYPE");
            doctorType = bundle.getInt("DOC_TYPE");
            if (searchType == 1) {
                searchEdit.setHint("搜索医院");
                setPageCode("SS1200");
            } else if (searchType == 2) {
                searchEdit.setHint("搜索医生");
                setPageCode("SS1100");
            } else if (searchType == 3) {
                searchEdit.setHint("输入城市名或拼音查询");
                // City matching is local and not paged, so pull refresh is turned off for this
                // type and for type 4.
                refreshLayout.setEnabled(false);
                setPageCode("XZCS1100");
            } else if (searchType == 4) {
                searchEdit.setHint("输入医院名或拼音查询");
                refreshLayout.setEnabled(false);
            }
        }

        /** 回退 */
        backButton.setOnClickListener(this);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击后清空关键字搜索列表
                if (searchType == 1) {
                    // Each clear call empties the stored history for the current type and returns
                    // the list that becomes the new adapter data; type 4 keeps the old
                    // keywordList.
                    keywordList = keywordHistory.clearKeywords();
                } else if (searchType == 2) {
                    keywordList = keywordHistory.clearDocKeywords();
                } else if (searchType == 3) {
                    keywordList = keywordHistory.clearCityKeywords();
                }
                keywordAdapter = new KeywordAdapter(keywordList);
                resultListView.removeFooterView(footerView);
                resultListView.setAdapter(keywordAdapter);

                // Reset so the next showHistory can attach the footer again once there are
                // keywords.
                footerAdded = false;
            }
        });

        // The store is opened here and closed in onDestroy; the listeners set below use it, so it
        // must exist before any of them can fire.
        keywordHistory = new UserRecordStore(this);

        /** 搜索框点击搜索 */
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is consumed, even when the keyword is empty; any other
                // action returns false and gets default handling.
                boolean isContinute = false;
                StatusViewUtils.hideStatusView(SearchActivity.this);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEdit.getText().toString();
                    if (StringUtils.isEmpty(keyword)) {
                        ToastUtils.showToast("请输入搜索关键字");
                    } else {
                        // 保存最近搜索的关键字
                        if (searchType == 1) {
                            keywordHistory.saveKeyword(keyword);
                        } else if (searchType == 2) {
                            keywordHistory.saveDocKeyword(keyword);
                        } else if (searchType == 3) {
                            keywordHistory.saveCityKeyword(keyword);
                        }

                        // Reports only for hospital searches, as "JZ160013".
                        trackClick("3");
                        StatusViewUtils.showLoadingView(SearchActivity.this);
                        // Clearing both flags makes the response replace the list instead of
                        // appending, and BOTH turns bottom pulls back on after an earlier search
                        // hit its last page.
                        loadingMore = false;
                        noMoreData = false;
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        loadSearchResults(keyword, 0, 20);
                    }
                    isContinute = true;
                }
                return isContinute;
            }
        });

        /** 动态显示关键字列表 */
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While history is showing, any edit hides the list so old keywords don't stay up
                // during typing; a results list stays visible.
                if (showingHistory) {
                    resultListView.setVisibility(View.GONE);
                    // 判断列表为搜索列表
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field clears keyword, so a later top pull sends no request and focus
                // brings history back.
                if (s.length() == 0) {
                    keyword = "";
                    showHistory();
                }
            }
        });


        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only shows history when no keyword is pending, so refocusing the field after a
                // search keeps the results on screen.
                if (hasFocus && StringUtils.isEmpty(keyword)) {
                    //  显示搜索记录列表
                    showHistory();
                }
            }
        });
    }

    /**
     * 搜索
     *
     * @param keyword
     * @param startIndex
     * @param pageNum
     */
    private void loadSearchResults(final String keyword, int startIndex, final int pageNum) {
        // startIndex and pageSize are sent for both server searches; the keyword key is spelled
        // "keyword" for hospitals and "keyWord" for doctors.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startIndex", startIndex);
        params.put("pageSize", pageNum);
        if (searchType == 1) {
            params.put("isHot", -1);
            params.put("hospitalType", 0);
            params.put("keyword", keyword);

        } else if (searchType == 2) {
            params.put("doctorType", doctorType);
            params.put("keyWord", keyword);
        } else if (searchType == 3) {
            // Cities are read from a database that CitySelectActivity fills; until its dbSynced
            // flag is true, cityCheckHandler checks again every 1000 ms. The return skips building
            // a request, so no HTTP call is made for cities.
            if (CitySelectActivity.dbSynced) {
                searchCities(keyword);
            } else {
                cityCheckHandler.sendEmptyMessageDelayed(cityCheckWhat, 1000);
            }
            return;
        }

        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject responseHeader, JSONObject responseBody, String message) {
                JSONArray sourceList = null;
                // 搜索为医生的请求
                if (2 == searchType) {
                    // Doctor results sit inside data under a field chosen by doctorType: 2 reads
                    // appointmentDoctorEs, 1 reads doctorUserEs; any other value leaves sourceList
                    // null and takes the empty-result path.
                    JSONObject dataObject = responseBody.optJSONObject("data");
                    if (dataObject != null) {
                        if (2 == doctorType) {
                            sourceList = dataObject.optJSONArray("appointmentDoctorEs");
                        } else if (1 == doctorType) {
                            sourceList = dataObject.optJSONArray("doctorUserEs");
                        }
                    }
                } else if (1 == searchType) {
                    sourceList = responseBody.optJSONArray("data");
                }

                searchEdit.clearFocus();
                // sourceList is used only to test for results and count them; the entities
                // themselves are parsed from the whole responseBody by GetEntity.
                if (sourceList != null && sourceList.length() > 0) {
                    footerAdded = false;
                    // A short page marks the last one: if 20 are asked for and 13 come back,
                    // noMoreData becomes true and the next bottom pull only shows a toast. A full
                    // page of 20 leaves the flag false, so a following pull may get an empty page
                    // and reach the toast in the else branch.
                    if (sourceList.length() < pageNum) {
                        noMoreData = true;
                    }
                    // New search or top pull: the list is replaced. Both lists are created
                    // together and cleared together, so after the first non-empty response both
                    // exist for onRefresh to measure.
                    if (!loadingMore) {
                        emptyLayout.setVisibility(View.GONE);
                        // Results take the place of the history list, so its footer is removed.
                        resultListView.removeFooterView(footerView);
                        resultListView.setVisibility(View.VISIBLE);
                        resultListView.setDivider(getResources().getDrawable(R.color.l));
                        resultListView.setDividerHeight(UiUtil.dpToPx(10));
                        // 医院列表
                        if (hospitalList == null) {
                            hospitalList = new ArrayList<>();
                            doctorList = new ArrayList<>();
                        } else {
                            hospitalList.clear();
                            doctorList.clear();
                        }
                        if (searchType == 1) {
                            GetEntity.getHotHospitalList(responseBody, hospitalList);
                            hospitalAdapter = new BaseHospitalListAdapter(hospitalList, SearchActivity.this);
                            resultListView.setAdapter(hospitalAdapter);
                        } else if (searchType == 2) {
                            GetEntity.getDocList(responseBody, doctorList, doctorType);
                            doctorAdapter = new BaseDoctorListAdapter(doctorList, SearchActivity.this, doctorType);
                            resultListView.setAdapter(doctorAdapter);
                        }
                    } else {
                        // Bottom pull: the list is not cleared and only the adapter is notified,
                        // which relies on the adapter built by an earlier first-page response.
                        if (searchType == 1) {
                            GetEntity.getHotHospitalList(responseBody, hospitalList);
                            hospitalAdapter.notifyDataSetChanged();
                        } else if (searchType == 2) {
                            GetEntity.getDocList(responseBody, doctorList, doctorType);
                            doctorAdapter.notifyDataSetChanged();
                        }

                    }

                    // From now on typing no longer hides the list, because it shows results rather
                    // than history.
                    showingHistory = false;
                } else {
                    if (!loadingMore) {
                        // No results on the first page shows the R.string.jh message with the
                        // keyword highlighted; no results on a bottom pull keeps the list and only
                        // allows top pulls.
                        CharSequence sequence = StringUtils.highlightKeyword(SearchActivity.this, R.string.jh, keyword, R.color.c2);
                        emptyLayout.setVisibility(View.VISIBLE);
                        resultListView.setVisibility(View.GONE);
                        emptyTextView.setText(sequence);

                    } else {
                        ToastUtils.showToast("没有更多数据了");
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                }
                // Set again after every data response; position indexes hospitalList or doctorList
                // directly. One Bundle is made per listener and reused, so each click overwrites
                // its keys.
                resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    Bundle bundle = new Bundle();

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (searchType == 1) {
                            DataReportManager.getInstance().reportAction("JZ160012");
                            bundle.putString("HOS_ID", hospitalList.get(position).getHospitalId());
                            ActivityNavigator.startActivity(SearchActivity.this, HospitalHomeActivity.class, bundle);
                        } else if (searchType == 2) {
                            bundle.putString("DoctorId", doctorList.get(position).getDoctorId());
                            bundle.putInt("Doctor_Type", doctorList.get(position).getDoctorType());
                            ActivityNavigator.startActivity(SearchActivity.this, DoctorHomePageActivity.class, bundle);
                        }
                    }
                });

                // Runs after every data response, empty or not, so the keyboard goes away and the
                // spinner stops in both cases.
                KeyboardUtils.hideKeyboard(SearchActivity.this);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject responseHeader, String message) {
                // A response without data, like an error, only stops the spinner; the list,
                // loadingMore and noMoreData are left as they are.
                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(String message) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestConfig config = new RequestConfig();
        config.setCallback(jsonCallback).setActivity(SearchActivity.this).setParams(params).setView(findViewById(R.id.a2c));

        // Only types 1 and 2 send a request; loadingMore is passed along with the config.
        if (2 == searchType) {
            HttpManager.getInstance(SearchActivity.this).queryDoctors(config, loadingMore);
        } else if (1 == searchType) {
            HttpManager.getInstance(SearchActivity.this).querySearchHospitals(config, loadingMore);
        }
    }

    /**
     * Runs a query on the calling thread and opens and closes the database on every call; called
     * from loadSearchResults or, after polling, from cityCheckHandler.
     */
    private void searchCities(String keyword) {
        emptyLayout.setVisibility(View.GONE);
        resultListView.removeFooterView(footerView);
        resultListView.setVisibility(View.VISIBLE);
        // 在本地数据库匹配相关城市
        final boolean changeProfile = getIntent().getBooleanExtra("ChangeProfile", false);
        LogUtils.AppLogger.debug("是否为处理更改资料选择城市：" + changeProfile);
        List<City> cities = null;
        DbUtils dbUtils = DbUtils.create(this);
        dbUtils.configDebug(false);

        try {
            // 字母查询
            if (keyword.matches("[a-zA-Z]+")) {
                if (changeProfile)
                    cities = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("briefPY", "like", "%" + keyword + "%").
                            or("fullPY", "like", "%" + keyword + "%")));
                else
                    cities = dbUtils.findAll(Selector.from(City.class).expr("isServiceOpen = 1" + " AND " + " ( briefPY LIKE " + "'%" + keyword + "%' OR fullPY LIKE " + "'%" + keyword + "%' )"));
                // 中文查询
            } else if (keyword.matches("[\\u4E00-\\u9FA5]+")) {
                if (changeProfile)
                    cities = dbUtils.findAll(Selector.from(City.class).where("name", "like", "%" + keyword + "%"));
                else
                    cities = dbUtils.findAll(Selector.from(City.class).where("name", "like", "%" + keyword + "%").and("isServiceOpen", "=", true));
            }
        } catch (DbException e) {
            // On a DbException cities stays null and the screen shows the no-result message.
            e.printStackTrace();
        }
        dbUtils.close();

        StatusViewUtils.hideStatusView(this);

        // The adapter is built once; later searches only swap its data with setData.
        if (cityAdapter == null) {
            cityAdapter = new CityAdapter(cities);
        }
        // Null becomes an empty list so setData and the size check below always get a list.
        if (cities == null) {
            cities = new ArrayList<City>();
        }
        cityAdapter.setData(cities);
        resultListView.setAdapter(cityAdapter);
        resultListView.removeFooterView(footerView);
        footerAdded = false;
        resultListView.setVisibility(View.VISIBLE);
        resultListView.setDivider(getResources().getDrawable(R.color.ac));
        resultListView.setDividerHeight(1);

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City mCity = cityAdapter.getItem(position);

                // Profile mode posts a LocationSelectEvent on the default EventBus, finishes the
                // activities registered under "ChangeProfile" and this one, and sets no result.
                if (changeProfile) {
                    LocationSelectEvent locationSelectEvent = new LocationSelectEvent(mCity);
                    EventBus.getDefault().post(locationSelectEvent);
                    SysApplication.getInstance().finishNamedActivities("ChangeProfile");
                    finish();
                } else {
                    // Otherwise a city is returned only if isServiceOpen; it goes back as the
                    // "CityEntity" extra with RESULT_OK, and a closed city gets a toast while the
                    // screen stays open.
                    if (mCity == null || !mCity.isServiceOpen()) {
                        if (mCity != null) {
                            ToastUtils.showToast("城市正在开通中");
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("CityEntity", mCity);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        // No match hides the list and shows the highlighted no-result message, as the server
        // search does.
        if (cities.size() == 0) {
            CharSequence sequence = StringUtils.highlightKeyword(this, R.string.jh, keyword, R.color.c2);
            emptyLayout.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            emptyTextView.setText(sequence);
        }
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * 当搜索栏获得焦点且关键字为空或输入框被清空时，显示历史关键字列表
     */
    private void showHistory() {
        // Shown when the field is emptied, or gains focus with no keyword; the divider and
        // visibility are reset because a results list may have changed them.
        resultListView.setVisibility(View.VISIBLE);
        resultListView.setDivider(getResources().getDrawable(R.drawable.b1));
        resultListView.setDividerHeight(1);
        emptyLayout.setVisibility(View.GONE);
        // Type 4 keeps this empty list, so it shows no history and no footer.
        keywordList = new ArrayList<String>();
        if (searchType == 1) {
            // Integer.MAX_VALUE puts no limit on the count from this side.
            keywordList = keywordHistory.getKeywords(Integer.MAX_VALUE);
        } else if (searchType == 2) {
            keywordList = keywordHistory.getDocKeywords(Integer.MAX_VALUE);
        } else if (searchType == 3) {
            keywordList = keywordHistory.getCityKeywords(Integer.MAX_VALUE);

        }
        keywordAdapter = new KeywordAdapter(keywordList);

        // footerAdded tracks the footer because it is removed in several places; it is added only
        // when there is at least one keyword and it isn't already attached.
        if (keywordList.size() > 0 && !footerAdded) {
            resultListView.addFooterView(footerView);
            footerAdded = true;
        }

        resultListView.setAdapter(keywordAdapter);
        // Marks the list as history, so the next edit hides it again.
        showingHistory = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the store opened in initData.
        keywordHistory.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rn:
                // Reports "JZ160011" for hospital searches only, then finishes and calls
                // activityRightOut.
                trackClick("1");
                finish();
                activityRightOut();
                break;
            default:
                break;
        }
    }

    /**
     * Created with the activity, it retries the city search once per second until dbSynced is
     * true; only the message cityCheckWhat (100) is handled.
     */
    private Handler cityCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case cityCheckWhat:
                    if (CitySelectActivity.dbSynced) {
                        // Uses the keyword field, which holds the text from the search that
                        // started the polling.
                        searchCities(keyword);
                    } else {
                        sendEmptyMessageDelayed(cityCheckWhat, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection tag) {
        switch (tag){
            case TOP:
                // A top pull restarts paging: both flags reset and the first 20 are requested
                // again, but only if a keyword is set.
                loadingMore = false;
                noMoreData = false;
                if (!StringUtils.isEmpty(keyword)) {
                    loadSearchResults(keyword, 0, 20);
                } else {
                    refreshLayout.setRefreshing(false);
                }
                // Restores bottom pulls after a last page had limited them to TOP.
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                break;
            case BOTTOM:
                // Set before the request so the callback appends; it stays true until a new search
                // or top pull clears it.
                loadingMore = true;
                // Once the last page is reached, bottom pulls are turned off and only a top pull
                // or a new search can reset noMoreData.
                if (noMoreData) {
                    ToastUtils.showToast("没有更多数据了");
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    refreshLayout.setRefreshing(false);
                } else {
                    if (searchType == 1) {
                        if (hospitalList != null) {
                            // The next page starts at the current size; with 40 hospitals loaded
                            // this asks for startIndex 40, pageSize 20.
                            loadSearchResults(keyword, hospitalList.size(), 20);
                        } else {
                            // No list yet means no search has returned results, so there is
                            // nothing to extend.
                            refreshLayout.setRefreshing(false);
                        }
                    } else if (searchType == 2) {
                        if (doctorList != null) {
                            loadSearchResults(keyword, doctorList.size(), 20);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
                break;
        }
    }


    /**
     * 关键字adapter
     */
    class KeywordAdapter extends ListBaseAdapter<String> {

        @Override
        public ViewHolder<String> getHolder() {
            // Each history row gets its own KeywordHolder, which binds the keyword and runs a
            // search when tapped.
            return new KeywordHolder();
        }

        public KeywordAdapter(List<String> data) {
            super(data);

        }

    }

    /**
     * 关键字holder
     */
    class KeywordHolder extends ViewHolder<String> implements View.OnClickListener {
        private TextView keywordText;
        private String keyword;
        private View rootView;

        @Override
        public void bindView() {
            // The keyword is kept on the holder so onClick can search for the row that was bound.
            keyword = getData();
            keywordText.setText(keyword);
            rootView.setOnClickListener(this);
        }

        @Override
        public View createView() {
            // The root view is kept so bindView can make the whole row clickable.
            rootView = View.inflate(SearchActivity.this, R.layout.e9, null);
            keywordText = (TextView) rootView.findViewById(R.id.a1m);
            return rootView;
        }

        @Override
        public void onClick(View v) {
            StatusViewUtils.showLoadingView(SearchActivity.this);
            // The outer field is named explicitly because the holder's own keyword field hides it.
            // setText then fires the TextWatcher, which hides the history list; a response with
            // results makes the list visible again.
            SearchActivity.this.keyword = keyword;
            searchEdit.setText(keyword);
            // As with the keyboard search, both flags reset so the response replaces the list;
            // this path does not save the keyword to history again.
            loadingMore = false;
            noMoreData = false;
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            loadSearchResults(keyword, 0, 20);
        }
    }

    class CityAdapter extends ListBaseAdapter<City> {
        public CityAdapter(List<City> data) {
            super(data);
        }

        @Override
        public ViewHolder<City> getHolder() {
            return new CityHolder();
        }
    }

    class CityHolder extends ViewHolder<City> {
        private City city;
        private TextView cityText;

        @Override
        public void bindView() {
            city = getData();
            // Each row is the inflated TextView itself and shows only the city name.
            cityText.setText(city.getName());
        }

        @Override
        public View createView() {
            // The inflated layout is cast directly to TextView, so its root must be one.
            cityText = (TextView) View.inflate(SearchActivity.this, R.layout.d5, null);
            return cityText;
        }
    }

    private void trackClick(String actionId) {
        // Only hospital searches report; the id is appended to "JZ16001", so "1" becomes
        // "JZ160011".
        if (1 == searchType) {
            DataReportManager.getInstance().reportAction("JZ16001" + actionId);
        }
    }
}
