/*
 * A ViewPager whose finger-driven paging can be switched off. While it is off, touch events are
 * neither intercepted nor consumed, so they go on to the children or the parents, and
 * setCurrentItem still changes pages.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势滑动翻页的ViewPager（setCurrentItem不受影响）
 */
public class MyViewPager extends ViewPager {

    private boolean scrollable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: while scrollable is false the base pager never receives the event, so no
        // drag can begin.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
