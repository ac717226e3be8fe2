/*
 * Searches either hospitals or doctors by keyword, depending on searchType (1 for hospitals, 2 for
 * doctors), which comes from the launching Intent or the type popup. A keyboard search action or a
 * tapped history tag saves the keyword to UserRecordStore and calls search for the first 20 rows.
 * The search callback either replaces the result list or appends to it, and sets noMoreData when a
 * page comes back short. onRefresh reloads the first page on a top pull and asks for the next page
 * on a bottom pull, starting from the current list size. While the box is empty and focused,
 * stored history and ads from loadAds are shown instead of results.
 */
package com.hk515.patient.activity.visit.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.BaseDoctorListAdapter;
import com.hk515.patient.activity.base.adapter.BaseHospitalListAdapter;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.common.StringArrayUtil;
import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.utils.userrecord.UserRecordStore;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.common.view.popupWindow.PopupCallback;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.ColorTagView;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.SearchHotView;
import com.hk515.patient.entity.AdverInfo;
import com.hk515.patient.entity.AdvertList;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类 说 明：医院、医生搜索主页
 */

public class VisitSearchActivity extends BaseActivity implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * 标识医院/医生类型
     */
    private int searchType;
    /**
     * 医生类型
     */
    private int doctorType;

    /**
     * Shown only when a first-page search returns no rows; showHistory and any non-empty result
     * hide it again.
     */
    private RelativeLayout emptyResultLayout;

    /**
     * Holds the history tags and the ad panel; it is hidden as soon as text changes while
     * historyShown is true, and shown again by showHistory.
     */
    private LinearLayout historyLayout;
    private TextView searchTypeText;
    private ImageView clearHistoryButton;
    private EditText searchEditText;
    private SearchHotView historyView;
    private TextView emptyHistoryText;
    private TextView emptyResultText;
    private MyListView resultListView;
    private TextView cancelText;

    /**
     * Keeps hospital and doctor keywords in separate lists, picked by searchType in saveKeyword,
     * showHistory and the clear button; it is closed in onDestroy.
     */
    private UserRecordStore historyStore;
    private BaseHospitalListAdapter hospitalAdapter;
    private BaseDoctorListAdapter doctorAdapter;
    /**
     * Both lists are created together on the first non-empty page and cleared on each later first
     * page; row clicks index them directly by position.
     */
    private ArrayList<HospitalInfo> hospitalList;
    private List<DoctorInfo> doctorList;

    private RelativeLayout searchBarLayout;

    private SearchHotView adView;
    /**
     * Sent as advertPid in the ad request, used to pick the matching ad group from the response,
     * and reported with every ad click.
     */
    private String adSlotId;
    private LinearLayout adHeaderLayout;
    private LinearLayout adFooterLayout;
    /**
     * 标识当前显示的是否是历史搜索
     */
    private boolean historyShown = true;
    /**
     * The last searched text, reset to "" when the box is cleared or the type is switched;
     * onRefresh only sends a request when it is non-empty.
     */
    private String keyword;
    /**
     * 加载更多标识，启动页面时为不加载更多
     */
    private Boolean loadingMore = false;

    private SwipyRefreshLayout refreshLayout;
    /**
     * Set when a page returns fewer rows than requested; a later bottom pull then shows a toast
     * and narrows the layout to TOP without sending a request. Every fresh search resets it.
     */
    private boolean noMoreData;

    /**
     * Binds the views, routes ad and history tag clicks, and enables pulls in both directions: top
     * to reload, bottom to load more.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.fs);
        // The ad slot id is item 17 of the string array read through StringArrayUtil.
        adSlotId = StringArrayUtil.getStringArrayItem(getApplicationContext(), 17) ;
        searchBarLayout = (RelativeLayout) findViewById(R.id.rl);
        historyLayout = (LinearLayout) findViewById(R.id.aez);
        searchTypeText = (TextView) findViewById(R.id.a7x);
        clearHistoryButton = (ImageView) findViewById(R.id.af0);
        historyView = (SearchHotView) findViewById(R.id.af1);
        emptyHistoryText = (TextView) findViewById(R.id.af2);
        adHeaderLayout = (LinearLayout) findViewById(R.id.af3);
        adFooterLayout = (LinearLayout) findViewById(R.id.af4);
        adView = (SearchHotView) findViewById(R.id.af5);

        clearHistoryButton.setOnClickListener(this);
        adView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a view tagged with an AdvertList leads anywhere; a null tag is ignored,
                // with no report and no navigation.
                AdvertList adverInfo = (AdvertList) v.getTag();
                if (adverInfo != null) {
                    //搜索引导页，广告点击统计
                    ConcurrentHashMap<String, Object> maps = new ConcurrentHashMap<String, Object>();
                    maps.put("AD_SLOT_ID", adSlotId);
                    maps.put("AD_ID", adverInfo.getAdvertId());
                    DataReportManager.getInstance().reportActionWithParams("JZ160041",maps);

                    // 广告点击跳转
                    if (adverInfo.getLinkType() == 1) {
                        Intent intent = new Intent(VisitSearchActivity.this, PayWebViewActivity.class);
                        intent.putExtra("url", adverInfo.getLinkUrl());
                        ActivityNavigator.startIntent(VisitSearchActivity.this, intent);
                    } else if (adverInfo.getLinkType() == 2) { // 医院ID
                        if (!StringUtils.isEmpty(adverInfo.getLinkUrl())) {
                            String[] strArr = adverInfo.getLinkUrl().split(",");
                            if (strArr.length > 0) {
                                Intent intent = new Intent();
                                intent.putExtra("HOS_ID", strArr[0]); // 数组第一个id
                                ActivityNavigator.startClassWithIntent(intent, VisitSearchActivity.this, HospitalHomeActivity.class);
                            }
                        }
                    } else if (adverInfo.getLinkType() == 3) { // 医生ID
                        if (!StringUtils.isEmpty(adverInfo.getLinkUrl())) {
                            String[] strArr = adverInfo.getLinkUrl().split(",");
                            if (strArr.length > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("DoctorId", strArr[0]);
                                // The doctor page is opened with Doctor_Type fixed at 2, whereas
                                // result rows pass each doctor's own type.
                                bundle.putInt("Doctor_Type", 2);
                                ActivityNavigator.startActivity(VisitSearchActivity.this, DoctorHomePageActivity.class, bundle);
                            }
                        }
                    }
                }

            }
        });
        // History tags route to this activity's onClick, which searches the string tag of the
        // tapped view.
        historyView.setOnItemClickListener(this);
        adView.setMaxLines(3);
        historyView.setMaxLines(3);
        searchTypeText.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.rn);
        searchEditText = (EditText) findViewById(R.id.rm);
        resultListView = (MyListView) findViewById(R.id.gb);
        emptyResultText = (TextView) findViewById(R.id.rq);
        emptyResultLayout = (RelativeLayout) findViewById(R.id.ro);
        // The divider is a color resource drawn 1 pixel high.
        resultListView.setDivider(getResources().getDrawable(R.color.ad));
        resultListView.setDividerHeight(1);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);
        refreshLayout.setEnabled(true);
        // BOTH lets onRefresh receive TOP and BOTTOM pulls; it is narrowed to TOP once no more
        // pages remain.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setupDefaults();
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Reads the search type and doctor type (default 2), then wires the search box's editor
     * action, text watcher and focus listener.
     */
    @Override
    public void initData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            searchType = data.getInt("SEARCH_TYPE");//搜索的类型
            doctorType = data.getInt("DOC_TYPE", 2);//医生类型
            // Only types 1 and 2 set a hint and a page code; without extras searchType stays 0,
            // and neither is set.
            switch (searchType) {
                case 1:
                    searchEditText.setHint("\u641c\u7d22\u533b\u9662");
                    setPageCode("SS1200");
                    break;
                case 2:
                    searchEditText.setHint("\u641c\u7d22\u533b\u751f");
                    setPageCode("SS1100");
                    break;
            }

        }
        cancelText.setOnClickListener(this);
        historyStore = new UserRecordStore(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {// 当EditText中的搜索按钮被点击时搜索
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The status view is hidden on any editor action, before the action id is checked.
                StatusViewUtils.hideStatusView(VisitSearchActivity.this);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEditText.getText().toString();
                    // An empty keyword only shows a toast, and no request is sent.
                    if (StringUtils.isEmpty(keyword)) {
                        ToastUtils.show("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u5b57");
                    } else {
                        saveKeyword();//缓存关键字
                        DataReportManager.getInstance().reportAction("JZ160051");//键盘点击搜索

                        StatusViewUtils.showLoadingView(VisitSearchActivity.this);//显示内容加载视图
                        // Resetting the paging flags makes the callback replace the list instead
                        // of appending to it, and restores the bottom pull that an earlier
                        // exhausted search may have removed.
                        loadingMore = false;
                        noMoreData = false;
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        // First page: rows from offset 0, 20 per page.
                        search(keyword, 0, 20);// 搜索;
                    }
                    handled = true;
                }
                // True only for the search action, so other editor actions fall through to default
                // handling.
                return handled;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the history panel is up, the first typed character hides both history and
                // results, so neither shows during typing.
                if (historyShown) {
                    historyLayout.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box clears keyword, so a top pull no longer searches, and brings
                // back the history panel.
                if (s == null || s.length() == 0) {  //为空
                    resultListView.setVisibility(View.GONE);
                    keyword = "";
                    showHistory();
                }

            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus with no keyword shows history; ads are requested again on every
                // focus gain.
                if (hasFocus) {
                    /** 当输入文字为空时，显示历史搜索 */
                    if (StringUtils.isEmpty(keyword)) {
                        showHistory();
                    }
                    loadAds();
                }
            }
        });
    }

    /**
     * 缓存关键字
     */
    private void saveKeyword() {
        // Types other than 1 and 2 store nothing.
        if (searchType == 1) {
            historyStore.saveKeyword(keyword);
        } else if (searchType == 2) {
            historyStore.saveDocKeyword(keyword);
        }
    }

    /**
     * 历史记录
     */
    private void showHistory() {
        // Integer.MAX_VALUE asks the store for every saved keyword of the current type. If
        // searchType is neither 1 nor 2, the list stays empty and the empty-history text is shown.
        historyLayout.setVisibility(View.VISIBLE);
        emptyResultLayout.setVisibility(View.GONE);//隐藏搜索结果无结果页面
        List<String> keywords = new ArrayList<>();
        if (searchType == 1) {//医院
            keywords = historyStore.getKeywords(Integer.MAX_VALUE);
        } else if (searchType == 2) {//医生
            keywords = historyStore.getDocKeywords(Integer.MAX_VALUE);
        }
        if (keywords.isEmpty()) {//没有历史记录
            clearHistoryButton.setVisibility(View.INVISIBLE);
            historyView.setVisibility(View.GONE);
            emptyHistoryText.setVisibility(View.VISIBLE);
        } else {
            historyView.setVisibility(View.VISIBLE);
            emptyHistoryText.setVisibility(View.GONE);
            historyView.setData(keywords);
            clearHistoryButton.setVisibility(View.VISIBLE);
        }

        // With this flag set, the next text change hides the history panel.
        historyShown = true;
    }

    /**
     * 执行搜索
     *
     * @param keyword    搜索关键字
     * @param startIndex 加载起始行
     * @param pageSize   每页条数
     */
    private void search(final String keyword, int startIndex, final int pageSize) {
        // startIndex is a row offset: 0 for a first page, or the current list size when loading
        // more. The city id comes from LocationUtil.
        Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("startIndex", startIndex);
        postParams.put("pageSize", pageSize);
        //设置cityId
        postParams.put("cityId", LocationUtil.getLocationCityId(VisitSearchActivity.this));
        postParams.put("keyword", keyword);
        // A hospital search also sends isHot -1 and hospitalType 2; a doctor search sends the
        // doctor type from the Intent.
        if (searchType == 1) {
            postParams.put("isHot", -1);
            postParams.put("hospitalType", 2);

        } else if (searchType == 2) {
            postParams.put("doctorType", doctorType);

        }
        // The callback reads loadingMore, searchType and doctorType when the response arrives, not
        // when the request was sent.
        JsonCallback searchCallBack = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject jsonObject, JSONObject data, String msg) {
                JSONArray searchArr = null;

                // Doctor results sit under data.data, in the array chosen by doctorType: 2 gives
                // appointmentDoctorEs, 1 gives doctorUserEs. Any other type leaves searchArr null,
                // which is handled as an empty result. Hospital results are the data.data array
                // itself.
                if (2 == searchType) {
                    JSONObject dataObj = data.optJSONObject("data");
                    if (dataObj != null) {
                        if (2 == doctorType) {
                            searchArr = dataObj.optJSONArray("appointmentDoctorEs");
                        } else if (1 == doctorType) {
                            searchArr = dataObj.optJSONArray("doctorUserEs");
                        }
                    }
                } else if (1 == searchType) {
                    searchArr = data.optJSONArray("data");
                }

                searchEditText.clearFocus();
                if (searchArr != null && searchArr.length() > 0) {
                    // A short page marks the end: 20 requested and 13 returned sets noMoreData. A
                    // full page of 20 leaves it false, so the next bottom pull still sends a
                    // request and reaches the empty load-more branch.
                    if (searchArr.length() < pageSize) {
                        noMoreData = true;
                    }
                    // On a first page the lists are created on first use or cleared otherwise, and
                    // a new adapter is built with the keyword.
                    if (!loadingMore) {//首次加载数据
                        emptyResultLayout.setVisibility(View.GONE);  //隐藏无结果页面
                        resultListView.setVisibility(View.VISIBLE); //显示列表

                        if (hospitalList == null) {
                            hospitalList = new ArrayList<>();
                            doctorList = new ArrayList<>();

                        } else {
                            hospitalList.clear();
                            doctorList.clear();
                        }
                        if (searchType == 1) {
                            // GetEntity fills the list from the whole data object rather than from
                            // searchArr.
                            GetEntity.getHotHospitalList(data, hospitalList);
                            hospitalAdapter = new BaseHospitalListAdapter(hospitalList, VisitSearchActivity.this, keyword);
                            resultListView.setAdapter(hospitalAdapter);
                        } else if (searchType == 2) {
                            GetEntity.getDocList(data, doctorList, doctorType);
                            doctorAdapter = new BaseDoctorListAdapter(doctorList, VisitSearchActivity.this, keyword);
                            resultListView.setAdapter(doctorAdapter);
                        }
                    } else {
                        // Appending relies on the list and adapter built by an earlier first page;
                        // onRefresh checks both before it asks for more.
                        if (searchType == 1) {

                            GetEntity.getHotHospitalList(data, hospitalList);
                            hospitalAdapter.notifyDataSetChanged();
                        } else if (searchType == 2) {

                            GetEntity.getDocList(data, doctorList, doctorType);
                            doctorAdapter.notifyDataSetChanged();
                        }
                    }
                    // Cleared so that editing the text after a result no longer hides the list.
                    historyShown = false;
                } else {
                    // An empty first page shows the keyword inside a highlighted message. An empty
                    // load-more shows a toast and narrows the layout to TOP.
                    if (!loadingMore) {//首次加载数据为空

                        CharSequence finalHint = StringUtils.formatHighlight(VisitSearchActivity.this, R.string.jh, keyword, R.color.c2);
                        emptyResultLayout.setVisibility(View.VISIBLE); //显示无结果页面
                        resultListView.setVisibility(View.GONE); //隐藏列表
                        emptyResultText.setText(finalHint);
                    } else {
                        ToastUtils.show("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                }
                //	搜索结果跳转
                resultListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                        Bundle b = new Bundle();
                        DataReportManager.getInstance().reportAction("JZ160021");
                        if (searchType == 1) {

                            b.putString("HOS_ID", hospitalList.get(i).getHospitalId());
                            ActivityNavigator.startActivity(VisitSearchActivity.this, HospitalHomeActivity.class, b);

                        } else if (searchType == 2) {
                            b.putString("DoctorId", doctorList.get(i).getDoctorId());
                            // Each row passes its own doctor type to the home page.
                            b.putInt("Doctor_Type", doctorList.get(i).getDoctorType());
                            ActivityNavigator.startActivity(VisitSearchActivity.this, DoctorHomePageActivity.class, b);

                        }
                    }
                });
                // The keyboard is hidden and the spinner stopped after any data response, whether
                // empty or not.
                KeyboardUtils.hideKeyboard(VisitSearchActivity.this);
                refreshLayout.setRefreshing(false);
            }

            // Responses without data, and errors, only stop the spinner; the lists, the flags and
            // the visible views stay as they were.
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {

                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String message) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestConfig mRequestConfig = new RequestConfig();
        // The request carries mTag from BaseActivity and the view found by R.id.a2c.
        mRequestConfig.setCallback(searchCallBack).setActivity(this).setParams(postParams).setTag(mTag).setView(findViewById(R.id.a2c));
        if (2 == searchType) {
            // loadingMore is also passed to HttpManager with the request.
            HttpManager.getInstance(this).queryDoctors(mRequestConfig, loadingMore);
        } else if (1 == searchType) {
            HttpManager.getInstance(this).querySearchHospitals(mRequestConfig, loadingMore);
        }
    }

    /**
     * 加载广告
     */
    private void loadAds() {
        //广告请求callback
        JsonCallback adCallback = new JsonCallback() {

            // Looks for the ad group whose advertPid equals adSlotId and adds one ColorTagView per
            // ad item to adView, showing the ad header and footer.
            @Override
            public void onSuccessWithData(JSONObject jsonObject, JSONObject data, String msg) {
                List<AdverInfo> adverInfoList = GetEntity.getAdvert(data);
                if (adverInfoList == null || adverInfoList.isEmpty()) {
                    return;
                }
                for (AdverInfo adverInfo : adverInfoList) {
                    if (adverInfo != null && !StringUtils.isEmpty(adverInfo.getAdvertPid()) && adverInfo.getAdvertPid().equals(adSlotId)) {
                        List<AdvertList> advertLists = adverInfo.getAdvertList();
                        if (advertLists == null || advertLists.isEmpty()) {
                            // An empty matching group ends the whole scan.
                            return;
                        }
                        // The array is sized to the item count, so null items leave null slots at
                        // their positions.
                        ColorTagView[] tagViews = new ColorTagView[advertLists.size()];
                        for (int i = 0; i < advertLists.size(); i++) {
                            AdvertList advertItem = advertLists.get(i);
                            if (advertItem != null) {
                                ColorTagView tagView = ColorTagView.createTagView(VisitSearchActivity.this, 2, 5f, 5f, advertItem.getAdvertTitle(), advertItem);
                                tagView.setRadius(3);
                                tagViews[i] = tagView;
                            }
                        }
                        if (tagViews.length == 0) {
                            adHeaderLayout.setVisibility(View.GONE);
                            adFooterLayout.setVisibility(View.GONE);
                            continue;
                        } else {
                            adHeaderLayout.setVisibility(View.VISIBLE);
                            adFooterLayout.setVisibility(View.VISIBLE);
                        }
                        adView.addViews(tagViews);
                    }
                }
            }

            // Responses without data, and errors, leave the ad views untouched.
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
            }

            @Override
            public void onError(String message) {

            }
        };
        // The body is an advert array holding a single object with the slot id, the city id and
        // the channel as sourceType.
        JSONObject json = new JSONObject();
        JSONArray jArr = new JSONArray();
        try {
            json.put("advertPid", adSlotId);
            json.put("cityId", LocationUtil.getLocationCityId(getApplicationContext()));
            json.put("sourceType", ChannelUtil.getChannel(getApplicationContext()));
            jArr.put(json);
        } catch (JSONException e1) {
            // If a put fails, the error is logged and the request is still sent, with the object
            // not yet added to the array.
            AppLogger.logError(e1);
        }
        Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("advert", jArr);
        RequestConfig mRequestConfig = new RequestConfig();
        mRequestConfig.setCallback(adCallback)
                .setActivity(this).setTag(mTag)
                .setParams(postParams);
        HttpManager.getInstance(this).queryAdvertListByPosition(mRequestConfig);
    }

    /**
     * The history store is closed after the base class has finished its own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        historyStore.close();
    }

    /**
     * 点击事件控制
     */
    @Override
    public void onClick(View v) {
        // Cancel finishes the activity with a right-out transition. The type label opens the type
        // popup. The clear button empties the current type's history and shows the empty state
        // without reloading it.
        switch (v.getId()) {
            case R.id.rn:
                DataReportManager.getInstance().reportAction("JZ160011");//点击取消

                finish();
                activityRightOut();
                break;
            case R.id.a7x://点击选择医院或者医生
                DataReportManager.getInstance().reportAction("JZ160031");//点击医院按钮

                showTypePopup();
                break;
            case R.id.af0://点击清空历史
                if (searchType == 1) {
                    historyStore.clearKeywords();
                } else if (searchType == 2) {
                    historyStore.clearDocKeywords();
                }
                clearHistoryButton.setVisibility(View.INVISIBLE);
                historyView.setVisibility(View.GONE);
                emptyHistoryText.setVisibility(View.VISIBLE);
                break;
        }
        // 历史关键字被点击时，以其标签作为关键字搜索
        String word = (String) v.getTag();
        searchKeyword(word);
    }

    /**
     * 搜索医院与医生的选择框
     */
    private void showTypePopup() {
        // The arrow drawable is swapped while the popup is open and restored in onDismiss.
        UiUtil.setCompoundDrawableRight(searchTypeText, R.drawable.rp);
        final ListPopupWindowUtils popupWindow = new ListPopupWindowUtils(VisitSearchActivity.this);
        popupWindow.showLayoutPopupNoAnimation(VisitSearchActivity.this, searchBarLayout, R.layout.fz, new PopupCallback() {

            @Override
            public void onViewCreated(View view) {
                view.findViewById(R.id.a8f).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking the type already in use only dismisses the popup; picking the
                        // other type switches the label, the hint and searchType, then resets the
                        // search.
                        if (searchType == 1) {
                            ListPopupWindowUtils.dismiss();
                        } else {
                            // searchType changes before resetSearch, so showHistory loads the new
                            // type's history.
                            searchType = 1;
                            searchTypeText.setText("\u533b\u9662");
                            searchEditText.setHint("\u641c\u7d22\u533b\u9662");
                            resetSearch(popupWindow);
                        }
                    }
                });
                view.findViewById(R.id.a8g).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchType == 2) {
                            ListPopupWindowUtils.dismiss();
                        } else {
                            searchTypeText.setText("\u533b\u751f");
                            searchEditText.setHint("\u641c\u7d22\u533b\u751f");
                            searchType = 2;
                            resetSearch(popupWindow);
                        }
                    }
                });
            }

            @Override
            public void onDismiss() {
                UiUtil.setCompoundDrawableRight(searchTypeText, R.drawable.ro);
            }

        });
    }

    /**
     * Reports the switch, shows the new type's history, and clears both keyword and the box, so a
     * later top pull sends nothing until a new search.
     */
    private void resetSearch(ListPopupWindowUtils popupWindow) {
        DataReportManager.getInstance().reportAction("JZ160032");//点击切换搜索框中医院或医生的按钮
        showHistory();
        keyword = "";
        searchEditText.setText("");
        if (popupWindow != null) {
            // dismiss is static; the instance is only checked for null.
            ListPopupWindowUtils.dismiss();
        }
    }

    /**
     * 执行搜索
     *
     * @param keyword
     */
    private void searchKeyword(String keyword) {
        // A null or empty keyword is ignored. Otherwise the keyword is saved and written into the
        // box, which fires the text watcher, before the first page is requested.
        if (!StringUtils.isEmpty(keyword)) {
            StatusViewUtils.showLoadingView(this);
            this.keyword = keyword;
            saveKeyword();//缓存关键字
            searchEditText.setText(keyword);
            loadingMore = false;
            noMoreData = false;
            // Same reset as the keyboard path, so the callback replaces the list and the bottom
            // pull works again.
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            search(keyword, 0, 20);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull resets the paging and reloads the first page for the current keyword, or just
        // stops the spinner when there is none. Either way, BOTH is restored.
        switch (direction) {
            case TOP:
                loadingMore = false;
                noMoreData = false;
                if (!StringUtils.isEmpty(keyword)) {
                    search(keyword, 0, 20);
                } else {
                    refreshLayout.setRefreshing(false);
                }
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                break;
            case BOTTOM:
                // A bottom pull sets loadingMore before checking noMoreData. The next offset is
                // the current list size: with 20 rows loaded, it asks for rows 20 to 39. With no
                // first page loaded yet, it only stops the spinner.
                loadingMore = true;
                if (noMoreData) {
                    ToastUtils.show("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    refreshLayout.setRefreshing(false);
                } else {
                    if (searchType == 1) {

                        if (hospitalList != null && hospitalAdapter != null) {
                            search(keyword, hospitalList.size(), 20);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    } else if (searchType == 2) {
                        if (doctorList != null && doctorAdapter != null) {
                            search(keyword, doctorList.size(), 20);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                }
                break;
        }
    }
}
