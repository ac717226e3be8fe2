/*
 * A LinearLayout that wraps an inflated content frame whose height starts at 0 and is set directly
 * by the owning list to show or hide a pull header. It also offers a static helper that sizes a
 * ListView to fit all its rows.
 */
package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hk515.patient.R;

public class MListViewHeader extends LinearLayout {
	
	private FrameLayout contentView;
	private int state = 0;
	
	public MListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public MListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		contentView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dropdown_lv_head, null);
		addView(contentView, lp);
		setGravity(Gravity.BOTTOM);
	}
	
	/**
	 * Only records the value; an equal value returns at once.
	 */
	public void setState(int state) {
		if (state == this.state)
			return;

		this.state = state;
	}
	
	/**
	 * Negative heights clamp to 0, so an upward drag past closed, such as -20, leaves the header
	 * shut.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = height;
		contentView.setLayoutParams(lp);
	}
	
	/**
	 * Returns the laid-out height, which changes only after the layout pass that follows
	 * setVisiableHeight.
	 */
	public int getVisiableHeight() {
		return contentView.getHeight();
	}
	
	public static void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows are measured with a zero, unspecified spec and summed, plus one divider per gap;
		// three 40 px rows with 2 px dividers give 120 + 4 = 124.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
}
