/*
 * Base for list-based record pages. It inflates the shared record layout, removes the list
 * dividers, adds a 15dp blank header for top spacing, and then calls loadData, which subclasses
 * override to fill the list.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;
import android.widget.AbsListView;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.DensityUtil;
import com.hk515.patient.R;
import com.hk515.view.MyListView;
import com.hk515.view.TitleBar;

public class RecordBaseActivity extends BaseActivityNew {

    public MyListView listView;
    protected TitleBar titleBar;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_record);
        listView = (MyListView) findViewById(R.id.mListView);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
    }

    @Override
    public void onInitComplete() {
        // 移除分割线
        listView.setDividerHeight(0);
        // 添加头部
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(15)));
        listView.addHeaderView(view);
        loadData();
    }

    /**
     * Empty hook that runs after the header is added, so subclasses can set their adapter here.
     */
    protected void loadData() {

    }
}
