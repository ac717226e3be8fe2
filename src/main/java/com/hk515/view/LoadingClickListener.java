package com.hk515.view;

import android.view.View;

/** Takes clicks on the footer while a page is loading. */
class LoadingClickListener implements View.OnClickListener {
	LoadingClickListener(ListViewNew list) {
	}

	/**
	 * Empty: a click while a page loads is taken and does nothing.
	 */
	@Override
	public void onClick(View v) {
	}
}
