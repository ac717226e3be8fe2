package com.hk515.view;

import android.view.View;

/** The footer's load-more button asks the list's listener for the next page. */
class FooterLoadMoreListener implements View.OnClickListener {
	private final MListView list;

	FooterLoadMoreListener(MListView list) {
		this.list = list;
	}

	@Override
	public void onClick(View v) {
		// This class only forwards the click; all the work happens in MListView.
		list.invokeLoadMore();
	}
}
