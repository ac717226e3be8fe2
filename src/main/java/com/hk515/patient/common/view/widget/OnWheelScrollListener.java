/*
 * Callbacks fired when a wheel starts scrolling and when it finishes.
 */
package com.hk515.patient.common.view.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
