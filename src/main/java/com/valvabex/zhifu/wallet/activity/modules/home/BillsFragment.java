/*
 * Shows a user's bill list inside a hosting activity, with a pull-down filter panel, paged
 * loading, a sticky month header and swipe-to-delete. Startup reads string arguments, finds and
 * themes the views, then takes one of two paths. With a preset search code it loads bills at once.
 * Otherwise it first posts a filter-condition query, fills two filter grids from the result and
 * then loads page 1. Every network call posts JSON with common parameters to a path under
 * BillsLauncher's server URL through OkHttp, and the result is handed from the callback thread to
 * the UI thread. Shared fields such as pageNo, searchConditionCode, bills and filterConditions
 * link the request, parse and display steps; result code 1000 leads to the success path and 1110
 * opens a dialog that sends the user back.
 */
package com.valvabex.zhifu.wallet.activity.modules.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvabex.spileboard.R;
import com.valvabex.common.model.DialogInfo;
import com.valvabex.common.device.AppInfo;
import com.valvabex.common.util.ClientIdProvider;
import com.valvabex.common.dialog.CommonDialog;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.hybridframe.view.LoadingDialog;
import com.valvabex.pluginboard.portals.NetworkSession;
import com.valvabex.pluginboard.vehicle.BillsLauncher;
import com.valvabex.zhifu.wallet.activity.control.ConfirmDialog;
import com.valvabex.zhifu.wallet.activity.control.widget.SlidingButtonView;
import com.valvabex.zhifu.wallet.activity.js.ConnectivityUtil;
import com.valvabex.zhifu.wallet.activity.modules.bill.BillAdapter;
import com.valvabex.zhifu.wallet.activity.modules.bill.BillsNewParentLayout;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillRecordItem;
import com.valvabex.zhifu.wallet.activity.session.model.BillPage;
import com.valvabex.zhifu.wallet.activity.session.model.BillRecord;
import com.valvabex.zhifu.wallet.activity.session.model.FilterConditions;
import com.valvabex.zhifu.wallet.activity.session.model.FilterItem;
import com.valvabex.zhifu.wallet.activity.session.model.RecordBase;
import com.valvabex.zhifu.wallet.activity.widget.pullrefresh.PullRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back image and the reload button, as the CommonDialog
 * listener for the restart dialog, and as BillAdapter's item-action listener that opens the delete
 * confirmation.
 */
public class BillsFragment extends Fragment implements View.OnClickListener, CommonDialog.DialogListener, BillAdapter.ItemActionListener {

    private View rootView;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BillAdapter billsAdapter;//账单adapter
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private View reloadButton;

    private BillsNewParentLayout parentLayout;
    private GridView statusGrid;//类型筛选数据列表1
    private GridView categoryGrid;//类型筛选数据列表2
    private View maskView;

    private ViewGroup titleBar;
    private TextView titleView;
    private ImageView backImage;
    private ImageView titleArrow;
    private TextView bannerText;

    private LinearLayout typeLayout;
    private ViewGroup typeGridParent;

    private String defaultTitle;
    private String defaultSearchCode;//初始化的searchcode
    private String searchConditionCode;
    private String accessToken;
    /**
     * Read by initViews to show or hide the banner, and passed to every BillAdapter created in
     * showBills.
     */
    public String showBanner; //1:显示
    private String showTypeCode; //需要显示的筛选项的名称，为code
    private String headerTitle;//头部名称
    private String pluginId;//产品插件ID
    private String appId;
    private String mid;
    private String backBills;
    /**
     * Title bar style key. Empty or ps_000 selects dark title text and the gray icon set; any
     * other value selects white text and the white icon set. It is also passed to BillAdapter.
     */
    private String headStyleId;

    /**
     * Page most recently requested. showBills reads this field rather than the request's argument,
     * so every caller sets it before requesting: 1 replaces the list and any other value appends
     * to it.
     */
    private int pageNo;

    /**
     * Last parsed filter query result. Its startDate and endDate bound every bill request, and its
     * two lists back the two grids.
     */
    private FilterConditions filterConditions;
    /**
     * Last parsed bill page. It is written on the OkHttp callback thread just before showBills is
     * posted to the UI thread.
     */
    private BillPage billPage;

    /**
     * Whether the filter panel is open or opening. The title tap toggles it; the mask tap and a
     * filter pick force it to false.
     */
    private boolean expanded;
    /**
     * Set to true only by a filter pick, and onAnimationFinished reloads page 1 while it is true.
     * The title and mask taps clear it, so closing the panel those ways does not reload.
     */
    private boolean pendingReload;
    /**
     * Guards the one-time child arrangement that is done on the first title tap.
     */
    private boolean filterInitialized;
    private CommonDialog dialog;

    private LinearLayoutManager layoutManager;//布局
    private View monthHeader;//月份布局
    private TextView monthText;//月份TextView
    /**
     * Raw list of BillRecord shared with the current BillAdapter. Page 1 replaces it and later
     * pages append to it. It may end with a blank BillRecord that serves as the end-of-list
     * marker.
     */
    private List bills;  //数据
    boolean autoLoad = true;

    /**
     * Same list object as filterConditions.statusConditions, or a fresh empty list, and also held
     * by statusAdapter. Selection flags changed here appear once notifyDataSetChanged is called.
     */
    private List statusList;
    /**
     * Same list object as filterConditions.categoryConditions and held by categoryAdapter; its
     * entries are BillRecordItem instances.
     */
    private List categoryList;

    private FilterAdapter statusAdapter;
    private FilterAdapter categoryAdapter;

    /**
     * Inflates the layout with no parent, then runs setup in a fixed order. Arguments come first
     * because initViews reads showBanner and headStyleId. start then finds the views and begins
     * loading, and listener binding comes last because it needs those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.paf_activity_bills_fragment_v4, null);
        readArguments();//获取启动参数
        start();//开始初始化
        bindListeners();//绑定一些listener操作
        bindRefresh();
        return rootView;
    }

    /**
     * Acts only on the back image and the reload button. The empty layout is also registered with
     * this listener, but its id fails the second condition, so tapping it does nothing.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.headtitleplus_backimage) {//返回键
            if (getActivity() != null && getActivity() instanceof BillsActivityV4){
                ((BillsActivityV4) getActivity()).goBack();
            }
        } else if (viewId != R.id.transactioninfo_layout_empty_icon && viewId == R.id.transactioninfo_btn_empty_reload) {
            // Reload repeats the choice made in start(). A preset search code goes straight to
            // page 1; otherwise the filter query runs again, and its success handler loads page 1.
            if (!TextUtils.isEmpty(defaultSearchCode)) {
                searchConditionCode = defaultSearchCode;
                pageNo = 1;
                loadBills(pageNo, searchConditionCode);
            } else {
                loadFilterConditions();
            }
        }
    }

    /**
     * Each key defaults to an empty string when absent. When there is no argument bundle at all,
     * the fields keep their Java default of null.
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            accessToken = arguments.getString("accessToken", "");
            showBanner = arguments.getString("showBanner", "");
            appId = arguments.getString("appId", "");
            pluginId = arguments.getString("pluginId", "");
            showTypeCode = arguments.getString("showTypeCode", "");//需要显示的筛选项的名称，为code
            mid = arguments.getString("mid", "");
            backBills = arguments.getString("backBills", "");
            headStyleId = arguments.getString("headStyleId", "");
        }
    }

    /**
     * Resets pageNo to 1 before any request so the first result replaces the list. With a preset
     * search code the header is fixed through initHeader; otherwise the filter query supplies the
     * codes, and its success handler loads page 1.
     */
    public void start() {
        pageNo = 1;
        initViews();//初始化View
        bindRefresh();//绑定刷新操作
        if (!TextUtils.isEmpty(defaultSearchCode)) {
            initHeader();//初始化顶部区域
            searchConditionCode = defaultSearchCode;
            loadBills(pageNo, searchConditionCode);
        } else {
            loadFilterConditions();//网络获取所有的筛选过滤条件结果
        }
    }

    /**
     * Used only on the preset-search path. The title text changes only when headerTitle is
     * non-empty; otherwise the layout's own title stays.
     */
    private void initHeader() {
        if (!TextUtils.isEmpty(headerTitle)) {
            titleView.setText(headerTitle);
        }
        this.typeLayout.setClickable(false);
        this.titleArrow.setVisibility(View.GONE);
    }

    /**
     * Wires the back and empty-layout clicks, the panel animation callbacks and one item-click
     * listener shared by both filter grids, then adds the scroll listener that drives the sticky
     * month header.
     */
    public void bindListeners() {
        this.backImage.setOnClickListener(this);
        this.emptyLayout.setOnClickListener(this);

        BillsNewParentLayout.OnAnimationChangeListener al = new BillsNewParentLayout.OnAnimationChangeListener() {
            @Override
            public void onAnimationProgress(int maxHeight, int progress) {
                BillsFragment.this.titleArrow.setPivotX(BillsFragment.this.titleArrow.getWidth() * 0.5f);
                BillsFragment.this.titleArrow.setPivotY(BillsFragment.this.titleArrow.getHeight() * 0.5f);
                BillsFragment.this.titleArrow.setRotation(180.0f * progress / maxHeight);
            }

            @Override
            public void onAnimationFinished() {
                // The reload waits for the closing animation to end, so the list is replaced only
                // after the panel has stopped moving.
                if (BillsFragment.this.pendingReload) {
                    BillsFragment.this.pageNo = 1;
                    loadBills(BillsFragment.this.pageNo, BillsFragment.this.searchConditionCode);
                }
            }
        };

        parentLayout.setOnAnimationChangeListener(al);

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String titleStr = "";
                // Taps are ignored while the panel animates, which keeps the selection and the
                // panel state in step.
                if (!parentLayout.animating) {
                    Object obj = adapterView.getAdapter().getItem(position);
                    // Status entries are FilterItem but not BillRecordItem, while category entries
                    // are BillRecordItem. In each branch every item of the tapped list is cleared
                    // before the tapped one is marked, and the other list is cleared too. As a
                    // result, at most one item across both grids shows as selected.
                    if (obj instanceof FilterItem && !(obj instanceof BillRecordItem)) {
                        // The position indexes statusList directly because the status grid's
                        // adapter wraps that same list. The chosen code becomes the search code
                        // for the next request.
                        searchConditionCode = ((FilterItem) statusList.get(position)).code;
                        Iterator it = statusList.iterator();
                        while (it.hasNext()) {
                            ((FilterItem) it.next()).selected = false;
                        }
                        ((FilterItem) statusList.get(position)).selected = true;
                        titleStr = ((FilterItem) statusList.get(position)).desc;
                        statusAdapter.notifyDataSetChanged();
                        if (categoryList != null) {
                            Iterator categoryIt = categoryList.iterator();
                            while (categoryIt.hasNext()) {
                                ((FilterItem) categoryIt.next()).selected = false;
                            }
                            categoryAdapter.notifyDataSetChanged();
                        }

                    } else if (obj instanceof BillRecordItem) {
                        searchConditionCode = ((BillRecordItem) categoryList.get(position)).code;
                        Iterator it = categoryList.iterator();
                        while (it.hasNext()) {
                            ((FilterItem) it.next()).selected = false;
                        }
                        //类型选择的地方
                        ((BillRecordItem) categoryList.get(position)).selected = true;
                        titleStr = ((BillRecordItem) categoryList.get(position)).desc;
                        categoryAdapter.notifyDataSetChanged();
                        if (statusList != null) {
                            Iterator statusIt = statusList.iterator();
                            while (statusIt.hasNext()) {
                                ((FilterItem) statusIt.next()).selected = false;
                            }
                            statusAdapter.notifyDataSetChanged();
                        }
                    }

                    // The prepended 全部 entry shows the default title instead of its own text; any
                    // other pick shows its desc.
                    if (!TextUtils.isEmpty(titleStr) && titleStr.equals("全部")) {
                        titleView.setText(defaultTitle);
                    } else {
                        titleView.setText(titleStr);
                    }

                    // The panel starts closing here, and the reload itself runs in
                    // onAnimationFinished.
                    pendingReload = true;

                    expanded = false;
                    // The arrow icon follows the style: gray for an empty key or ps_000, white for
                    // any other key.
                    if (TextUtils.isEmpty(headStyleId) || headStyleId.equals("ps_000")) {
                        titleArrow.setImageResource(R.drawable.paf_bill_filter_gray_up);
                    } else {
                        titleArrow.setImageResource(R.drawable.paf_bill_filter_white_up);
                    }
                    parentLayout.startExpandAnimation(expanded);
                    // Ends any pull-up loading that is in progress and hides the sticky month
                    // header, since the list is about to be replaced from page 1.
                    refreshLayout.finishLoading();
                    monthHeader.setVisibility(View.GONE);

                }
            }
        };

        // Both grids share one listener, which tells them apart by the item's type rather than by
        // which grid was tapped.
        statusGrid.setOnItemClickListener(listener);
        categoryGrid.setOnItemClickListener(listener);

        bindScrollListener();//滚动监听
    }

    @Override
    public void onResume() {
        super.onResume();
        //初始化加载数据的时候，onResume()方法也会执行，因此首次加载数据的时候就会把typeGridParent变为展开状态，这里做一下判断
        if (typeGridParent.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(headStyleId) || headStyleId.equals("ps_000")) {
                titleArrow.setImageResource(R.drawable.paf_bill_filter_gray_up);
            } else {
                titleArrow.setImageResource(R.drawable.paf_bill_filter_white_up);
            }
        }
    }

    /**
     * Looks up every view from rootView, so it must run after onCreateView has inflated it. The
     * RecyclerView gets a LinearLayoutManager, which the scroll listener also uses to map child
     * views to positions in bills.
     */
    public void initViews() {
        this.parentLayout = (BillsNewParentLayout) findView(R.id.bills_parent_layout);//获取根View

        this.refreshLayout = (PullRefreshLayout) findView(R.id.bills_list_parent);
        this.refreshLayout.setInterceptWhenDisabled(true);
        this.recyclerView = (RecyclerView) findView(R.id.bills_list_current);
        layoutManager = new LinearLayoutManager(getActivity());//布局管理器
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        this.emptyLayout = ((LinearLayout) findView(R.id.transactioninfo_layout_empty_icon));
        this.emptyLayout.setVisibility(View.GONE);
        this.emptyImage = ((ImageView) findView(R.id.transactioninfo_iv_empty));
        this.emptyText = ((TextView) findView(R.id.transactioninfo_txt_empty));
        this.reloadButton = findView(R.id.transactioninfo_btn_empty_reload);
        this.reloadButton.setOnClickListener(this);

        this.maskView = findView(R.id.bills_list_mask);//需要一层蒙版

        this.titleBar = (ViewGroup) findView(R.id.billpage_layout_title);
        this.titleView = ((TextView) findView(R.id.billpage_title));//中间title
        this.backImage = ((ImageView) findView(R.id.headtitleplus_backimage));//返回
        this.typeLayout = ((LinearLayout) findView(R.id.billpage_type_layout));

        titleArrow = ((ImageView) findView(R.id.billpage_title_image));//标题箭头
        typeGridParent = ((ViewGroup) findView(R.id.billpage_type_grid_parent));//获取gridView的父布局
        statusGrid = ((GridView) findView(R.id.billpage_type_grid_status));//状态的gridView
        categoryGrid = ((GridView) findView(R.id.billpage_type_grid_category));//类别的gridView

        bannerText = ((TextView) findView(R.id.showBanner_tv));
        // The banner is shown only when the value is exactly 1; an empty or any other value hides
        // it.
        if (!TextUtils.isEmpty(showBanner) && showBanner.equals("1")) {
            bannerText.setVisibility(View.VISIBLE);
        } else {
            bannerText.setVisibility(View.GONE);
        }

        monthHeader = findView(R.id.bills_hyk_listitem_month_ll);//月份view
        monthText = ((TextView) monthHeader.findViewById(R.id.bills_hyk_listitem_month_tv));//月份text
        // The theme is applied after titleBar, titleView, backImage and titleArrow are found,
        // since applyTheme uses all four.
        applyTheme(headStyleId);//加载皮肤
        defaultTitle = getActivity().getResources().getString(R.string.paf_str_bill);
    }

    /**
     * Colours the title bar with the value from getThemeColor. Any non-empty key other than ps_000
     * then gets white text and white icons; an empty key or ps_000 gets dark text and gray icons.
     */
    public void applyTheme(String headStyleKey) {
        int color = getThemeColor(headStyleKey);
        titleBar.setBackgroundColor(color);
        if (!TextUtils.isEmpty(headStyleKey) && !headStyleKey.equals("ps_000")) {
            titleView.setTextColor(getResources().getColor(R.color.paf_white));
            backImage.setImageDrawable(getResources().getDrawable(R.drawable.paf_white_back_icon));
            titleArrow.setImageResource(R.drawable.paf_paf_bill_filter_white_down);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.paf_color_333333));
            backImage.setImageDrawable(getResources().getDrawable(R.drawable.paf_title_back_selector));
            titleArrow.setImageResource(R.drawable.paf_paf_bill_filter_gray_down);
        }
    }

    /**
     * Maps the known style keys to fixed colours, with ps_001 and ps_003 sharing one. Any other
     * key keeps #ffffff. The key is dereferenced directly, so callers must pass a non-null value.
     */
    public int getThemeColor(String headStyleKey) {
        String color = "#ffffff";
        if (headStyleKey.equals("ps_000")) {
            color = "#ffffff";
        } else if (headStyleKey.equals("ps_001")) {
            color = "#E84F01";
        } else if (headStyleKey.equals("ps_002")) {
            color = "#0087E3";
        } else if (headStyleKey.equals("ps_003")) {
            color = "#E84F01";
        } else if (headStyleKey.equals("ps_004")) {
            color = "#393939";
        }
        return Color.parseColor(color);
    }


    /**
     * Network callbacks run off the UI thread, so the error view is posted to it. If the fragment
     * has no activity, nothing happens.
     */
    private void postLoadError() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadError();
                }
            });
        }
    }

    /**
     * Picks the message by connectivity: one string when a network is present and the
     * network-error string when it is not. Both go through showErrorText, so the reload button is
     * shown either way.
     */
    public void showLoadError() {
        if (ConnectivityUtil.isNetworkConnected(getActivity())) {
            showErrorText(getString(R.string.paf_str_bill_empty_user_cancel));
        } else {
            showErrorText(getString(R.string.paf_str_global_net_error_record_v4));
        }
    }

    //加载过滤数据
    private void loadFilterConditions() {

        // The title is reset to the default before the filter result arrives; a preselected type
        // may replace it later.
        titleView.setText(defaultTitle);

        //通过请求服务端的query接口查询账单筛选结果
        OkHttpClient client = NetworkSession.getInstance().getHttpClient();
        // The filter query is posted to a fixed path under the launcher's server URL.
        String queryUrl = BillsLauncher.getServerUrl() + "plugin/querySearchCondition.json";

        JSONObject requestObj = new JSONObject();
        try {
            //公参
            addCommonParams(requestObj);
            // operationType repeats the path, and pluginBusinessId scopes the query to this
            // plugin.
            requestObj.put("operationType", "plugin/querySearchCondition");
            requestObj.put("pluginBusinessId", this.pluginId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The body is the JSON object serialized as UTF-8 JSON; accessToken and devInfo travel as
        // headers, as in the other two requests.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestObj.toString());
        String devInfoStr = AppInfo.getDevInfo(getActivity());

        // The loading dialog is shown only for the filter query. onFailure closes it, and every
        // onResponse path closes it at the end.
        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();

        Request requestObject = new Request.Builder().url(queryUrl).header("accessToken", accessToken).addHeader("devInfo", devInfoStr).post(requestBody).build();
        client.newCall(requestObject).enqueue(new Callback() {

            @Override
            public void onFailure(Call callobj, IOException e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                postLoadError();
                String errorMsg = "callUrl=" + callobj.request().url() + "   error=" + e.toString();
                logFailure("requestTypeList", errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String resultStr;
                    try {
                        resultStr = response.body().string();
                    } catch (IOException e) {
                        // A failed body read is routed through onFailure so the dialog closes and
                        // the error is shown and logged; the exception is then rethrown to OkHttp.
                        onFailure(call, e);
                        throw e;
                    }
                    if (resultStr != null) {
                        // Parsing runs on the callback thread, and only the UI work is posted to
                        // the UI thread. Nothing is shown if the fragment has lost its activity.
                        filterConditions = parseFilterConditions(resultStr);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String resultCode = filterConditions.resultCode;
                                    String resultMsg = filterConditions.resultMsg;
                                    // Result 1000 is the only code that builds the grids and loads
                                    // bills. 1110 opens the restart dialog, and any other code
                                    // shows the server message or the empty view.
                                    if (!TextUtils.isEmpty(resultCode) && "1000".equals(resultCode)) {
                                        if (filterConditions != null && (filterConditions.statusConditions != null || filterConditions.categoryConditions != null)) {
                                            // An empty search code means no filter, which is also
                                            // the code given to the prepended 全部 entry.
                                            searchConditionCode = "";
                                            // A preset type code from the arguments preselects the
                                            // matching item and sets the title and search code to
                                            // it.
                                            if (!TextUtils.isEmpty(showTypeCode)) {

                                                List statusCode = filterConditions.statusConditions;
                                                boolean needSelectedDefault = true;//是否需要把第一个选中
                                                if (statusCode != null) {
                                                    for (Object obj : statusCode) {
                                                        FilterItem ad = (FilterItem) obj;
                                                        String titleStr = ad.desc;
                                                        String code = ad.code;
                                                        // Within each list the first matching code wins, and
                                                        // break leaves only that list's loop.
                                                        if (showTypeCode.equals(code)) {
                                                            ad.selected = true;
                                                            needSelectedDefault = false;
                                                            titleView.setText(titleStr);//显示选中项

                                                            searchConditionCode = code;
                                                            break;
                                                        }
                                                    }
                                                }

                                                // The category search runs even after a status
                                                // match. If a code appears in both lists, one item
                                                // in each is selected and the category's desc and
                                                // code win.
                                                List billsTypeCode = filterConditions.categoryConditions;
                                                if (billsTypeCode != null) {
                                                    for (Object obj : billsTypeCode) {
                                                        BillRecordItem ae = (BillRecordItem) obj;
                                                        String titleStr = ae.desc;
                                                        String code = ae.code;
                                                        if (showTypeCode.equals(code)) {
                                                            ae.selected = true;//选中
                                                            needSelectedDefault = false;
                                                            titleView.setText(titleStr);
                                                            searchConditionCode = code;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (statusCode != null) {
                                                    // 全部 is inserted at index 0 after both searches, so
                                                    // it is selected only when nothing matched. For
                                                    // example, a preset code found in the categories
                                                    // leaves 全部 unselected, and the search code is that
                                                    // category's code.
                                                    statusCode.add(0, new FilterItem("", "全部", needSelectedDefault));
                                                    filterConditions.statusConditions = statusCode;
                                                }
                                                if (billsTypeCode != null) {
                                                    filterConditions.categoryConditions = (billsTypeCode);
                                                }
                                            } else {
                                                // Without a preset type, 全部 is prepended and
                                                // selected. On the 1000 path the parser always
                                                // assigns both lists, so statusConditions is
                                                // non-null here.
                                                filterConditions.statusConditions.add(0, new FilterItem("", "全部", true));
                                            }

                                            // The grids must be bound before loading, because the
                                            // grid click listener reads statusList and
                                            // categoryList.
                                            bindFilters();//绑定过滤的类型
                                            pageNo = 1;
                                            loadBills(pageNo, searchConditionCode);
                                        }
                                    } else if (!TextUtils.isEmpty(resultCode) && "1110".equals(resultCode)) {
                                        showRestartDialog();
                                    } else {
                                        if (!TextUtils.isEmpty(resultMsg)) {
                                            showErrorText(resultMsg);
                                        } else {
                                            showEmpty();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        String errorMsg = "callUrl=" + call.request().url() + "    response=" + response.toString();
                        logFailure("requestTypeList", errorMsg);
                        postLoadError();
                    }
                } else {
                    // For a non-2xx status the body is closed before the failure is logged and the
                    // error is shown.
                    response.body().close();
                    String errorMsg = "callUrl=" + call.request().url() + "    response=" + response.toString();
                    logFailure("requestTypeList", errorMsg);
                    postLoadError();
                }
                // Runs after every non-throwing path of onResponse, so the dialog never stays up
                // after a response.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    /**
     * Builds a FilterAdapter for each list. The status grid is always shown, with an empty list
     * when the result has none. The category grid is hidden when its list is null or empty.
     */
    private void bindFilters() {
        if (filterConditions == null) {
            showEmpty();
        } else {
            statusList = this.filterConditions.statusConditions;
            if (statusList == null || statusList.isEmpty()) {
                statusList = new ArrayList();
                statusGrid.setVisibility(View.VISIBLE);
                statusAdapter = new FilterAdapter(statusList);
                statusGrid.setAdapter(statusAdapter);
            } else {
                statusGrid.setVisibility(View.VISIBLE);
                statusAdapter = new FilterAdapter(statusList);
                statusGrid.setAdapter(statusAdapter);
            }

            categoryList = this.filterConditions.categoryConditions;
            if (categoryList != null && !categoryList.isEmpty()) {
                categoryGrid.setVisibility(View.VISIBLE);
                categoryAdapter = new FilterAdapter(categoryList);
                categoryGrid.setAdapter(categoryAdapter);
            } else {
                categoryGrid.setVisibility(View.GONE);
            }

            // Posted so the check runs after the grids have been laid out. The panel is capped at
            // 70% of the window's decor height: a 2000 px window with a 1600 px panel gives a 1400
            // px panel, and shorter panels keep their height.
            typeGridParent.post(new Runnable() { //UI Thread run
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Window win = BillsFragment.this.getActivity().getWindow(); //Activity页面
                        View decorView = win.getDecorView();
                        int height = decorView.getHeight();
                        int maxHeight = (int) (height * 0.7);
                        int actualHeigth = typeGridParent.getHeight();
                        if (actualHeigth > maxHeight) { //判断高度
                            ViewGroup.LayoutParams lp = typeGridParent.getLayoutParams();
                            lp.height = maxHeight;
                            typeGridParent.setLayoutParams(lp);
                        }
                    }
                }
            });
        }
    }

    //加载账单数据
    private void loadBills(final int pageNo, String searchCode) {
        // Entry point for the initial, reload, filter-pick and activity-result loads.
        // Pull-to-refresh calls requestBills directly with false instead.
        requestBills(pageNo, searchCode, true);//第二个参数是searchConditionCode
    }

    /**
     * Adds the fields every request carries and returns the same object. A JSONException from put
     * makes the caller print the exception and skip the request.
     */
    private JSONObject addCommonParams(JSONObject requestObj) throws JSONException {
        requestObj.put("appVersion", 20160413L);
        requestObj.put("clientId", ClientIdProvider.getClientId(getActivity()));
        requestObj.put("sessionId", "");
        requestObj.put("appId", this.appId);
        return requestObj;
    }

    /**
     * Posts a bill-list query and hands the parsed page to showBills on the UI thread. Each
     * failure path stops the refresh animation and shows the error or empty view.
     */
    private void requestBills(int pageNo, String searchCode, boolean paging) {
        OkHttpClient client = NetworkSession.getInstance().getHttpClient();
        String queryUrl = BillsLauncher.getServerUrl() + "plugin/queryBillList.json";
        JSONObject requestObj = new JSONObject();
        try {
            //公参
            addCommonParams(requestObj);
            requestObj.put("operationType", "plugin/queryBillList");
            requestObj.put("pluginBusinessId", this.pluginId);
            if (filterConditions != null) {
                requestObj.put("startDate", this.filterConditions.startDate);
            }
            // Cursor paging works through endDate. For example, when the last loaded record's
            // createTime is T, page 2 asks for bills up to T. Page 1 or an empty list uses the
            // filter's endDate, and without a filter result no endDate is sent at all.
            if (pageNo > 1 && bills != null && bills.size() > 0) {
                BillRecord bi = (BillRecord) bills.get(bills.size() - 1);
                if (bi != null) {
                    requestObj.put("endDate", bi.createTime); //传给服务端，来分页吧
                }
            } else if (filterConditions != null) {
                requestObj.put("endDate", this.filterConditions.endDate);
            }
            // The body's pageNo is the constant 1 and pageSize is 20; successive pages differ only
            // through the endDate cursor above.
            requestObj.put("pageNo", 1);
            requestObj.put("pageSize", 20);
            // searchCode may be empty, which is the code of the 全部 entry.
            requestObj.put("searchConditionCode", searchCode);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestObj.toString());
        String devInfoStr = AppInfo.getDevInfo(getActivity());
        Request requestObject = new Request.Builder().url(queryUrl).header("accessToken", this.accessToken).addHeader("devInfo", devInfoStr).post(requestBody).build();
        client.newCall(requestObject).enqueue(new Callback() {
            @Override
            public void onFailure(Call callobj, IOException e) {
                // A transport failure shows the error view, stops the refresh animation and logs
                // the failure under requestBillList.
                postLoadError();
                ConnectivityUtil.stopRefresh(refreshLayout);//刷新结束
                String errorMsg = "callUrl=" + callobj.request().url() + "  error=" + e.toString();
                logFailure("requestBillList", errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseStr;
                    try {
                        responseStr = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        throw e;
                    }
                    if (responseStr != null) {
                        billPage = parseBillPage(responseStr);
                        String codeStr = billPage.resultCode;
                        final String msgStr = billPage.resultMsg;
                        Activity billActivity = BillsFragment.this.getActivity();
                        // Only result 1000 reaches showBills; nothing is posted if the fragment
                        // has lost its activity.
                        if (!TextUtils.isEmpty(codeStr) && "1000".equals(codeStr)) {
                            if (billActivity != null) {
                                billActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBills();
                                    }
                                });
                            }
                        } else if (!TextUtils.isEmpty(codeStr) && "1110".equals(codeStr)) {
                            // Result 1110 stops the refresh and opens the restart dialog, which
                            // leads back out of the screen.
                            ConnectivityUtil.stopRefresh(refreshLayout);
                            showRestartDialogOnUi();
                        } else {
                            if (billActivity != null) {
                                billActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(msgStr)) {
                                            showErrorText(msgStr);
                                        } else {
                                            showEmpty();
                                        }
                                    }
                                });
                            }
                            ConnectivityUtil.stopRefresh(refreshLayout);//停止刷新
                        }
                    } else {
                        ConnectivityUtil.stopRefresh(refreshLayout);//停止刷新
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showEmpty();
                                }
                            });
                        }
                    }
                } else {
                    // For a non-2xx status the body is closed, then the error is shown, the
                    // refresh stopped and the failure logged.
                    response.body().close();
                    postLoadError();
                    ConnectivityUtil.stopRefresh(refreshLayout);
                    String errorMsg = "callUrl=" + call.request().url() + "   response=" + response.toString();
                    logFailure("requestBillList", errorMsg);
                }
            }
        });
    }


    /**
     * Merges billPage into bills according to pageNo, then updates the views. Page 1 replaces
     * bills and builds a new BillAdapter; later pages append to the existing list and only notify
     * the adapter.
     */
    private void showBills() {
        if (billPage == null) {
            showEmpty();
        } else {

            boolean hasNextPage = billPage.hasNextPage;
            if (pageNo == 1) {//第一页
                // When the server reports no next page and the page is non-empty, a blank
                // BillRecord is appended as the end marker. For example, 20 records with
                // hasNextPage false become 21 entries, while an empty last page gets no marker.
                if (!hasNextPage && billPage.billItems != null && billPage.billItems.size() > 0) {
                    billPage.billItems.add(new BillRecord());//添加footer
                }
                bills = billPage.billItems;
            } else {
                // Later pages are appended only when a list already exists; otherwise bills stays
                // null and the empty view is shown.
                if (bills != null) {
                    if (!hasNextPage && billPage.billItems != null && billPage.billItems.size() > 0) {
                        billPage.billItems.add(new BillRecord());
                    }
                    bills.addAll(billPage.billItems);
                }
            }
            if (bills == null || bills.size() == 0) {
                //页面需要占位
                showEmpty();
                ConnectivityUtil.stopRefresh(refreshLayout);//刷新结束
            } else {
                hideEmpty();//显示账单的时候隐藏EmptyLayout
                // hasNextPage decides whether the refresh layout allows pulling up for another
                // page, and whether the adapter shows its footer.
                refreshLayout.setHasNextPage(hasNextPage);//设置是否可上拉加载
                if (pageNo == 1) {
                    // A new adapter receives the account, plugin and style values, and this
                    // fragment as listener for swipe actions.
                    billsAdapter = new BillAdapter(getActivity(), bills, this.accessToken, this.appId, this.pluginId, this.showBanner, this.mid, this.backBills, this.headStyleId);
                    billsAdapter.setFooterEnabled(hasNextPage);
                    billsAdapter.setItemActionListener(this);
                    recyclerView.setAdapter(billsAdapter);
                } else {
                    billsAdapter.setFooterEnabled(hasNextPage);
                    billsAdapter.notifyDataSetChanged();
                }

                ConnectivityUtil.stopRefresh(refreshLayout);//刷新结束
            }
        }
    }

    //显示没有账单的状态
    private void showEmpty() {
        // The empty and error states share one layout. The empty state uses the empty image and
        // text and hides the reload button.
        emptyImage.setImageResource(R.drawable.paf_global_empty_v4_bg);
        emptyText.setText(getString(R.string.paf_str_global_empty_record_v4));
        reloadButton.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    //隐藏没有账单的状态(有账单的时候)
    private void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
    }

    //显示错误状态
    private void showErrorText(String text) {
        // The error state shows the given text and the reload button, whose click reruns the
        // initial load.
        emptyImage.setImageResource(R.drawable.paf_global_error_v4_bg);
        emptyText.setText(text);
        reloadButton.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Searches the inflated root only, so it returns null before onCreateView has run.
     */
    private View findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Registers pull-to-refresh, the title tap that opens or closes the filter panel, and the mask
     * tap that closes it.
     */
    public void bindRefresh() {
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final int page) {
                // The request starts 2000 ms after the refresh callback. The refresh layout's page
                // is stored in pageNo first, so showBills knows whether to replace or append.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = page;
                        requestBills(BillsFragment.this.pageNo, searchConditionCode, false);
                    }
                }, 2000);
            }
        });

        this.typeLayout.setOnClickListener(new View.OnClickListener() { //展开或收起筛选
            @Override
            public void onClick(View click) {
                if (!filterInitialized) {
                    try {
                        // Looks up the current indexes of the title bar, grid parent and mask and
                        // passes them to arrangeChildren. A failure is only printed and the flag
                        // is still set, so this is tried once.
                        int indexOfTitleBar = parentLayout.indexOfChild(titleBar);//titleBar
                        int indexOfGridParent = parentLayout.indexOfChild(typeGridParent);//Gridview
                        int indexOfMask = parentLayout.indexOfChild(maskView);//蒙版
                        parentLayout.arrangeChildren(indexOfTitleBar, indexOfGridParent, indexOfMask);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    filterInitialized = true;
                }
                // Ignored while animating. The new state picks the arrow icon from the style's
                // set, and pendingReload is cleared so that closing this way does not reload.
                if (!parentLayout.animating) {
                    BillsFragment.this.expanded = (BillsFragment.this.expanded ? false : true);
                    if (!TextUtils.isEmpty(BillsFragment.this.headStyleId) && !BillsFragment.this.headStyleId.equals("ps_000")) {
                        if (!BillsFragment.this.expanded) {
                            titleArrow.setImageResource(R.drawable.paf_bill_filter_white_up);
                        } else {
                            titleArrow.setImageResource(R.drawable.paf_paf_bill_filter_white_down);
                        }
                    } else {
                        if (!BillsFragment.this.expanded) {
                            titleArrow.setImageResource(R.drawable.paf_bill_filter_gray_up);
                        } else {
                            titleArrow.setImageResource(R.drawable.paf_paf_bill_filter_gray_down);
                        }
                    }
                    BillsFragment.this.pendingReload = false;
                    BillsFragment.this.parentLayout.startExpandAnimation(BillsFragment.this.expanded);
                }
            }
        });

        this.maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the mask closes the panel without reloading, even if a filter was picked
                // earlier.
                if (!parentLayout.animating) {
                    expanded = false;
                    if (TextUtils.isEmpty(headStyleId) || headStyleId.equals("ps_000")) {
                        titleArrow.setImageResource(R.drawable.paf_bill_filter_gray_up);
                    } else {
                        titleArrow.setImageResource(R.drawable.paf_bill_filter_white_up);
                    }
                    pendingReload = false;
                    BillsFragment.this.parentLayout.startExpandAnimation(BillsFragment.this.expanded);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from a bill started by the adapter reloads page 1 with the current
        // search code, so the active filter is kept.
        if (this.billsAdapter != null && requestCode == this.billsAdapter.requestCode && resultCode == Activity.RESULT_OK) {
            pageNo = 1;
            loadBills(pageNo, searchConditionCode);
        }
    }

    @Override
    public void onItemAction(final SlidingButtonView slidingButtonView, final int position) {
        if (bills != null && bills.size() >= position + 1) {
            String status = ((BillRecord) bills.get(position)).billStatus;
            if (!TextUtils.isEmpty(status) && status.equals("P")) {
                //客户端处理支付中的状态不能删除！
                ConfirmDialog.showDialog(getActivity(), "该笔交易正在处理中，请交易完成后再试", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing the notice closes the swiped row and clears the adapter's
                        // sliding flag.
                        slidingButtonView.closeMenu();
                        billsAdapter.setSlidingActive(false);
                    }
                });
            } else {
                ConfirmDialog.showDialog(getActivity(), "该笔交易删除后将不可恢复", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingButtonView.closeMenu();
                        billsAdapter.setSlidingActive(false);
                    }
                }, "删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBill(position);
                    }
                });
            }
        }
    }

    //删除账单
    private void deleteBill(final int position) {
        // Posts a delete for the record's billId and, on result 1000, removes the record locally
        // rather than reloading. The bounds check repeats because the list may change between
        // opening the dialog and confirming it.
        if (bills != null && bills.size() >= position + 1) {
            OkHttpClient client = NetworkSession.getInstance().getHttpClient();
            String queryUrl = BillsLauncher.getServerUrl() + "plugin/deleteBill.json";
            JSONObject requestObj = new JSONObject();
            try {
                //公参
                addCommonParams(requestObj);
                requestObj.put("operationType", "plugin/deleteBill");
                String billId = ((BillRecord) bills.get(position)).billId;
                requestObj.put("billId", billId);
                requestObj.put("pluginBusinessId", this.pluginId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestObj.toString());
            String devInfoStr = AppInfo.getDevInfo(getActivity());
            Request requestObject = new Request.Builder().url(queryUrl).header("accessToken", this.accessToken).addHeader("devInfo", devInfoStr).post(requestBody).build();
            client.newCall(requestObject).enqueue(new Callback() {
                @Override
                public void onFailure(Call callobj, IOException e) {
                    String errorMsg = "callUrl=" + callobj.request().url() + "  error=" + e.toString();
                    logFailure("requestDelete", errorMsg);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        try {
                            JSONObject responseObj = new JSONObject(responseStr);
                            String syncResultCode = responseObj.optString("resultCode");
                            if (!TextUtils.isEmpty(syncResultCode) && "1000".equals(syncResultCode)) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                                            // Removes the record from the shared list, then
                                            // reports the removal and a range change from that
                                            // position so the rows below rebind with their shifted
                                            // positions.
                                            bills.remove(position);
                                            billsAdapter.notifyItemRemoved(position);
                                            billsAdapter.notifyItemRangeChanged(position, billsAdapter.getItemCount());
                                        }
                                    });
                                }
                            } else if (!TextUtils.isEmpty(syncResultCode) && "1110".equals(syncResultCode)) {
                                // Result 1110 opens the restart dialog; every other code except
                                // 1000 shows a failure toast.
                                showRestartDialogOnUi();
                            } else {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is only printed, and no toast appears.
                            e.printStackTrace();
                        }

                    } else {
                        response.body().close();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * The CommonDialog creation, dismissal and cancel callbacks need no action here.
     */
    @Override
    public void onDialogCreated(DialogInfo data) {

    }

    @Override
    public void onDialogDismissed(DialogInterface dialog) {

    }

    @Override
    public View.OnClickListener getPositiveListener(String actionTag, Activity activity) {
        // Every action tag gets the same positive action: leaving through the hosting activity's
        // goBack.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToBillsActivity();
            }
        };
    }

    @Override
    public View.OnClickListener getNegativeListener(String actionTag, Activity activity) {
        // The negative button does nothing beyond what the dialog itself does on click.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    @Override
    public void onDialogCancel(String actionTag, Activity activity) {

    }

    /**
     * Reports a failed request to StatsReporter with the method name as event, 0 for both long
     * arguments, and the error text under requestFail.
     */
    public void logFailure(String method, String error) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("requestFail", error);
        StatsReporter.reportWithParams(method, 0L, 0L, params, "sdk_spileboard");

    }

    /**
     * Always returns a non-null FilterConditions. resultCode and resultMsg default to empty
     * strings, and the dates and lists are filled only for 1000. Array entries that are not JSON
     * objects are skipped, and every item starts unselected. Categories become BillRecordItem and
     * statuses FilterItem, which is how the grid click listener tells them apart. Text that is not
     * JSON is printed, and the object is returned with none of these fields set.
     */
    private FilterConditions parseFilterConditions(String mStr) {
        FilterConditions filterResponse = new FilterConditions();
        try {
            JSONObject obj = new JSONObject(mStr);
            String codeStr = obj.optString("resultCode", "");
            filterResponse.resultCode = codeStr;
            String msg = obj.optString("resultMsg", "");
            filterResponse.resultMsg = msg;
            if (!TextUtils.isEmpty(codeStr) && "1000".equals(codeStr)) {
                filterResponse.startDate = obj.optString("startDate", "");
                filterResponse.endDate = obj.optString("endDate", "");
                JSONArray statusArray = obj.optJSONArray("statusConditions");
                JSONArray categoryArray = obj.optJSONArray("categoryConditions");
                List statusList = new ArrayList();
                List categoryList = new ArrayList();
                if (categoryArray != null) {
                    for (int nIndex = 0; nIndex < categoryArray.length(); nIndex++) {
                        JSONObject pobj = categoryArray.optJSONObject(nIndex);
                        if (pobj != null) {
                            BillRecordItem aeItem = new BillRecordItem();
                            aeItem.desc = pobj.optString("desc", "");
                            aeItem.code = pobj.optString("code", "");
                            aeItem.selected = false;
                            categoryList.add(aeItem);
                        }
                    }
                }
                if (statusArray != null) {
                    for (int nIndex = 0; nIndex < statusArray.length(); nIndex++) {
                        JSONObject sobj = statusArray.optJSONObject(nIndex);
                        if (sobj != null) {
                            FilterItem adItem = new FilterItem();
                            adItem.desc = sobj.optString("desc", "");
                            adItem.code = sobj.optString("code", "");
                            adItem.selected = false;
                            statusList.add(adItem);
                        }
                    }
                }
                filterResponse.categoryConditions = categoryList;
                filterResponse.statusConditions = statusList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return filterResponse;
    }

    /**
     * Same shape as the filter parser: the result is never null, paging data and bills are read
     * only for 1000, and array entries that are not objects are skipped. Missing numbers read as
     * 0, missing booleans as false and missing strings as empty.
     */
    private BillPage parseBillPage(String mStr) {
        BillPage pageResponse = new BillPage();
        try {
            JSONObject obj = new JSONObject(mStr);
            String codeStr = obj.optString("resultCode", "");
            pageResponse.resultCode = codeStr;
            String msgStr = obj.optString("resultMsg", "");
            pageResponse.resultMsg = msgStr;
            if (!TextUtils.isEmpty(codeStr) && "1000".equals(codeStr)) {
                pageResponse.currentPageNo = obj.optInt("currentPageNo");
                pageResponse.hasNextPage = obj.optBoolean("hasNextPage");
                List billList = new ArrayList();
                JSONArray bilArray = obj.optJSONArray("billItems");
                if (bilArray != null) {
                    for (int nIndex = 0; nIndex < bilArray.length(); nIndex++) {
                        JSONObject billObj = bilArray.optJSONObject(nIndex);
                        if (billObj != null) {
                            BillRecord bc = new BillRecord();
                            // createTime becomes the endDate cursor when the next page is
                            // requested.
                            bc.createTime = billObj.optLong("createTime", 0L);
                            bc.statusDesc = billObj.optString("billStatusDesc", "");
                            bc.rewarded = billObj.optBoolean("reward");
                            bc.direction = billObj.optString("direction", "");
                            bc.pointRewarded = billObj.optBoolean("rewardPoint");
                            bc.billStatus = billObj.optString("billStatus", "");
                            bc.monthDesc = billObj.optString("billStatus", "");
                            bc.iconUrl = billObj.optString("billTargetAvatarUrl", "");
                            bc.currency = billObj.optString("currency", "");
                            bc.dateTime = billObj.optString("billTime", "");
                            bc.targetName = billObj.optString("billName", "");
                            bc.amount = billObj.optLong("orderAmount", 0L);
                            bc.point = billObj.optLong("orderPoint", 0L);
                            bc.billId = billObj.optString("orderPoint", "");
                            bc.lowDensityIconUrl = billObj.optString("billTargetAvatarUrl2", "");
                            bc.pointType = billObj.optString("pointType", "");
                            bc.billId = billObj.optString("billId", "");
                            // monthDesc is the text the sticky month header shows for this record.
                            bc.monthDesc = billObj.optString("monthDesc", "");

                            billList.add(bc);
                        }
                    }
                }
                pageResponse.billItems = billList; //data
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pageResponse;
    }

    /**
     * Keeps a sticky month header over the list. It appears once the list scrolls away from the
     * top and shows the first visible record's monthDesc. It is then pushed up by the next
     * month-header row before its text switches to that row's month.
     */
    private void bindScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public int firstVisiblePosition;//可见条目下标
            public boolean scrollingUp;//是否上拉状态
            private boolean headerShifted;//粘性标题是否需要偏移
            private boolean settling;//惯性滚动状态
            private boolean nextHasMonthTitle;//自动偏移的下一个条目是否有月份标头
            // Sum of dy since a month-header row came under the sticky header; it is reset
            // whenever a push finishes or no such row is present.
            private int offsetSum;//记录自动偏移值

            //滚动状态监听
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records whether the list is flinging, which enables the text resync at the end
                // of onScrolled.
                settling = newState == RecyclerView.SCROLL_STATE_SETTLING;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int month_tag_init_y = 0;
                scrollingUp = dy > 0;//is up?
                //获取原始数据
                View firstItemVisible = recyclerView.findChildViewUnder(0, 0);
                firstVisiblePosition = layoutManager.getPosition(firstItemVisible);
                BillRecord currentItem = (BillRecord) bills.get(firstVisiblePosition);

                //上拉显示或者下拉隐藏
                boolean alpha_change = (dy != 0 && (layoutManager.findFirstCompletelyVisibleItemPosition() != 0 || scrollingUp));
                if (alpha_change) {
                    if (monthHeader.getVisibility() != View.VISIBLE) {
                        monthHeader.setVisibility(View.VISIBLE);
                        //然后初始化文字
                        monthText.setText(currentItem.monthDesc);
                    }
                } else {
                    monthHeader.setVisibility(View.GONE);
                }

                int title_height = monthHeader.getHeight();

                //判断自动偏移的条目
                View nextFirstItemVisible = recyclerView.findChildViewUnder(0, title_height);
                int nextAItion = layoutManager.getPosition(nextFirstItemVisible);
                BillRecord nextItem = (BillRecord) bills.get(nextAItion);

                //判断Y方向偏移
                int y_offset;
                offsetSum += dy;//累加偏移值
                if (!nextFirstItemVisible.equals(firstItemVisible) && nextItem.monthHeader) {//易坑，当item无法填充时下一个是本身
                    nextHasMonthTitle = true;
                }

                // Worked example, 40 px header, scrolling up in 10 px steps with no earlier shift:
                // offsetSum goes 10, 20, 30 and the header moves to -10, -20, -30. At 40, y_offset
                // is -40, so the text switches to the next month, the header returns to 0 and
                // headerShifted is set. When headerShifted is already set, the first step gives
                // -(10+40) and the switch happens at once.
                if (nextHasMonthTitle) {
                    y_offset = -offsetSum;
                    if (scrollingUp) {//上拉
                        if (headerShifted) y_offset = -(offsetSum + title_height);
                        if (y_offset <= -title_height) {//滚动到极限值，回归到正常原点的0-以偏移TAG上移
                            nextHasMonthTitle = false;//自动上移完成，不能也不需要再自动偏移
                            offsetSum = 0;//累加偏移值清零，防止跳帧移动
                            monthText.setText(nextItem.monthDesc);//更换TAG文字
                            headerShifted = true;
                        } else {
                            month_tag_init_y = y_offset;
                        }
                    } else {//下拉
                        //防止后续更新TAG文字时被覆盖
                        monthText.setText(currentItem.monthDesc);//更换TAG文字
                        if (headerShifted) y_offset = (y_offset - title_height);//跟随目前位置,回归底部
                        if (y_offset > 0) {
                            nextHasMonthTitle = false;
                            offsetSum = 0;
                            headerShifted = false;
                        } else {
                            month_tag_init_y = y_offset;
                        }
                    }
                    // When a push completes, month_tag_init_y stays 0, so the header snaps back to
                    // its resting place.
                    monthHeader.setTranslationY(month_tag_init_y);
                } else {
                    offsetSum = 0;
                }

                //过渡平滑
                boolean fix = settling && (currentItem != null) && monthHeader.getVisibility() == View.VISIBLE;
                if (fix) {
                    if (!TextUtils.isEmpty(currentItem.monthDesc) && !currentItem.monthDesc.equals(monthText.getText().toString())) {
                        monthText.setText(currentItem.monthDesc);
                    }
                }

            }
        });
    }

    /**
     * Lets OkHttp callbacks open the dialog from the UI thread; nothing happens if there is no
     * activity.
     */
    public void showRestartDialogOnUi() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRestartDialog();
                }
            });
        }
    }

    /**
     * Builds a non-cancelable dialog whose cancel tag is backBills and which consumes every key.
     * Back on key-up leaves through goBack, as does the positive button from getPositiveListener.
     */
    public void showRestartDialog() {
        String tag = "dialog";
        String title = "";
        String content = "客官冷落我太久了，只能重新开始了";
        String cancelTag = backBills;
        DialogInfo model = new DialogInfo(tag, title, content, cancelTag);
        model.cancelable = false;
        dialog = new CommonDialog(getActivity(), R.style.paf_dialog);
        //给Dialog设置监听
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    returnToBillsActivity();
                }
                // Returning true for every key keeps back and other keys from reaching the
                // dialog's own handling.
                return true;
            }
        });
        dialog.showDialog(model, this, getActivity());
    }

    /**
     * Leaves only when hosted by BillsActivityV4; under any other activity the call does nothing.
     */
    private void returnToBillsActivity() {
        if (getActivity() != null && getActivity() instanceof BillsActivityV4) {
            ((BillsActivityV4) getActivity()).goBack();
        }
    }

    /**
     * Grid adapter over a raw list of FilterItem or BillRecordItem entries; item ids are simply
     * positions.
     */
    private class FilterAdapter extends BaseAdapter {
        List items;

        public FilterAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int nIndex) {
            return this.items.get(nIndex);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a fresh cell on each call and styles it from the item's selected flag: white
         * text on the selected background, or gray text on the default one. Every entry is cast to
         * FilterItem, so category entries are read through the same desc and selected fields.
         */
        @Override
        public View getView(int nIndex, View view, ViewGroup group) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.paf_activity_bill_type_item_v4, group, false);
            TextView tv = (TextView) contentView.findViewById(R.id.bill_type_item_btn);
            FilterItem rc = (FilterItem) this.items.get(nIndex);
            tv.setText(rc.desc);
            if (rc.selected) {
                tv.setTextColor(getResources().getColor(R.color.paf_white));
                tv.setBackgroundResource(R.drawable.paf_bg_bills_type_select);
            } else {
                tv.setTextColor(getResources().getColor(R.color.paf_color_666666));
                tv.setBackgroundResource(R.drawable.paf_bg_bills_type_default);
            }
            return contentView;
        }
    }
}
