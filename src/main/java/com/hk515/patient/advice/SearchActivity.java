/*
 * Runs one search screen in four modes, chosen by the SEARCH_TYPE extra. Hospital (1) and doctor
 * (2) searches go to the server 20 rows at a time, and the swipe layout pulls in both directions
 * to refresh or append. City (3) searches read a local City table once CitySelectActivity.sDbReady
 * is set; until then a handler checks again every second. Mode 4 only changes the hint. While no
 * keyword is set, resultList shows saved keywords from SearchHistoryStore. The fields keyword,
 * loadingMore, noMoreData, footerAdded and showingHistory decide which adapter, footer and swipe
 * direction the single list has. initView must run before initData, which uses its views.
 */
package com.hk515.patient.advice;

import android.app.Activity;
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
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseDoctorListAdapter;
import com.hk515.patient.base.BaseHospitalListAdapter;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.SysApplication;
import com.hk515.patient.statistics.EventTracker;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.event.LocationSelectEvent;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.KeyboardUtil;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.history.SearchHistoryStore;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.visit.HospitalHomePageActivity;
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
 * Acts as the back button's click listener and as the swipe layout's refresh listener, so one
 * instance handles both.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
                                                SwipyRefreshLayout.OnRefreshListener {

    private TextView backButton;
    private EditText searchInput;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * True while the keyword history is on screen. onTextChanged hides the list only in this
     * state, and a non-empty server result sets it to false.
     */
    private boolean showingHistory = true;
    // 搜索类型 1 医院 2 医生
    private int searchType;
    /**
     * Sent as the doctorType parameter. It also picks the JSON array in the reply: 2 reads
     * appointmentDoctorEs and 1 reads doctorUserEs. Any other value leaves the array null, so the
     * reply counts as empty.
     */
    private int doctorType;

    private List<String> historyKeywords;
    private KeywordAdapter historyAdapter;
    /**
     * Last keyword searched. Paging, the city poll and the focus check all read it. Clearing the
     * input resets it to "", and a tapped history row overwrites it.
     */
    private String keyword;
    /**
     * Set when a page holds fewer rows than requested. For example, 20 requested and 7 returned
     * sets it true, so the next bottom pull shows a toast and limits the swipe to TOP instead of
     * sending a request.
     */
    private boolean noMoreData;
    /**
     * Stops historyFooter being added twice. Every path that removes the footer clears it.
     */
    private boolean footerAdded = false;

    private SearchHistoryStore historyStore;

    private BaseHospitalListAdapter hospitalAdapter;
    private BaseDoctorListAdapter doctorAdapter;
    private CityAdapter cityAdapter;
    private List<DoctorInfo> doctors;
    private ArrayList<HospitalInfo> hospitals;
    /**
     * Footer under the history list. A click reloads the history through the no-argument getters
     * and removes the footer.
     */
    private View historyFooter;

    private SwipyRefreshLayout refreshLayout;

    private MyListView resultList;

    /**
     * True only for a bottom-pull append. A new search or a top refresh resets it, and the
     * callback reads it to decide between replacing and appending rows.
     */
    private Boolean loadingMore = false;

    private final int cityWaitMessage = 100;
    /**
     * Created on the thread that builds the activity. Each message checks the city database flag,
     * then searches with the keyword field as it is at that moment, not as it was when the message
     * was posted.
     */
    private Handler cityWaitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case cityWaitMessage :
                    if(CitySelectActivity.sDbReady){
                        searchCities(keyword);
                    }else {
                        // Posts the same message again one second later, so the check repeats for
                        // as long as the flag stays false.
                        sendEmptyMessageDelayed(cityWaitMessage, 1000);
                    }
                    break;
                // do noting when default
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.bf);
        backButton = (TextView) findViewById(R.id.rn);
        searchInput = (EditText) findViewById(R.id.rm);
        resultList = (MyListView) findViewById(R.id.gb);
        emptyText = (TextView) findViewById(R.id.rq);
        historyFooter = View.inflate(this, R.layout.c6, null);
        emptyLayout = (RelativeLayout) findViewById(R.id.ro);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);
        // Both swipe directions start enabled; initData turns the layout off for modes 3 and 4.
        refreshLayout.setEnabled(true);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setup();
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // Without extras searchType stays 0. No branch in loadResults then matches, so a search
        // sends no request.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            searchType = bundle.getInt("SEARCH_TYPE");
            doctorType = bundle.getInt("DOC_TYPE");
            if (searchType == 1) {
                searchInput.setHint("搜索医院");
                setPageCode("SS1200");
            } else if (searchType == 2) {
                searchInput.setHint("搜索医生");
                setPageCode("SS1100");
            } else if (searchType == 3) {
                searchInput.setHint("输入城市名或拼音查询");
                refreshLayout.setEnabled(false);
                setPageCode("XZCS1100");
            } else if (searchType == 4) {
                searchInput.setHint("输入医院名或拼音查询");
                refreshLayout.setEnabled(false);
            }
        }

        backButton.setOnClickListener(this);

        historyFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // In mode 4 none of these branches runs, and the previous historyKeywords list is
               // shown again.
               if (searchType == 1) {
                    historyKeywords = historyStore.getHospitalHistory();
                } else if (searchType == 2) {
                    historyKeywords = historyStore.getDoctorHistory();
                } else if (searchType == 3){
                    historyKeywords = historyStore.getCityHistory();
                }
                historyAdapter = new KeywordAdapter(historyKeywords);
                // The footer leaves once the list is reloaded, and footerAdded is cleared so a
                // later showHistory may add it again.
                resultList.removeFooterView(historyFooter);
                resultList.setAdapter(historyAdapter);
                footerAdded = false;
            }
        });

        // The listeners above read historyStore only when they fire, which is after this
        // assignment.
        historyStore = new SearchHistoryStore(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // 点搜索时响应
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    keyword = searchInput.getText().toString();

                    // An empty keyword only shows a toast; history and list stay as they are.
                    if (StringUtils.isEmpty(keyword)) {
                        ToastUtils.show("请输入搜索关键字");
                    } else {

                        // The keyword is saved to its mode's history before the request goes out,
                        // whatever the result.
                        if (searchType == 1) {
                            historyStore.saveHospitalKeyword(keyword);
                        } else if (searchType == 2) {
                            historyStore.saveDoctorKeyword(keyword);
                        } else if (searchType == 3){
                            historyStore.saveCityKeyword(keyword);
                        }
                        trackClick("3");
                        // Resets the paging state for a fresh search from row 0. BOTH is set again
                        // because an earlier "no more data" may have limited the swipe to TOP.
                        DialogUtils.dismissLoading(SearchActivity.this);
                        loadingMore = false;
                        noMoreData = false;
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        loadResults(keyword, 0, 20);
                    }
                    // Returning true consumes the search action; other editor actions fall through
                    // to the default handling.
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the list on every edit while history is showing. A later search result or
                // cleared text shows it again.
                if (showingHistory) {
                    resultList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text resets keyword, so the focus listener and a top refresh both
                // treat the screen as having no search.
                if (s.length() == 0) {
                    keyword = "";
                    showHistory();
                }
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus brings back the history only when no keyword is set.
                if (hasFocus && StringUtils.isEmpty(keyword)) {
                    showHistory();
                }
            }
        });

    }

    /**
     * Sends the query in modes 1 and 2, or searches cities locally in mode 3. For example,
     * searchType 1 with keyword "a" sends startIndex 0, pageSize 20, isHot -1, hospitalType 0 and
     * keyword "a". Mode 2 spells the key "keyWord".
     */
    private void loadResults(final String keyword, int startIndex, final int pageSize) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        if (searchType == 1) {
            params.put("isHot", -1);
            params.put("hospitalType", 0);
            params.put("keyword", keyword);
        } else if (searchType == 2) {
            params.put("doctorType", doctorType);
            params.put("keyWord", keyword);
        }else if(searchType == 3){
            // Mode 3 returns before any request is built: it searches now if the database is
            // ready, otherwise it queues the one-second check.
            if (CitySelectActivity.sDbReady) {
                searchCities(keyword);
                return;
            }
            cityWaitHandler.sendEmptyMessageDelayed(cityWaitMessage, 1000);
            return ;
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject superObj, JSONObject obj, String msg) {
                // Mode 2 reads the rows from data's nested array chosen by doctorType; mode 1
                // reads data as the array itself.
                JSONArray array = null;
                if (2 == searchType) {
                    JSONObject data = obj.optJSONObject("data");
                    if (null != data) {
                        if (2 == doctorType) {
                            array = data.optJSONArray("appointmentDoctorEs");
                        } else if (1 == doctorType) {
                            array = data.optJSONArray("doctorUserEs");
                        }
                    }
                } else if (1 == searchType) {
                    array = obj.optJSONArray("data");
                }

                // Takes focus away from the input, so the focus listener cannot bring the history
                // back over the results.
                searchInput.clearFocus();

                if (array != null && array.length() > 0) {
                    footerAdded = false;
                    // A short page means the server has no rows left past this one.
                    if (array.length() < pageSize) {
                        noMoreData = true;
                    }
                    // On a first page the lists are cleared and new adapters are set. On an
                    // append, rows are parsed into the same lists the adapters hold, and
                    // notifyDataSetChanged redraws them.
                    if (!loadingMore) {
                        emptyLayout.setVisibility(View.GONE);
                        resultList.removeFooterView(historyFooter);
                        resultList.setVisibility(View.VISIBLE);
                        resultList.setDivider(getResources().getDrawable(R.color.l));
                        resultList.setDividerHeight(DensityUtils.dp2px(10));

                        // Both lists are created together, so doctors is non-null whenever
                        // hospitals is; onRefresh relies on this null check.
                        if (hospitals == null) {
                            hospitals = new ArrayList<HospitalInfo>();
                            doctors = new ArrayList<DoctorInfo>();
                        } else {
                            hospitals.clear();
                            doctors.clear();
                        }
                        if (searchType == 1) {
                            GetEntity.getHotHospitalList(obj, hospitals);
                            hospitalAdapter = new BaseHospitalListAdapter(hospitals, SearchActivity.this);
                            resultList.setAdapter(hospitalAdapter);
                        } else if (searchType == 2) {
                            GetEntity.getDocList(obj, doctors, doctorType);
                            doctorAdapter = new BaseDoctorListAdapter(doctors, SearchActivity.this, doctorType);
                            resultList.setAdapter(doctorAdapter);
                        }

                    } else {
                        if (searchType == 1) {
                            GetEntity.getHotHospitalList(obj, hospitals);
                            hospitalAdapter.notifyDataSetChanged();
                        } else if (searchType == 2) {
                            GetEntity.getDocList(obj, doctors, doctorType);
                            doctorAdapter.notifyDataSetChanged();
                        }
                    }

                    showingHistory = false;
                } else if (!loadingMore) {
                    CharSequence spanned = StringUtils.buildEmptyMessage(SearchActivity.this, R.string.jh, keyword, R.color.c2);
                    emptyLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    emptyText.setText(spanned);
                } else {
                    ToastUtils.show("没有更多数据了");
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }
                // Reinstalled on every reply. Positions index hospitals or doctors directly, and
                // one Bundle per listener is reused, so each click overwrites the same keys.
                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    Bundle bundle = new Bundle();

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (searchType == 1) {
                            EventTracker.getInstance().trackEvent("JZ160012");
                            bundle.putString("HOS_ID", hospitals.get(position).getHospitalId());
                            IntentUtils.startActivity((Activity) SearchActivity.this, HospitalHomePageActivity.class, bundle);
                        } else if (searchType == 2) {
                            bundle.putString("DoctorId", doctors.get(position).getDoctorId());
                            bundle.putInt("Doctor_Type", doctors.get(position).getDoctorType());
                            IntentUtils.startActivity((Activity) SearchActivity.this, DoctorHomePageActivity.class, bundle);
                        }
                    }
                });

                KeyboardUtil.hideKeyboard(SearchActivity.this);

                // Stops the swipe spinner whether this reply replaced rows, appended rows or had
                // none.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(JSONObject superObj, String msg) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                refreshLayout.setRefreshing(false);
            }
        };
        RequestBuilder builder = new RequestBuilder();
        builder.setCallback(callback).setContext(SearchActivity.this).
                setParams(params).setLoadingView(findViewById(R.id.a2c));
        // Doctor searches use send and hospital searches use sendPost; both get loadingMore.
        if (2 == searchType) {
            RequestManager.with(SearchActivity.this).send(builder, loadingMore);
        } else if (1 == searchType) {
            RequestManager.with(SearchActivity.this).sendPost(builder, loadingMore);
        }
    }

    /**
     * Searches the local City table for keyword and shows the matches with CityAdapter. An empty
     * or null result shows the empty message instead.
     */
    private void searchCities(String keyword) {
        emptyLayout.setVisibility(View.GONE);
        resultList.removeFooterView(historyFooter);
        resultList.setVisibility(View.VISIBLE);
        List<City> result = null;

        // ChangeProfile picks the filter. In profile mode every city can match; otherwise only
        // rows with isServiceOpen set can match.
        boolean fromProfile = getIntent().getBooleanExtra("ChangeProfile", false);
        LogUtils.debug("是否为处理更改资料选择城市："+fromProfile);

        DbUtils db = DbUtils.create(this);
        db.configDebug(false);

        try {
            // Letters only, such as "bj", search briefPY and fullPY for that substring. Only
            // characters from the given Unicode block search name. A mixed keyword such as "bj1"
            // matches neither branch, so result stays null and the empty message shows.
            if (keyword.matches("[a-zA-Z]+")) {
                if(fromProfile){
                    result = db.findAll(Selector.from(City.class)
                            .where(WhereBuilder.b("briefPY", "like", "%" + keyword + "%")
                            .or("fullPY", "like", "%" + keyword + "%")));

                }else{
                    result = db.findAll(Selector.from(City.class)
                            .expr("isServiceOpen = 1 AND ( briefPY LIKE '%" + keyword + "%' OR fullPY LIKE '%" + keyword + "%' )"));
                }

            } else if (keyword.matches("[\\u4E00-\\u9FA5]+")) {
                if(fromProfile){
                    result = db.findAll(Selector.from(City.class)
                            .where("name", "like", "%"+keyword+"%"));
                }else{
                    result = db.findAll(Selector.from(City.class)
                            .where("name", "like", "%"+keyword+"%").and("isServiceOpen","=",true));
                        }
            }
        } catch (DbException e) {
            // On a database error the exception is printed and result stays null, which leads to
            // the empty message.
            e.printStackTrace();
        }

        // The database is opened and closed on each search, before any view is touched.
        db.close();
        DialogUtils.dismissLoading(this);
        // Made once and reused; later searches swap its rows through setData.
        if(cityAdapter==null){
            cityAdapter = new CityAdapter(result);
        }
        // Replaces null with an empty list so setData and the size check below always get a list.
        if(result == null){
            result = new ArrayList<City>();
        }

        cityAdapter.setData(result);
        resultList.setAdapter(cityAdapter);
        resultList.removeFooterView(historyFooter);
        footerAdded = false;
        resultList.setVisibility(View.VISIBLE);
        resultList.setDivider(getResources().getDrawable(R.color.ac));
        resultList.setDividerHeight(1);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                City cityInfo = (City) cityAdapter.getItem(position);

                // Profile mode posts the chosen city on EventBus, ends the ChangeProfile activity
                // group, then closes this screen.
                if (fromProfile) {
                    LocationSelectEvent event = new LocationSelectEvent(cityInfo);
                    EventBus.getDefault().post(event);

                    SysApplication.getInstance().finishGroup("ChangeProfile");
                    // 关闭本页面
                    SearchActivity.this.finish();
                }else if(cityInfo != null && cityInfo.isServiceOpen()){
                    Intent intent = new Intent();
                    intent.putExtra("CityEntity", cityInfo);
                    SearchActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }else if(cityInfo != null){
                    ToastUtils.show("城市正在开通中");
                }

            }
        });

        if(result.size()==0){
            CharSequence spanned = StringUtils.buildEmptyMessage(this, R.string.jh, keyword,R.color.c2);
            emptyLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            emptyText.setText(spanned);
        }
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the whole saved history of the current mode, using Integer.MAX_VALUE as the limit. The
     * footer is added only when the history has entries and is not already attached.
     */
    private void showHistory() {
        resultList.setVisibility(View.VISIBLE);
        resultList.setDivider(getResources().getDrawable(R.drawable.b1));
        resultList.setDividerHeight(1);
        emptyLayout.setVisibility(View.GONE);
        // An empty default for modes other than 1 to 3, so size() below works.
        historyKeywords = new ArrayList<String>();
        if (searchType == 1) {
            historyKeywords = historyStore.getHospitalHistory(Integer.MAX_VALUE);
        } else if (searchType == 2) {
            historyKeywords = historyStore.getDoctorHistory(Integer.MAX_VALUE);
        } else if(searchType == 3){
            historyKeywords = historyStore.getCityHistory(Integer.MAX_VALUE);
        }
        historyAdapter = new KeywordAdapter(historyKeywords);
        if (historyKeywords.size() > 0 && !footerAdded) {
            resultList.addFooterView(historyFooter);
            footerAdded = true;
        }
        resultList.setAdapter(historyAdapter);
        showingHistory = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rn:
                trackClick("1");
                // activityRightOut runs after finish.
                finish();
                activityRightOut();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // Resets paging and allows both directions again after a pull to the top.
                loadingMore = false;
                noMoreData = false;
                if (!StringUtils.isEmpty(keyword)) {
                    loadResults(keyword, 0, 20);
                } else {
                    refreshLayout.setRefreshing(false);
                }
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                break;
            case BOTTOM:
                // loadingMore is set first, so the callback appends instead of replacing.
                loadingMore = true;
                if (noMoreData) {
                    ToastUtils.show("没有更多数据了");
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    if (searchType == 1) {
                        if (hospitals != null) {
                            // The next page starts at the current row count: with 20 hospitals
                            // loaded, it requests startIndex 20 with pageSize 20.
                            loadResults(keyword, hospitals.size(), 20);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    } else if (searchType == 2) {
                        if (doctors != null) {
                            loadResults(keyword, doctors.size(), 20);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tracks only in hospital mode. The event ID is the fixed prefix followed by from: "1" for the
     * back button, "3" for a search.
     */
    private void trackClick(String from) {
        if (1 == searchType) {
            EventTracker.getInstance().trackEvent("JZ16001" + from);
        }
    }

    /**
     * One history row. Tapping it runs the same fresh search as the keyboard's search key, but
     * does not save the keyword or track the click.
     */
    class KeywordHolder extends BaseViewHolder<String> implements View.OnClickListener {
        private TextView keywordView;
        private View v;
        private String keyword;

        @Override
        public void bindData() {
            // Uses v and keywordView set in createView, so it relies on createView running first.
            keyword = getItem();
            keywordView.setText(keyword);
            v.setOnClickListener(this);
        }

        @Override
        public View createView() {
            v = View.inflate(SearchActivity.this, R.layout.e9, null);
            keywordView = (TextView) v.findViewById(R.id.a1m);
            return v;
        }

        @Override
        public void onClick(View v) {

            DialogUtils.dismissLoading(SearchActivity.this);
            SearchActivity.this.keyword = keyword;
            // setText fires the text watcher. With history showing, the list is hidden until a
            // non-empty result shows it again.
            searchInput.setText(keyword);
            loadingMore = false;
            noMoreData = false;
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            loadResults(keyword, 0, 20);
        }
    }

    /**
     * Takes a raw List of history strings; each row gets a new KeywordHolder.
     */
    class KeywordAdapter extends ListBaseAdapter {
        @Override
        public BaseViewHolder getHolder() {
            return new KeywordHolder();
        }

        public KeywordAdapter(List list) {
            super(list);
        }
    }

    class CityHolder extends BaseViewHolder<City> {
        private TextView nameView;
        private City city;

        @Override
        public void bindData() {
            city = getItem();
            nameView.setText(city.getName());
        }

        @Override
        public View createView() {
            // The inflated row is the TextView itself, which also serves as the holder's name
            // view.
            nameView = (TextView) View.inflate(SearchActivity.this, R.layout.d5, null);
            return nameView;
        }
    }

    /**
     * Holds the city matches; searchCities makes it once and swaps its rows through setData.
     */
    class CityAdapter extends ListBaseAdapter<City> {
        public CityAdapter(List<City> data) {
            super(data);
        }
        @Override
        public BaseViewHolder<City> getHolder() {
            return new CityHolder();
        }
    }

}
