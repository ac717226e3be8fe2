/*
 * Base screen with three TopOptionBar filters above a list that refreshes from both ends. initView
 * inflates the layout and looks up the bars, list, message text, and the empty, content and bottom
 * views. It then sets up refreshing and a one-pixel divider, calls onLoadReset, and shows or hides
 * filterBar from showFilterBar.
 */
package com.hk515.patient.activity.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.view.uiView.TopOptionBar;
import com.hk515.patient.entity.OptionItem;

import java.util.ArrayList;

/**
 * 三级下钻类基类
 */

public class SortBaseActivity extends BaseActivity {
    protected TopOptionBar firstBar, secondBar, filterBar;
    protected MyListView listView;

    protected TextView messageText;
    protected ArrayList<OptionItem> firstOptions;
    protected ArrayList<OptionItem> secondOptions;
    protected TitleBar titleBar;

    /**
     * check if has filterBar <br>
     * if true, show filterBar by default, else hide it
     */
    protected boolean showFilterBar = true;

    protected View contentView, bottomView, emptyView;
    protected LinearLayout contentLayout;
    protected SwipyRefreshLayout refreshLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.bk);
        firstBar = (TopOptionBar) findViewById(R.id.sc);
        secondBar = (TopOptionBar) findViewById(R.id.sd);
        filterBar = (TopOptionBar) findViewById(R.id.se);
        titleBar = (TitleBar) findViewById(R.id.ck);
        emptyView = findViewById(R.id.a7v);
        listView = (MyListView) findViewById(R.id.gb);
        contentLayout = (LinearLayout) findViewById(R.id.sb);
        messageText = (TextView) findViewById(R.id.ko);
        contentView = findViewById(R.id.cl);
        bottomView = findViewById(R.id.a5x);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);
        refreshLayout.setEnabled(true);
        // Refresh works by pulling from either the top or the bottom edge.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setupDefaults();

        listView.setDivider(getResources().getDrawable(R.color.ad));
        listView.setDividerHeight(1);
        // Clears the dataLoading flag that SmartHospitalBaseActivity shares across screens;
        // subclasses may override onLoadReset.
        onLoadReset();
        // showFilterBar is read here, so a subclass must set it before initView runs.
        filterBar.setVisibility(showFilterBar ? View.VISIBLE : View.GONE);

    }

    protected void onLoadReset() {
        SmartHospitalBaseActivity.dataLoading = false;
    }
}
