/*
 * Base screen for sortable lists: initLayout inflates one shared layout holding a title bar, three
 * top option bars, a divider and a list, and caches each view in a protected field for subclasses
 * to fill.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;

import com.hk515.common.BaseActivityNew;
import com.hk515.patient.R;
import com.hk515.view.MyListView;
import com.hk515.view.TitleBar;
import com.hk515.view.TopOptionBar;

public class SortBaseActivity extends BaseActivityNew {
	protected TopOptionBar leftTopBar, middleTopBar, rightTopBar;
	protected TitleBar titleBar;
	protected View divideLine;
	protected MyListView listView;
	protected boolean rightBarVisible = true;
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_sort);
		leftTopBar = (TopOptionBar) findViewById(R.id.bar_left_top);
		middleTopBar = (TopOptionBar) findViewById(R.id.bar_middle_top);
		rightTopBar = (TopOptionBar) findViewById(R.id.bar_right_top);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		divideLine = findViewById(R.id.divide_line);
		listView = (MyListView) findViewById(R.id.mListView);
		// rightBarVisible is read here, so a subclass must set it before initLayout runs; false
		// removes the right bar from layout with GONE.
		rightTopBar.setVisibility(rightBarVisible ? View.VISIBLE : View.GONE);
	}
}
