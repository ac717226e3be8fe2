/*
 * Fragment counterpart of the paged list base. onCreateView inflates the subclass layout, binds
 * the list and refresh layout, installs the adapter and immediately requests page 1 with a page
 * size of 10. A shared callback parses each response, adds the rows to the adapter, marks the end
 * of the data when a page is short or empty, and switches the refresh direction between TOP and
 * BOTH. The empty and retry views are shown through the host activity, and each such call first
 * checks that the fragment still has a live activity.
 */
package com.hk515.patient.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.BaseFragmentListAdapter;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.InnerListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 封装列表基础样板代码
 */
public abstract class BaseListFragment<T extends Object> extends BaseWorkFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    protected InnerListView listView;
    protected SwipyRefreshLayout refreshLayout;

    private BaseFragmentListAdapter<T> adapter;

    protected boolean noMoreData;// 标记无数据再次拉取不会造成页面为空
    private boolean loading;// 标注用于改变删除刷新效果（未解决均不删除刷新）
    /**
     * Page number passed to loadPage and read by the callback; it starts at 1.
     */
    private int page = 1;

    protected Context context;

    /**
     * 配置listview
     */
    protected void initListView(ListView listView) {
    }

    /**
     * 无数据时执行
     */
    protected void onNoMoreData(ListView listView) {
    }

    protected void initRefreshLayout(SwipyRefreshLayout refreshLayout) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no parent passed, the layout params of the layout's root are not applied.
        View mRootView = inflater.inflate(getLayoutId(), null);
        // These ids differ from the ones the list activity base looks up.
        listView = (InnerListView) mRootView.findViewById(R.id.v1);
        refreshLayout = (SwipyRefreshLayout) mRootView.findViewById(R.id.ik);

        // Only the list and refresh layout are required; a layout without them fails here, at view
        // creation.
        if (listView == null) {
            throw new IllegalArgumentException(
                    "can not find mListView  by id mListView.");
        }

        if (refreshLayout == null) {
            throw new IllegalArgumentException(
                    "can not find mRefreshLayout  by id refreshLayout.");
        }
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        initRefreshLayout(refreshLayout);
        initListView(listView);
        listView.setOnItemClickListener(this);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // Runs each time the view is created, together with a new adapter, so recreating the view
        // reloads page 1 from scratch.
        loadPage(page, 10, callback);
        return mRootView;
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        switch (msg.what) {

            case 100:

                // The status views are placed on the activity's decor view, so they cover the
                // whole window, not just this fragment.
                StatusViewUtils.showLoadingView(getActivity().getWindow().getDecorView());
                break;

            case 101:

                StatusViewUtils.hideStatusView(getActivity().getWindow().getDecorView());
                break;
        }
    }

    private JsonCallback callback = new JsonCallback() {

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String exMessage) {
            List<T> list = parseList(data);
            if (list == null || list.isEmpty()) {

                // The response may arrive after the fragment is detached or its activity is
                // finishing; the check keeps status views off a dead window.
                if (page == 1 && getActivity() != null && !getActivity().isFinishing()) {
                    StatusViewUtils.showEmptyView(getActivity());
                }

                noMoreData = true;
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            } else {
                if (loading) {
                    if (adapter != null) {
                        adapter.clearDatas();
                    }
                }

                // Fewer than 10 rows means this was the last page, so pull-up is disabled and the
                // subclass hook runs.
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
                    // Hides the status view only after the first page, which is the one that could
                    // have shown it.
                    sendEmptyUiMessage(101);
                }
            }
            loading = false;
            refreshLayout.setRefreshing(false);

        }

        @Override
        public void onSuccess(JSONObject response, String exMessage) {
            // A response without data is handled like an error: page 1 gets a retry button whose
            // clicks go to this fragment's onClick.
            if (page == 1 && getActivity() != null && !getActivity().isFinishing()) {
                StatusViewUtils.showRetryButton(getActivity(), BaseListFragment.this);
            }
            loading = false;
            refreshLayout.setRefreshing(false);
        }


        @Override
        public void onError(String message) {
            if (page == 1 && getActivity() != null && !getActivity().isFinishing()) {
                StatusViewUtils.showRetryButton(getActivity(), BaseListFragment.this);
            }
            loading = false;
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * 数据解析
     */
    protected abstract List<T> parseList(JSONObject jsonObject);

    /**
     * 加载数据
     * <p/>
     * 提供给listView初次访问网络的接口或添加新数据的接口 <br/>
     *
     * @param callback 请求结束要干的事情
     */
    protected abstract void loadPage(int page, int pageSize, JsonCallback callback);

    /**
     * 创建adapter对象
     */
    protected abstract BaseFragmentListAdapter<T> createAdapter();

    /**
     * 布局ID
     */
    protected abstract int getLayoutId();

}
