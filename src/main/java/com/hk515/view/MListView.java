/*
 * A ListView with an elastic pull-to-refresh header and a load-more footer. Drags at the top grow
 * an MListViewHeader by the finger travel divided by 1.8. A release above refreshThreshold starts
 * a refresh through OnXListViewListener. A Scroller, stepped by computeScroll, then animates the
 * header back to the threshold while loading, or to zero otherwise, and finishRefresh collapses
 * it. The list is its own ListView scroll listener and forwards both callbacks to the caller's
 * listener.
 */
package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.hk515.utils.NumberFormatUtils;
import com.hk515.patient.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MListView extends ListView implements AbsListView.OnScrollListener{

	/**
	 * -1 means no gesture is tracked; onTouchEvent then seeds it from the current event so the
	 * first delta is 0.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private AbsListView.OnScrollListener scrollListener;
	private OnXListViewListener listViewListener;
	
	LinearLayout headContent;
	private TextView headTimeText;
	private ProgressBar headProgress;

	
	/**
	 * Visible header height in pixels above which a drag marks the header ready and a release
	 * starts a refresh.
	 */
	int refreshThreshold;
	
	private boolean pullEnabled = true;
	/**
	 * True from a refresh-starting release until finishRefresh; while set, drags no longer update
	 * the header state and resets stop at the threshold.
	 */
	private boolean loading = false;
	
	public MListViewHeader header;
	private View footerView;
	public Button loadMoreButton;
	public RelativeLayout footerLoadingLayout;
	
	
	private int scrollMode;
	private boolean noMoreData = false;


	public MListView(Context context) {
		super(context);
		initView(context);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Goes to super because the override below only stores the caller's listener; this list
		// keeps ListView's slot so it can forward onScroll and onScrollStateChanged.
		super.setOnScrollListener(this);
		
		header = new MListViewHeader(context);
		headContent = (LinearLayout)header.findViewById(R.id.drop_down_head);
		headTimeText = (TextView) header.findViewById(R.id.header_time);
		headProgress = (ProgressBar)header.findViewById(R.id.loading);
		addHeaderView(header);
		footerView = LayoutInflater.from(context).inflate(R.layout.footer_mlist, null);
		loadMoreButton = (Button)footerView.findViewById(R.id.btn_load_more);
		footerLoadingLayout = (RelativeLayout) footerView.findViewById(R.id.rl_loading);
		addFooterView(footerView);
		
		header.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));
		header.setOnClickListener(new HeaderClickListener(this));
	}
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		loadMoreButton.setOnClickListener(new FooterLoadMoreListener(this));
		footerLoadingLayout.setOnClickListener(new FooterLoadingListener(this));
	}
	
	/**
	 * Disabling hides the header content but keeps its space; drags still resize the header, while
	 * state changes and refresh starts are skipped.
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullEnabled = enable;
		if (!pullEnabled) {
			headContent.setVisibility(View.INVISIBLE);
		} else {
			headContent.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.VISIBLE);
		}
	}
	
	public void finishRefresh() {
		if (loading) {
			loading = false;
			resetHeaderHeight();
		}
	}
	
	public void updateLastRefreshTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		date = NumberFormatUtils.formatDateTime(date);
		headTimeText.setText("最后更新时间：" + date);
	}
	
	private void notifyScrollListener() {
		if (scrollListener instanceof MListView.OnHeaderScrollListener) {
			((MListView.OnHeaderScrollListener) scrollListener).onScrolled(this);
		}
	}
	
	/**
	 * getVisiableHeight reads the last laid-out height, so the threshold test sees the size before
	 * the change just requested; setSelection(0) keeps the list pinned to the top.
	 */
	private void updateHeaderHeight(float delta) {
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		if (pullEnabled && !loading) {
			updateLastRefreshTime();
			// 1: ready to refresh, 0: normal
			if (header.getVisiableHeight() > refreshThreshold) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
		setSelection(0);
	}
	
	/**
	 * With threshold 150: loading at 300 scrolls by -150 to 150 over 400 ms, loading at 120 stays
	 * put, and not loading at 300 scrolls by -300 to 0.
	 */
	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		if (height == 0)
			return ;
		if (loading && height <= refreshThreshold) {
			return ;
		}
		int finalHeight = 0;
		if (loading && height > refreshThreshold) {
			finalHeight = refreshThreshold;
		}
		scrollMode = 0;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}
	
	final void invokeLoadMore() {
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen y keeps the delta independent of the list moving under the finger; a 90
			// px pull adds 50 px of header.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// An open header follows the finger both ways, but a closed one opens only on a
			// downward move, so upward drags at the top still scroll the list.
			if (getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / 1.8f);
				notifyScrollListener();
			}
			break;
		// Every action other than down and move, including up and cancel, ends the gesture here.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (pullEnabled && header.getVisiableHeight() > refreshThreshold) {
					loading = true;
					updateLastRefreshTime();
					// 2: refreshing
					header.setState(2);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * While the Scroller runs, each frame sets the header to its current y and posts another
	 * invalidate so this is called again.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollMode == 0) {
				header.setVisiableHeight(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}
	
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		scrollListener = l;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
	}
	
	public void setXListViewListener(MListView.OnXListViewListener l) {
		listViewListener = l;
	}
	
	public void showLoadingFooter(){
		footerLoadingLayout.setVisibility(View.VISIBLE);
		loadMoreButton.setVisibility(View.GONE);
	}
	
	public void showLoadMoreButton(){
		footerLoadingLayout.setVisibility(View.GONE);
		loadMoreButton.setVisibility(View.VISIBLE);
	}
	
	public void hideLoadMoreButton(){
		loadMoreButton.setVisibility(View.GONE);
	}
	
	public void setNoMoreData(){
		hideLoadMoreButton();
		removeFooter();
		noMoreData = true;
	}

	public boolean addFooter(){
		boolean didOnce = false;
		try {
			if(footerView != null){
				addFooterView(footerView);
				didOnce = true;
			}else
				didOnce = false;
		} catch (Exception e) {
		}
		return didOnce;
	}
	
	public boolean removeFooter(){
		boolean didOnce = false;
		try {
			if(footerView != null){
				removeFooterView(footerView);
				didOnce = true;
			}else
				didOnce = false;
		} catch (Exception e) {
		}
		return didOnce;
	}
	
	public void resetFooter(){
		if(noMoreData){
			addFooter();
			noMoreData = false;
		}
		loadMoreButton.setVisibility(View.VISIBLE);
	}
	
	public static interface OnXListViewListener {
		public void onRefresh();
		public void onLoadMore();

	}
	
	public interface OnHeaderScrollListener extends OnScrollListener {

		public void onScrolled(View view);
	}
	

	// The line under the list that tells an empty or failed load (showEmptyView, showFailedView).
	private TextView stateText;

	public void showEmptyView() {
		showState("暂无数据");
	}

	public void showFailedView() {
		showState("加载失败，请下拉刷新");
	}

	public void dismissEmptyView() {
		if (stateText != null) {
			stateText.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the text row on first use as a non-selectable footer; later calls only change its
	 * text and show it.
	 */
	private void showState(String text) {
		if (stateText == null) {
			stateText = new TextView(getContext());
			stateText.setGravity(android.view.Gravity.CENTER);
			addFooterView(stateText, null, false);
		}
		stateText.setText(text);
		stateText.setVisibility(View.VISIBLE);
	}
}
