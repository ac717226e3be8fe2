package com.hk515.view;

import android.view.ViewTreeObserver;

/** Sets the list's refresh threshold to the header content's height once it is laid out. */
class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final MListView list;

	HeaderLayoutListener(MListView list) {
		this.list = list;
	}

	@Override
	public void onGlobalLayout() {
		list.refreshThreshold = list.headContent.getHeight();
		// Removed after the first layout, so later height changes do not move the threshold.
		list.header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
