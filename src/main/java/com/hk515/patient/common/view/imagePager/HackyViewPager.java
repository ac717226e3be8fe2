/*
 * Forwards touch interception to ViewPager but swallows IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from it, reporting the event as not intercepted.
 */
package com.hk515.patient.common.view.imagePager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown while intercepting touch events.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Stays false when either exception is caught, so the event goes on to the child views
		// instead of starting a page drag.
		boolean handle =false;
		try {
			handle = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return handle;
	}
}
