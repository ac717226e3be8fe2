/*
 * A ScrollView that reports each scroll change to one optional listener. It passes itself and only
 * the new vertical offset, as a float; the horizontal offset and the old values are dropped.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把当前纵向滚动位置通知给监听者的ScrollView
 */
public class ObserveScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(ObserveScrollView view, float scrollableViewY);
    }

    private OnScrollListener onScrollListener;

    public ObserveScrollView(Context context) {
        super(context);
    }

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * 当前纵向滚动距离（px）
     */
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // t is the new top scroll offset in pixels, widened to float for the listener.
            onScrollListener.onScrollChanged(this, t);
        }
    }
}
