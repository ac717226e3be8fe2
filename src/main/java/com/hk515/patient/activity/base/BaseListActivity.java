/*
 * Runs a paged, pull-to-refresh list screen. onCreate inflates the subclass layout, binds the list
 * and refresh views, installs the subclass adapter and requests page 1 with a page size of 10.
 * Pulling down starts again from page 1 and replaces the rows, while pulling up asks for the next
 * page and appends it. Every response goes through one shared callback. That callback reads the
 * fields page, loading and noMoreData to decide whether to clear, append, show the empty or retry
 * view, or roll the page back, and it switches the refresh direction between TOP only and BOTH.
 */
package com.hk515.patient.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.BaseFragmentListAdapter;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.InnerListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 列表基类
 */
public abstract class BaseListActivity<T extends Object> extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    protected SwipyRefreshLayout refreshLayout;
    protected InnerListView listView;
    /**
     * Created once in bindViews and kept for the life of the screen; each successful page is added
     * to it.
     */
    private BaseFragmentListAdapter<T> adapter;
    private View emptyView;

    /**
     * Set only by a top refresh and reset by every callback path; it tells the callback to clear
     * the old rows before adding new ones, so a pull-down replaces the list instead of appending.
     */
    private boolean loading;
    /**
     * True once a page comes back with fewer than 10 items or none; while it holds, a bottom pull
     * only shows a toast and sends no request.
     */
    protected boolean noMoreData;
    protected Context context;
    /**
     * One-based number of the page last requested; the callback reads it when the response
     * arrives, not when the request was sent.
     */
    private int page = 1;

    protected void initRefreshLayout(SwipyRefreshLayout refreshLayout) {
    }

    protected void initListView(ListView listView) {
    }

    protected void onNoMoreData(ListView listView) {
    }

    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, T data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry button on the status view: shows the loading view again, then reloads from
            // page 1 as if the user had pulled down.
            case R.id.a2i:
                sendEmptyUiMessage(100);
                onRefresh(SwipyRefreshLayoutDirection.TOP);
                break;
        }

    }

    @Override
    protected void initView() {
    }

    protected void onRefreshStart() {
    }

    protected void initDataAfterViews() {
    }

    protected void initListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout must be set before bindViews, because bindViews looks the views up by id and
        // throws if the list or refresh layout is missing.
        setContentView(getLayoutId());
        bindViews();
        initDataAfterViews();
        initListeners();
        // Message 100 shows the loading view before the first request, so the empty or retry view
        // can replace it if that request fails.
        sendEmptyUiMessage(100);
        loadFirstPage();
    }

    /**
     * 请求第一页数据
     */
    private void loadFirstPage() {
        // At creation page is still 1, so this is the same request a pull-down sends.
        loadPage(page, 10, callback);
    }

    private void bindViews() {

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        listView = (InnerListView) findViewById(R.id.gb);
        emptyView = findViewById(R.id.a2c);

        // Only the list and refresh layout are required; emptyView may be null.
        if (listView == null) {
            throw new IllegalArgumentException(
                    "can not find mListView  by id mListView.");
        }

        if (refreshLayout == null) {
            throw new IllegalArgumentException(
                    "can not find mRefreshLayout  by id refreshLayout.");
        }

        refreshLayout.setOnRefreshListener(this);
        // Defaults are applied before initRefreshLayout so that a subclass's settings override
        // them.
        refreshLayout.setupDefaults();
        initRefreshLayout(refreshLayout);
        // initListView runs before setAdapter, so a subclass can add header views there, which
        // older ListView versions accept only before an adapter is set.
        initListView(listView);
        listView.setOnItemClickListener(this);
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows first. With 2 headers, positions 0 and 1 are
        // ignored, position 2 maps to adapter item 0, and positions at or past headers plus count
        // (footers) are ignored.
        if (position > listView.getHeaderViewsCount() - 1
                && position - listView.getHeaderViewsCount() < adapter.getCount()) {
            onItemClicked(parent, view, position, id,
                    adapter.getItem(position - listView.getHeaderViewsCount()));
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                loading = true;
                noMoreData = false;
                page = 1;
                // Re-enables pull-up in case an earlier short page had limited the layout to TOP.
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                onRefreshStart();
                loadPage(page, 10, callback);
                break;
            case BOTTOM:
                if (noMoreData) {
                    ToastUtils.show("没有更多数据");
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    // The page number is advanced before the request, and a failed load rolls it
                    // back.
                    page++;
                    loadPage(page, 10, callback);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Id 100 covers the window with the loading view and 101 removes the status view; other
        // ids are handled only by the superclass.
        switch (msg.what) {
            case 100:
                StatusViewUtils.showLoadingView(getWindow().getDecorView());
                break;
            case 101:
                StatusViewUtils.hideStatusView(getWindow().getDecorView());
                break;
            default:
                break;
        }
    }

    /**
     * Gets the data object of the response; a null or empty result is treated as no rows.
     */
    protected abstract List<T> parseList(JSONObject jsonObject);

    private JsonCallback callback = new JsonCallback() {

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String exMessage) {
            List<T> list = parseList(data);
            if (list == null || list.isEmpty()) {

                // An empty first page shows the empty view; an empty later page only marks the
                // end, and the page number is not rolled back.
                if (page == 1) {
                    StatusViewUtils.showEmptyView(BaseListActivity.this);
                }

                noMoreData = true;
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

            } else {

                // Old rows are cleared only when a pull-down returns rows, so a failed or empty
                // refresh leaves the previous rows in the adapter.
                if (loading) {
                    if (adapter != null) {
                        adapter.clearDatas();
                    }
                }

                // A short page marks the end. For example, 7 items on page 3 stops pull-up. A full
                // page of exactly 10 keeps BOTH, so the next pull may return nothing and take the
                // empty branch.
                if (list.size() < 10) {
                    noMoreData = true;
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    onNoMoreData(listView);
                } else {
                    noMoreData = false;
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }

                if (list instanceof List) {
                    adapter.addDatas(list);
                    adapter.notifyDataSetChanged();
                }

                // 弹窗消失
                if (page == 1) {
                    // Only page 1 showed the loading view, so only page 1 hides it.
                    sendEmptyUiMessage(101);
                }
            }

            // Reset on every path so that a later pull-up appends instead of clearing.
            loading = false;
            refreshLayout.setRefreshing(false);

        }

        @Override
        public void onSuccess(JSONObject response, String exMessage) {
            // A response without data is handled like an error.
            if (page == 1) {
                StatusViewUtils.showRetryButton(BaseListActivity.this, BaseListActivity.this);
            } else {
                // A failure on page 3 sets page back to 2, so the next pull-up asks for page 3
                // again.
                page--;
            }

            loading = false;
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String message) {
            if (page == 1) {
                StatusViewUtils.showRetryButton(BaseListActivity.this, BaseListActivity.this);
            } else {
                page--;
            }
            loading = false;
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * The refresh indicator is stopped only inside the callback, so an implementation is expected
     * to call one of its methods when the request ends.
     */
    protected abstract void loadPage(int page, int pageSize, JsonCallback callback);

    protected abstract BaseFragmentListAdapter<T> createAdapter();

    /**
     * The layout must contain the ids that bindViews looks up for the list and the refresh layout.
     */
    protected abstract int getLayoutId();
}
