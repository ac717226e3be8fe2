/*
 * Wraps ViewPager's touch interception so that an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown while deciding whether to intercept is dropped instead of
 * crashing the gesture.
 */
package com.hk515.patient.utils.image_pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows the pointer index exceptions which zoomable children
 * can cause in onInterceptTouchEvent.
 */
public class HackyViewPager extends ViewPager
{

    public HackyViewPager(Context context)
    {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Stays false when super throws, so that event is not intercepted and the child view keeps
        // receiving it.
        boolean handled = false;

        try
        {
            handled = super.onInterceptTouchEvent(event);
        }
        catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e)
        {
        }

        return handled;
    }

}
