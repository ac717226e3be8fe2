/*
 * Shows the visit assistant chat on top of BaseChatActivity, setting its page code and title,
 * hiding the divider and giving the other side a fixed avatar, while leaving the input, click,
 * message and result hooks empty.
 */
package com.hk515.patient.message;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.im.BaseChatActivity;
import com.hk515.patient.im.ChatMessage;

/** 
 * Description : 就诊小助手
*/ 
public class VisitAssistantActivity extends BaseChatActivity {

	@Override
	protected void initSubViews() {
		setPageCode("XTXX1000");
		dividerView.setVisibility(View.GONE);
	}

	@Override
	protected void initDataSource() {
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initListeners() {
		titleBar.setTextTitle("就医小助手");
	}

	@Override
	protected void onViewClicked(View v) {

	}

	@Override
	protected void setupAdapter() {
		super.setupAdapter();
		adapter.setOppositePhoto(R.drawable.o4);
	}

	@Override
	protected void handleInputLocked() {

	}

	@Override
	public void onLinkClick(View view, String url) {
		super.onLinkClick(view, url);
	}

	@Override
	protected void onExtraActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	@Override
	protected void handleExtraUiMessage(Message msg) {
	}

	@Override
	protected void onMessageSendFinised(ChatMessage sendMessage) {

	}

	/**
	 * Returns false, reporting every long press on a message as not handled.
	 */
	@Override
	protected boolean onMessageLongPress(View view, int position) {
		return false;
	}

}
