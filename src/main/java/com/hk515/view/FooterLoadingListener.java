package com.hk515.view;

import android.view.View;

/** Takes clicks on the footer while a page is loading. */
class FooterLoadingListener implements View.OnClickListener {
	FooterLoadingListener(MListView list) {
	}

	/**
	 * The body is empty: the footer still takes the click, so nothing else reacts to it.
	 */
	@Override
	public void onClick(View v) {
	}
}
