package com.hk515.view;

import android.view.View;

/** Takes clicks on the pull header, so they do not reach the list. */
class HeaderClickListener implements View.OnClickListener {
	HeaderClickListener(MListView list) {
	}

	/**
	 * The body is empty: the header takes the click, so nothing else reacts to it.
	 */
	@Override
	public void onClick(View v) {
	}
}
