/*
 * A ViewPager that decides, per move, whether its parent may intercept touches. It claims every
 * press, keeps horizontal swipes for itself, and hands vertical ones, or a forward swipe on the
 * last page, to the parent.
 */
package com.hk515.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontalScrollViewPager extends ViewPager {
	private int downX;
	private int downY;

	public HorizontalScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int currentX = (int) ev.getX();
			int currentY = (int) ev.getY();
			int dx = downX - currentX;
			int dy = downY - currentY;
			// dx is press x minus current x, so going from 200 to 120 gives dx 80, a leftward
			// swipe toward the next page, which on the last page goes to the parent. Equal travel
			// counts as vertical, and an adapter must be set.
			if (Math.abs(dx) > Math.abs(dy)) {
				if (getCurrentItem() == 0 && dx < 0) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else if (getCurrentItem() == getAdapter().getCount() - 1
						&& dx > 0) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
