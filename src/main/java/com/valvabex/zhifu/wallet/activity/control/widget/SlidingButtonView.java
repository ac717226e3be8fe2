/*
 * Horizontal scroll container that snaps between closed (scroll 0) and open (scroll equal to
 * menuWidth) when a touch ends. bind supplies a view, whose width becomes menuWidth at each layout
 * change, and a listener. The listener is told when a drag starts and when the view snaps open.
 * While scrolling, the bound view is shifted horizontally to follow the scroll position.
 */
package com.valvabex.zhifu.wallet.activity.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SlidingButtonView extends HorizontalScrollView {
    private int menuWidth;
    private Boolean opened = false;
    private View contentView;
    private SlideListener slideListener;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            // Each layout change resets the scroll to closed and takes menuWidth from the bound
            // view; without a bound view, menuWidth keeps its previous value, initially 0.
            scrollTo(0, 0);

            if (null != contentView) {
                menuWidth = contentView.getWidth();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // On release or cancel, the snap runs instead of the superclass handler and the event
            // is consumed.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                settleScroll();
                return true;

            case MotionEvent.ACTION_DOWN:
            // No break: after notifying, control falls through to default, so normal scrolling
            // still handles the event.
            case MotionEvent.ACTION_MOVE:
                if (null != slideListener) {
                    slideListener.onSlideStart(this);
                }

            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != contentView) {
            // The offset is l - menuWidth: with menuWidth 200, closed (l 0) gives -200 and fully
            // open (l 200) gives 0.
            contentView.setTranslationX(l - menuWidth);
        }
    }

    public void settleScroll() {
        // The threshold is half the menu width: with menuWidth 200, a scroll of 100 opens and 99
        // closes. Only opening notifies the listener.
        if (getScrollX() >= (menuWidth * .5)) {
            smoothScrollTo(menuWidth, 0);
            opened = true;

            if (null != slideListener) {
                slideListener.onSlideOpened(this);
            }
        } else {
            smoothScrollTo(0, 0);
            opened = false;
        }
    }

    public void closeMenu() {
        if (opened) {
            smoothScrollTo(0, 0);
            opened = false;
        }
    }

    public void bind(View contentView, SlideListener slideListener) {
        this.contentView = contentView;
        this.slideListener = slideListener;
    }

    public static interface SlideListener {
        void onSlideOpened(SlidingButtonView slidingMenu);

        void onSlideStart(SlidingButtonView slidingMenu);
    }
}
