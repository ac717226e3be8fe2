package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The oldest version's pull-to-refresh container with its state line: a pull hands on to the
 * RefreshListener; the screen then shows the list, the empty text or the failed text.
 */
public class PullToRefreshView extends LinearLayout {

    public interface RefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    private RefreshListener listener;
    private float downY;
    private final TextView stateView;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        stateView = new TextView(context);
        stateView.setGravity(Gravity.CENTER);
        stateView.setVisibility(GONE);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /** A pull on the header asks the listener to load again. */
    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        if (ev.getAction() == android.view.MotionEvent.ACTION_UP && getScrollY() == 0 && listener != null
                && ev.getY() - downY > 100) {
            listener.onHeaderRefresh(this);
        }
        return false;
    }

    /** The header has no spinner of its own, so there is nothing to reset. */
    public void finishRefresh() {
    }

    public void showEmptyView() {
        showState("暂无数据");
    }

    public void showFailedView() {
        showState("加载失败，下拉重试");
    }

    public void dismissEmptyView() {
        stateView.setVisibility(GONE);
    }

    private void showState(String text) {
        stateView.setText(text);
        stateView.setVisibility(VISIBLE);
    }
}
