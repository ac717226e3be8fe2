/*
 * Turns list scroll-state changes into two callbacks: onScrollIdle each time scrolling stops, and
 * onScrollBusy during touch scrolling or flinging, only when the matching constructor flag is set.
 * Every scroll event is also passed on to an optional delegate listener.
 */
package com.hk515.patient.common.view.photos;

import android.widget.AbsListView;

/**
 * 滚动监听基础类
 */
public abstract class ScrollListenerBase implements AbsListView.OnScrollListener{

    private final boolean loadOnTouch;
    private final boolean loadOnFling;
    /**
     * May be null: the public constructor passes null, and both forwarding calls check for it.
     */
    private final AbsListView.OnScrollListener delegate;

    public ScrollListenerBase(boolean loadOnTouch, boolean loadOnFling) {
        this(loadOnTouch, loadOnFling, null);
    }

    protected ScrollListenerBase(boolean loadOnTouch, boolean loadOnFling, AbsListView.OnScrollListener delegate) {
        this.loadOnTouch = loadOnTouch;
        this.loadOnFling = loadOnFling;
        this.delegate = delegate;
    }

    public abstract void onScrollIdle();

    public abstract void onScrollBusy();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with loadOnTouch false and loadOnFling true, a drag calls nothing, a fling
        // calls onScrollBusy, and stopping calls onScrollIdle.
        switch (scrollState){
            case SCROLL_STATE_IDLE:
                onScrollIdle();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if (loadOnTouch){
                    onScrollBusy();
                }
                break;
            case SCROLL_STATE_FLING:
                if (loadOnFling){
                    onScrollBusy();
                }
                break;
        }
        
        // The delegate is called after the subclass callbacks, for every state, including states
        // that triggered nothing here.
        if (delegate != null){
            delegate.onScrollStateChanged(view,scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (delegate != null){
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
