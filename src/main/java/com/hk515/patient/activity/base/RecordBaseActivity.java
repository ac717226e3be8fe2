/*
 * Builds a fixed list screen with a title bar, a list, a refresh layout and a button. It then adds
 * a 10dp top spacer, disables pull-to-refresh and calls the onDataInitialized hook for subclasses.
 */
package com.hk515.patient.activity.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;

/**
 * 封装列表基础样板代码
 */
public class RecordBaseActivity extends BaseActivity {
    protected MyListView listView;
    protected TitleBar titleBar;
    protected SwipyRefreshLayout refreshLayout;
    protected Button button;

    // 初始化UI
    @Override
    protected void initView() {
        // initData uses these fields, so it needs initView to have run first.
        setContentView(R.layout.b_);
        listView = (MyListView) findViewById(R.id.gb);
        titleBar = (TitleBar) findViewById(R.id.ck);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        button = (Button) findViewById(R.id.ps);
    }

    // 初始化数据
    @Override
    public void initData() {
        listView.setDividerHeight(0);
        View view = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(10));
        view.setLayoutParams(params);

        // The spacer is not selectable, but it still counts as a header position for item click
        // offsets.
        listView.addHeaderView(view, null, false);
        // Pull gestures are turned off on this screen.
        refreshLayout.setEnabled(false);
        onDataInitialized();
    }

    /**
     * Called last in initData, after the spacer and refresh settings are in place.
     */
    protected void onDataInitialized() {

    }

}
