/*
 * A ListView with a pull-to-refresh header. The header is measured once and hidden by a negative
 * top padding equal to its height, and dragging down from the top of the list reveals it. onScroll
 * records the first visible position, and onTouchEvent uses it to start a drag and move the int
 * state between idle, pulling, ready and refreshing. updateHeaderState then sets the padding and
 * spinner for each state. Pulling works only after setOnRefreshListenerHead, and the caller must
 * call onRefreshComplete to close the header after a refresh.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hk515.patient.R;

public class DropdownListView extends ListView implements AbsListView.OnScrollListener{
	private LayoutInflater inflater; 
	private FrameLayout headerView;
	private LinearLayout headerContent;
	private ProgressBar progressBar;
	
	/**
	 * Adapter position under the last touch-down, set in dispatchTouchEvent; the header, added
	 * first, occupies position 0.
	 */
	public int touchPosition;
	private int startY;
	private boolean dragging;
	// 0: ready to refresh, 1: pulling, 2: refreshing, 3: idle
	private int state;
	private boolean readyToRefresh;

	/**
	 * Measured height of the header content in pixels; its negation is the padding that hides it.
	 */
	public int headerHeight;
	private OnHeadRefreshListener refreshListener;
	private boolean headEnabled;
	private int firstVisibleItem;
	
	public int touchX;
	public int touchY;
	
	public int getItem() {
		return touchPosition;
	}
	
	public DropdownListView(Context context) {
		super(context);
		initView(context);
	}

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		this.setCacheColorHint(context.getResources().getColor(R.color.lucency));
		inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the content may lack layout params; measureView supplies
		// defaults.
		headerView = (FrameLayout) inflater.inflate(R.layout.dropdown_lv_new_head, null);
		headerContent = (LinearLayout) headerView.findViewById(R.id.drop_down_head);
		progressBar = (ProgressBar) headerView.findViewById(R.id.loading);
		
		// The header has not been laid out yet, so it is measured by hand to learn its height
		// before it is hidden.
		measureView(headerContent);
		headerHeight = headerContent.getMeasuredHeight();
		headerContent.setPadding(0, -1 * headerHeight, 0, 0);
		headerContent.invalidate();
		// Passing false makes the header unselectable, so it does not act as a clickable row.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
		state = 3;
		headEnabled = false;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// onTouchEvent starts a drag only while position 0, the header, is the first visible row.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(headEnabled){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisibleItem == 0 && !dragging) {
				dragging = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag can also begin mid-gesture once the list scrolls back to the top, using the
			// current Y as its origin.
			if (!dragging && firstVisibleItem == 0) {
				dragging = true;
				startY = tempY;
			}

			// Moves are ignored while refreshing (2). The checks below are separate ifs, so a
			// transition in one is re-examined by the next in the same event.
			if (state != 2 && dragging && state!=4) {
				if (state == 0) {
					setSelection(0);
					// The pull is divided by 3 so the header trails the finger; with headerHeight
					// 60, a 150 px pull gives 50 < 60 and falls back to pulling.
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
					// Example: headerHeight 60 and a 180 px pull give 60 >= 60, so the header is
					// fully shown and release will refresh.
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
		case MotionEvent.ACTION_UP:
			// Releasing while pulling hides the header; releasing while ready pins it open and
			// notifies the listener.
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
		case MotionEvent.ACTION_CANCEL:
			// An aborted gesture closes the header without starting a refresh.
			if (state == 0 || state == 1) {
				state = 3;
				updateHeaderState();
			}
			dragging = false;
			readyToRefresh = false;
			break;
		}
		}
		// The ListView always gets the event as well, so scrolling and clicks keep working during
		// a pull.
		return super.onTouchEvent(event);
	}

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
		this.refreshListener = refreshListener;
		headEnabled = true;
	}

	/**
	 * Until this is called the header stays open and drags are ignored.
	 */
	public void onRefreshComplete() {
		state = 3;
		updateHeaderState();
	}

	private void invokeRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	public interface OnHeadRefreshListener {
		public void onRefresh();
	}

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
	
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	/**
	 * Records the touch-down point before any child can consume the event, so getItem works for
	 * every row.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			touchPosition = pointToPosition(touchX, touchY);
		}
		return super.dispatchTouchEvent(event);
	}
	
}
