/*
 * Hosts a grid of top-bar entries whose column count comes from the layout attributes. initView
 * inflates the grid, attaches a TopBarAdapter and registers this view as the grid's click
 * listener. setData pushes entries into that adapter. A tap stops the animation on the tapped
 * cell's icon and forwards the cell's TopItemBean to the listener set through setClickCallBack, if
 * one is set.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hk515.patient.R;
import com.hk515.patient.activity.visit.hospital.info.TopBarAdapter;
import com.hk515.patient.attrs.StyleableAttrs;
import com.hk515.patient.entity.TopItemBean;

import java.util.List;

/**
 * 展示top bar
 */
public class TopLinearLayout extends LinearLayout implements AdapterView.OnItemClickListener {

	public TopLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TopLinearLayout(Context context) {
		super(context);
		initView(context, null);
	}

	public TopLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}


	private MeasureGridView gridView;
	private TopBarAdapter adapter;

	private ItemClickListener clickCallBack;

	private void initView(Context context, AttributeSet attrs) {
		// Index 0 of the TopCount attribute set gives the column count, which is 0 when the
		// attribute is absent; the TypedArray is recycled at once because only this value is
		// needed.
		TypedArray t = context.obtainStyledAttributes(attrs, StyleableAttrs.TopCount);
		int NumColumns = 0;
		NumColumns = t.getInt(0, 0);
		t.recycle();
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View topView = mInflater.inflate(R.layout.gw, null);
		gridView = (MeasureGridView) topView.findViewById(R.id.af8);
		gridView.setNumColumns(NumColumns);
		adapter = new TopBarAdapter(context, R.layout.f_);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		addView(topView);
	}

	/**
	 * The grid only redraws because notifyDataSetChanged runs after addDatas.
	 */
	public void setData(List<TopItemBean> mDatas) {
		if (adapter != null) {
			adapter.addDatas(mDatas);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears any running animation on the tapped cell's icon view, if the cell has one.
		stopViewAnimation((ImageView) view.findViewById(R.id.i2));
		// The bean comes from the grid's adapter by position, so it matches what setData supplied.
		TopItemBean bean = (TopItemBean) gridView.getItemAtPosition(position);
		if (clickCallBack != null) {
			clickCallBack.onItemSelected(bean);
		}
	}

	public void setClickCallBack(ItemClickListener listener) {
		clickCallBack = listener;
	}

	public interface ItemClickListener {
		void onItemSelected(TopItemBean item);
	}

	private void stopViewAnimation(View view) {
		if (view != null) {
			view.clearAnimation();
		}
	}

}
