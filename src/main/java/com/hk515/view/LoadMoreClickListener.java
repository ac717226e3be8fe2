package com.hk515.view;

import android.view.View;

/** The footer's load-more button turns footer loading on and asks the listener for more. */
class LoadMoreClickListener implements View.OnClickListener {
	private final ListViewNew list;

	LoadMoreClickListener(ListViewNew list) {
		this.list = list;
	}

	@Override
	public void onClick(View v) {
		// Set first, so footer loading is already on when the listener is asked for more.
		list.footEnabled = true;
		list.invokeLoadMore();
	}
}
