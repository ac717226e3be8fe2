/*
 * A ListView with a pull-to-refresh header and a load-more footer. The header is hidden by a
 * negative top padding equal to its measured height. onTouchEvent tracks a downward drag from the
 * top through idle, pulling, ready and refreshing, and updateHeaderState applies each state's
 * padding and spinner visibility. Pulling works only after setOnRefreshListenerHead, and each
 * touch also refreshes the header's time label. The footer holds a load-more button and a loading
 * layout. setAdapter wires them to invokeLoadMore, and setNoMoreData, resetFooter and the show
 * methods switch between them; callers end a refresh with onRefreshComplete.
 */
package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.utils.NumberFormatUtils;
import com.hk515.patient.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ListViewNew extends ListView implements AbsListView.OnScrollListener{
	private LayoutInflater inflater; 
	private FrameLayout headerView;
	private LinearLayout headerContent;
	private ProgressBar progressBar;
	
	/**
	 * Adapter position under the last touch-down; the header, added first, occupies position 0.
	 */
	public int touchPosition;
	private int startY;
	private boolean dragging;
	// 0: ready to refresh, 1: pulling, 2: refreshing, 3: idle
	private int state;
	private boolean readyToRefresh;

	public int headerHeight;
	private OnHeadRefreshListener headListener;
	private OnFootRefreshListener footListener;
	private boolean headEnabled;
	boolean footEnabled; 
	private int firstVisibleItem;
	private View footerView;
	
	/**
	 * Set only by setNoMoreData, so resetFooter re-adds the footer only after it was removed.
	 */
	private boolean noMoreData = false;

	public int touchX;
	public int touchY;
	private TextView lastUpdateText; 
	public Button loadMoreButton;
	public RelativeLayout loadingLayout;
	
	public ListViewNew(Context context) {
		super(context);
		initView(context);
	}

	public ListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public int getItem() {
		return touchPosition;
	}
	
	private void initView(Context context){
		this.setCacheColorHint(context.getResources().getColor(R.color.lucency));
		inflater = LayoutInflater.from(context);
		headerView = (FrameLayout) inflater.inflate(R.layout.dropdown_lv_new_head, null);
		headerContent = (LinearLayout) headerView.findViewById(R.id.drop_down_head);
		progressBar = (ProgressBar) headerView.findViewById(R.id.loading);
		// Inflated with a null parent, so measureView gives the header default params when it has
		// none.
		lastUpdateText = (TextView) headerView.findViewById(R.id.header_time);
		
		measureView(headerContent);
		headerHeight = headerContent.getMeasuredHeight();
		// Hides the header above the list; only the refreshing state sets the padding back to 0.
		headerContent.setPadding(0, -1 * headerHeight, 0, 0);
		headerContent.invalidate();
		// Passing false keeps the header from acting as a clickable row.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
		state = 3;
		headEnabled = false;
		footEnabled = false;
		// The footer is attached from the start, so the load-more controls show even before a
		// footer listener is set.
		footerView = LayoutInflater.from(context).inflate(R.layout.footer_mlist, null);
		loadMoreButton = (Button)footerView.findViewById(R.id.btn_load_more);
		loadingLayout = (RelativeLayout) footerView.findViewById(R.id.rl_loading);
		addFooterView(footerView);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// onTouchEvent uses this to start a drag only while the header is the first visible row.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(headEnabled){
			// Runs on every touch event, so the label shows the time of the most recent touch
			// rather than of the last refresh.
			updateLastRefreshTime();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstVisibleItem == 0 && !dragging) {
					dragging = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A drag can start mid-gesture once the list scrolls back to the top, using the
				// current Y as its origin.
				if (!dragging && firstVisibleItem == 0) {
					dragging = true;
					startY = tempY;
				}
	
				// Moves are ignored while refreshing. These are separate ifs, so a change of state
				// is checked again further down in the same event.
				if (state != 2 && dragging && state!=4) {
					if (state == 0) {
						setSelection(0);
						// The pull is divided by 3; with headerHeight 60, a 150 px pull gives 50 <
						// 60 and the state returns to pulling.
						if ((tempY - startY) / 3 < headerHeight
								&& (tempY - startY) > 0) {
							state = 1;
							updateHeaderState();
						}
						else if (tempY - startY <= 0) {
							state = 3;
							updateHeaderState();
						}
					}
	
					if (state == 1) {
						setSelection(0);
						// Example: headerHeight 60 and a 180 px pull give 60 >= 60, so the header
						// is fully shown and release will refresh.
						if ((tempY - startY) / 3 >= headerHeight) {
							state = 0;
							readyToRefresh = true;
							updateHeaderState();
						}
						else if (tempY - startY <= 0) {
							state = 3;
							updateHeaderState();
						}
					}
	
					if (state == 3) {
						if (tempY - startY > 0) {
							state = 1;
							updateHeaderState();
						}
					}
	
					if (state == 1) {
						// With headerHeight 60 and a 150 px pull the padding is -60 + 50 = -10,
						// leaving 10 px hidden.
						headerContent.setPadding(0, -1 * headerHeight
								+ (tempY - startY) / 3, 0, 0);
					}
					if (state == 0) {
						headerContent.setPadding(0, (tempY - startY)/3 - headerHeight, 0, 0);
					}
				}
				break;
			// A cancelled gesture closes the header and never triggers a refresh.
			case MotionEvent.ACTION_CANCEL:
				if (state == 0 || state == 1) {
					state = 3;
					updateHeaderState();
				}
				dragging = false;
				readyToRefresh = false;
				break;
			case MotionEvent.ACTION_UP:
				// Releasing while ready pins the header open and calls the head listener;
				// releasing while pulling hides it.
				if (state != 2 && state!=4) {
					if (state == 1) {
						state = 3;
						updateHeaderState();
					}
					if (state == 0) {
						state = 2;
						updateHeaderState();
						invokeRefresh();
					}
				}
				dragging = false;
				readyToRefresh = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only the refreshing and idle states set the padding here; while dragging, onTouchEvent sets
	 * it.
	 */
	private void updateHeaderState() {
		switch (state) {
		case 0:
			progressBar.setVisibility(View.VISIBLE);
			break;
		case 1:
			progressBar.setVisibility(View.VISIBLE);
			if (readyToRefresh) {
				readyToRefresh = false;
			}
			break;
		case 2:
			headerContent.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case 3:
			headerContent.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			break;
		}
	}

	public void setOnRefreshListenerHead( OnHeadRefreshListener refreshListener) {
		this.headListener = refreshListener;
		headEnabled = true;
	}
	
	public void setOnRefreshListenerFooter( OnFootRefreshListener refreshListener) {
		this.footListener = refreshListener;
		footEnabled = true;
	}

	/**
	 * Closes the header and returns to idle; until then the header stays open and drags are
	 * ignored.
	 */
	public void onRefreshComplete() {
		state = 3;
		updateHeaderState();
	}

	private void invokeRefresh() {
		if (headListener != null) {
			headListener.onRefresh();
		}
	}
	public interface OnHeadRefreshListener {
		public void onRefresh();
	}
	public interface OnFootRefreshListener {
		public void onLoadMore();
	}

	/**
	 * Measures outside layout. A parent spec of 0 is unspecified, so the width is unbounded unless
	 * the params give an exact size, and the height is exact only for a positive fixed height.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		int itemWidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int itemHeight;
		int lpHeight = lp.height;
		if (lpHeight > 0) {
			itemHeight = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			itemHeight = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(itemWidth, itemHeight);
	}
	
	final void invokeLoadMore() {
		if (footListener != null) {
			footListener.onLoadMore();
		}
	}
	
	/**
	 * An overload of ListView.setAdapter, so the footer listeners are wired only when the
	 * argument's static type is BaseAdapter.
	 */
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
		loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));
		loadingLayout.setOnClickListener(new LoadingClickListener(this));
	}
	
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			touchPosition = pointToPosition(touchX, touchY);
		}
		return super.dispatchTouchEvent(event);
	}
	
	public void showLoadMoreLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
		loadMoreButton.setVisibility(View.GONE);
	}
	
	public void showLoadMoreButton(){
		loadingLayout.setVisibility(View.GONE);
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

	/**
	 * Returns true when the call ran without throwing. An exception is swallowed and yields false.
	 */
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
	
	public void updateLastRefreshTime(){
		// The fixed pattern is passed through NumberFormatUtils.formatDateTime before it is shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		date = NumberFormatUtils.formatDateTime(date);
		lastUpdateText.setText("最后更新时间：" + date);
	}
	
	/**
	 * Returns true whenever removeFooterView was called without throwing, even if the footer was
	 * not attached.
	 */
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

	/**
	 * Makes the load-more button visible in every case, and re-attaches the footer only if
	 * setNoMoreData removed it.
	 */
	public void resetFooter(){
		if(noMoreData){
			addFooter();
			noMoreData = false;
		}
		loadMoreButton.setVisibility(View.VISIBLE);
	}
}
